/*
 * Creates, moves or deletes one bendpoint of a Link at a given index, as chosen by the mode
 * constants, and reverses that step on undo. The link, index and mode must be set before execute.
 * For create and move, the two relative dimensions describe the new LinkBendpoint. The bendpoint
 * taken out by delete, or replaced by move, is kept in a field so that undo can put it back at the
 * same index.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.Link;
import com.obvino.editor.model.LinkBendpoint;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class BendpointCommand extends Command
{

   private Link link;

   private int index;

   private Point location;

   private Dimension firstRelativeDimension;

   private Dimension secondRelativeDimension;

   private int mode;

   /**
    * The bendpoint built by create or move, or the one removed by delete; undo reinserts it in the
    * delete case.
    */
   private LinkBendpoint bp;

   /**
    * The bendpoint displaced by a move, which undo writes back into the same slot.
    */
   private LinkBendpoint oldBp;

   /**
    * Mode values. Any other mode builds a bendpoint in execute but changes nothing on the link,
    * and undo then does nothing either.
    */
   public final static int BENDPOINT_CREATE_MODE = 1;

   public final static int BENDPOINT_MOVE_MODE = 2;

   public final static int BENDPOINT_DELETE_MODE = 3;

   public BendpointCommand()
   {
   }

   public BendpointCommand(String label)
   {
      super(label);
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex(int index)
   {
      this.index = index;
   }

   @Override
   public void execute()
   {
      if (mode == BENDPOINT_DELETE_MODE)
      {
         // Read before removal so that undo has it. Example: deleting index 1 of [a, b, c] keeps
         // b, and undo inserts b at index 1 again.
         bp = getLink().getBendpoint(getIndex());
         getLink().removeBendpoint(getIndex());
      }
      else
      {
         bp = new LinkBendpoint();
         bp.setFirstRelativeDimension(getFirstRelativeDimension());
         bp.setSecondRelativeDimension(getSecondRelativeDimension());
         if (mode == BENDPOINT_CREATE_MODE)
         {
            getLink().insertBendpoint(getIndex(), bp);
         }
         else if (mode == BENDPOINT_MOVE_MODE)
         {
            // Saved before setBendpoint overwrites that slot.
            oldBp = getLink().getBendpoint(getIndex());
            getLink().setBendpoint(getIndex(), bp);
         }
      }
   }

   public Link getLink()
   {
      return link;
   }

   public void setLink(Link link)
   {
      this.link = link;
   }

   public Point getLocation()
   {
      return location;
   }

   public void setLocation(Point location)
   {
      this.location = location;
   }

   public Dimension getFirstRelativeDimension()
   {
      return firstRelativeDimension;
   }

   public Dimension getSecondRelativeDimension()
   {
      return secondRelativeDimension;
   }

   public void setFirstRelativeDimension(Dimension firstRelativeDimension)
   {
      this.firstRelativeDimension = firstRelativeDimension;
   }

   public void setSecondRelativeDimension(Dimension secondRelativeDimension)
   {
      this.secondRelativeDimension = secondRelativeDimension;
   }

   public int getMode()
   {
      return mode;
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   @Override
   public void undo()
   {
      super.undo();
      if (mode == BENDPOINT_DELETE_MODE)
      {
         getLink().insertBendpoint(getIndex(), bp);
      }
      else if (mode == BENDPOINT_CREATE_MODE)
      {
         getLink().removeBendpoint(getIndex());
      }
      else if (mode == BENDPOINT_MOVE_MODE)
      {
         getLink().setBendpoint(getIndex(), oldBp);
      }
   }
}
