package com.obvino.editor.editpolicies;

import com.obvino.editor.edit.LegBendpointLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.handles.BendpointMoveHandle;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * Bendpoint policy for reaction legs: bendpoints can only be moved, not created or deleted.
 */
public class LegBendpointEditPolicy extends BaseBendpointEditPolicy
{

	protected Command getCreateBendpointCommand(BendpointRequest request)
	{
		return null;
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request)
	{
		return null;
	}

	// getIndex specifies the index of the handle;
	// request contains the point where the arrow head is dragged to
	protected Command getMoveBendpointCommand(BendpointRequest request)
	{
		// Mode 2 moves an existing bendpoint when the index is within the list; beyond it mode 1
		// creates one, so dragging the single handle on a leg with no bendpoints adds the first
		// one.
		if ( getLink().getBendpoints().size()>request.getIndex())
		{
			return getCreateOrMoveBendpointCommand(request, 2);
		} else
		{
			return getCreateOrMoveBendpointCommand(request, 1);
		}
	}

	/**
	 * Returns a list of handles to be placed on the selected ConnectionEditPart.
	 */
	protected List createSelectionHandles()
	{
		List list = new ArrayList();
		ConnectionEditPart connEP = (ConnectionEditPart) getHost();
		// creates only one handle for the arrow
		list.add(new BendpointMoveHandle(connEP, 0, new LegBendpointLocator((Connection) connEP.getFigure())));
		return list;
	}
	
	protected void showMoveBendpointFeedback(BendpointRequest request)
	{
		// no need for two handles while moving first point
		super.showCreateBendpointFeedback(request);
	}
	
}
