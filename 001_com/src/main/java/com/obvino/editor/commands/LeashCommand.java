package com.obvino.editor.commands;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Point;

/**
 * Command that causes a follower to "snap" into position
 */
public class LeashCommand
    extends org.eclipse.gef.commands.Command
{
    /**
     * The 'following' item
     */
    private GraphicalItem m_Follower;

    /**
     * The location we are detaching from
     */
    private Point m_OldLocation;

    /**
     * The location to attach to.  If null, then we determine the location via follow()
     */
    private Point m_Location;

    public LeashCommand()
    {
        super();
    }

    /**
     * Set the follower to be modified
     */
    public void setFollower(GraphicalItem follower)
    {
        m_Follower = follower;
    }

    /**
     * Set the location to snap to.
     */
    public void setLocation(Point location)
    {
        m_Location = location;
    }

    public void execute()
    {
        // Remembered before the grid snap is switched off, so undo returns the follower to where
        // it was before any move here.
        m_OldLocation = m_Follower.getLocation();

        // Snap is off while moving so the new location is kept exactly; it is switched back on
        // after either branch.
        m_Follower.getGrid().setSnap(false);

        if (m_Location == null)
        {
            // A null location clears the stored offset so follow() works out the position from the
            // leader alone.
            m_Follower.setOffset(null);
            m_Follower.follow();
        }
        else
        {
            m_Follower.setLocation(m_Location);
        }

        m_Follower.getGrid().setSnap(true);

    }

    public void undo()
    {
        // Undo only restores the location; the offset cleared by execute is not put back, and snap
        // stays on.
        m_Follower.setLocation(m_OldLocation);
    }
}
