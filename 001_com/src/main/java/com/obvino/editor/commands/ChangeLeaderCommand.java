/*
 * Swaps a follower's leader from an old item to a new one, and back on undo. When the new leader
 * is a Link, execute first saves the offset and link point that link held for the follower, then
 * writes the new ones, so undo can restore them along with the old leader. setOldLeader, setLeader
 * and setFollower must be called before execute.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class ChangeLeaderCommand extends Command
{
   /**
    * Leader item
    */
   private IMapItemProxy m_Leader;

   /**
    * The leader being replaced; it is passed to replaceLeader in both directions.
    */
   private IMapItemProxy m_OldLeader;
   /**
    * Follower item
    */
   protected IMapItemProxy m_Follower;

   /**
    * Follower offset 
    */
   private double m_Offset;

   /**
    * These values are read from the new Link leader in execute before they are overwritten, and
    * undo writes them back.
    */
   private double m_OldOffset;

   private Point leaderLinkPoint;

   private Point oldLeaderLinkPoint;

   public ChangeLeaderCommand()
   {
   }

   public void setLeader(IMapItemProxy _Leader)
   {
      m_Leader = _Leader;
   }

   public void setOldLeader(IMapItemProxy oldLead)
   {
      m_OldLeader = oldLead;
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
      GraphicalItem graphicalItem = (GraphicalItem) m_Follower.getMapItem();
      graphicalItem.replaceLeader(m_OldLeader, m_Leader);
      if (m_Leader.getMapItem() instanceof Link)
      {
         Link link = (Link) m_Leader.getMapItem();
         // Read after replaceLeader but before setFollowerOffset, so this is the link's value from
         // before this command.
         m_OldOffset = link.getFollowerOffset(m_Follower);
         link.setFollowerOffset(m_Follower, m_Offset);
         oldLeaderLinkPoint = link.getLeaderLinkPoint(graphicalItem);
         link.setLeaderLinkPoint(graphicalItem, leaderLinkPoint);
      }
   }

   @Override
   public void undo()
   {
      GraphicalItem graphicalItem = (GraphicalItem) m_Follower.getMapItem();
      graphicalItem.replaceLeader(m_Leader, m_OldLeader);
      if (m_Leader.getMapItem() instanceof Link)
      {
         Link link = (Link) m_Leader.getMapItem();
         link.setFollowerOffset(m_Follower, m_OldOffset);
         link.setLeaderLinkPoint(graphicalItem, oldLeaderLinkPoint);
      }
   }

   public void setLeaderLinkPoint(Point leaderLinkPoint)
   {
      this.leaderLinkPoint = leaderLinkPoint;
   }
}
