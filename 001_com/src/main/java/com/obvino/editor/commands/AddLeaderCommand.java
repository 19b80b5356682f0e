/*
 * Makes a follower graphical item follow a leader item. When the leader is a Link, the follower's
 * numeric offset and link point are first stored on that link. The leader is then added to the
 * follower. After that, the follower's own Dimension offset is applied if one was given; otherwise
 * a ConnectionTargetItem or Symbol leader makes the follower clear its offset and call follow().
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class AddLeaderCommand extends Command
{
   /**
    * Leader item
    */
   private IMapItemProxy m_Leader;

   /**
    * Follower item
    */
   private IMapItemProxy m_Follower;

   /**
    * Follower offset 
    */
   private double m_Offset;

   /**
    * Offset for the follower item itself, separate from m_Offset, which only goes to a Link
    * leader. Null selects the follow() branch in execute.
    */
   private Dimension offset;
   private Point leaderLinkPoint;

   public AddLeaderCommand()
   {
   }

   public void setLeader(IMapItemProxy _Leader)
   {
      m_Leader = _Leader;
   }

   public void setFollower(IMapItemProxy _Follower)
   {
      m_Follower = _Follower;
   }

   public void setOffset(double offset)
   {
      m_Offset = offset;
   }

   @Override
   public void execute()
   {
      // The follower's map item must be a GraphicalItem, or this cast throws ClassCastException.
      GraphicalItem graphicalItem = (GraphicalItem) m_Follower.getMapItem();
      AbstractMapItem leaderItem = m_Leader.getMapItem();
      if (leaderItem instanceof Link)
      {
         Link link = (Link) leaderItem;
         link.setFollowerOffset(m_Follower, m_Offset);
         link.setLeaderLinkPoint(graphicalItem, leaderLinkPoint);
      }
      // Runs after the Link values are stored, so they are already on the link when the follower
      // gains the leader.
      graphicalItem.addLeader(m_Leader);

      if (offset != null)
      {
         ((GraphicalItem) m_Follower.getMapItem()).setOffset(offset);
      }
      else if (leaderItem instanceof ConnectionTargetItem
            || leaderItem instanceof Symbol)
      {
         graphicalItem.setOffset(null);
         graphicalItem.follow();
      }
   }

   @Override
   public void undo()
   {
      ((GraphicalItem) m_Follower.getMapItem()).removeLeader(m_Leader);
   }

   /**
    * Overload of setOffset(double). A numeric argument selects the other overload; both offsets
    * can be set on the same command.
    */
   public void setOffset(Dimension offset)
   {
      this.offset = offset;
   }

   public void setLeaderLinkPoint(Point leaderLinkPoint)
   {
      this.leaderLinkPoint = leaderLinkPoint;
   }
}
