/*
 * Moves a map item under a new container, detaching it first from whatever container held it, and
 * puts it back there on undo. setParent and setChild must be called before execute.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.commands.Command;

public class AddCommand extends Command
{
   private IContainer parent;

   private IMapItemProxy child;

   private IContainer oldParent;

   public AddCommand()
   {
   }

   public AddCommand(String label)
   {
      super(label);
   }

   @Override
   public void execute()
   {
      // The previous container is read on every execute, so undo returns the child to where it was
      // at that moment. A null means the child had no container, and undo then only removes it.
      oldParent = (IContainer) child.getMapItem().getParent();
      if (oldParent != null)
      {
         oldParent.removeChild((AbstractMapItem) child);
      }
      parent.addChild((AbstractMapItem) child);
   }

   public IContainer getParent()
   {
      return parent;
   }

   public void setParent(IContainer parent)
   {
      this.parent = parent;
   }

   public void setChild(IMapItemProxy child)
   {
      this.child = child;
   }

   @Override
   public void undo()
   {
      parent.removeChild((AbstractMapItem) child);
      if (oldParent != null)
      {
         oldParent.addChild((AbstractMapItem) child);
      }
   }
}
