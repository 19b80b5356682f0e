/*
 * Detaches one leader proxy from a follower and adds it back on undo. Both setLeader and
 * setFollower must be called first. The follower proxy is resolved to its GraphicalItem on each
 * execute and each undo.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.commands.Command;

/**
 * This causes a leader to be removed from a GraphicalItem
 */
public class RemoveLeaderCommand extends Command
{
    private IMapItemProxy m_Leader;
    private IMapItemProxy m_Follower;

    public RemoveLeaderCommand()
    {
        super();
    }

    public void setLeader(IMapItemProxy leader)
    {
        m_Leader = leader;
    }

    public void setFollower(IMapItemProxy follower)
    {
        m_Follower = follower;
    }

    public void execute()
    {
        ((GraphicalItem)m_Follower.getMapItem()).removeLeader(m_Leader);
    }

    public void undo()
    {
        ((GraphicalItem)m_Follower.getMapItem()).addLeader(m_Leader);
    }
}
