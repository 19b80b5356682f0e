/*
 * Drives the drag of a leader handle. On each drag update it writes the pointer location into a
 * LeaderHandleRequest that names both the leader proxy and the follower edit part. The follower
 * edit part alone turns that request into the command that is executed. The operation set holds
 * only the follower, so no other edit part takes part in the drag.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.edit.LeaderHandleRequest;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.SimpleDragTracker;

public class LeaderHandleDragTracker extends SimpleDragTracker implements Locator
{
	
	private IMapItemProxy m_Leader;
	private BaseEditPart m_Follower;

	public LeaderHandleDragTracker(IMapItemProxy leader, BaseEditPart follower)
	{
		m_Leader = leader;
		m_Follower = follower;
	}
	
	protected String getCommandName()
	{
		return "move leader handle";
	}
	
	protected String getDebugName()
	{
		return "LeaderHandleDragTracker";
	}
	
	public void relocate(IFigure target)
	{
	}

	protected List createOperationSet()
	{
		List list = new ArrayList();
		list.add(m_Follower);
		return list;
	}
	
	protected Request createSourceRequest()
	{
		LeaderHandleRequest request = new LeaderHandleRequest();
		request.setLeader(m_Leader);
		request.setFollower(m_Follower);
		return request;
	}

	protected void updateSourceRequest()
	{
		// The request from createSourceRequest already carries leader and follower, so only the
		// location changes while dragging.
		LeaderHandleRequest request = (LeaderHandleRequest) getSourceRequest();
		request.setLocation(getLocation());
	}

	protected Command getCommand()
	{
		Command command = m_Follower.getCommand(getSourceRequest());
		return command;
	}

	public void commitDrag()
	{
		// commitDrag clears the source feedback before running the command, while performDrag runs
		// it directly.
		eraseSourceFeedback();
		executeCurrentCommand();
	}
	
	protected void performDrag()
	{
		executeCurrentCommand();
	}
	
}
