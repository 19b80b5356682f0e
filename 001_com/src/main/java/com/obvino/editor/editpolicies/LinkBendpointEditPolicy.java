/*
 * Lets a link's bendpoints be created, moved and deleted. Create and move go through
 * getCreateOrMoveBendpointCommand with modes 1 and 2, and delete builds a BendpointCommand in mode
 * 3 for the request's index. During a drag, the feedback methods replace the entry at the request
 * index in the connection's routing constraint with a point that getFixedPoint adjusts against two
 * reference points. Only the figure changes until a command runs.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.BendpointCommand;

import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.BendpointRequest;

public class LinkBendpointEditPolicy extends BaseBendpointEditPolicy
{

	protected Command getCreateBendpointCommand(BendpointRequest request)
	{
		return getCreateOrMoveBendpointCommand(request, 1);
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request)
	{
		BendpointCommand cmd = new BendpointCommand();
		cmd.setLink(getLink());
		cmd.setIndex(request.getIndex());
		cmd.setMode(3);
		return cmd;
	}

	protected Command getMoveBendpointCommand(BendpointRequest request)
	{
		return getCreateOrMoveBendpointCommand(request, 2);
	}
	
	/**
	 * Shows feedback for the creation of a new bendpoint. Subclasses may
	 * extend.
	 * 
	 * @param request
	 *            the request to create a new bendpoint
	 */
	protected void showCreateBendpointFeedback(BendpointRequest request)
	{
		// only the connection figure is changed, not the model
		super.showCreateBendpointFeedback(request);
		// If setReferencePoints returns false, the superclass feedback is left as it is.
		if (!setReferencePoints(request))
			return;
		
		Point p = new Point(request.getLocation());
		Point p1 = getFirstReferencePoint();
		Point p2 = getSecondReferencePoint();
		p = getFixedPoint(p, p1, p2);
		
		List constraint = (List)getConnection().getRoutingConstraint();
		
		// The point is adjusted in absolute coordinates first and only then made relative to the
		// connection for the bendpoint.
		getConnection().translateToRelative(p);
		AbsoluteBendpoint bendpoint = new AbsoluteBendpoint(p);
		
		// An index past the end of the constraint leaves the feedback unchanged rather than
		// failing in List.set.
		if (request.getIndex() >= constraint.size()) 
			return;
		constraint.set(request.getIndex(), bendpoint);
		getConnection().setRoutingConstraint(constraint);
	}
	
	/**
	 * Deleting a bendpoint shows no feedback.
	 */
	protected void showDeleteBendpointFeedback(BendpointRequest request) {
	}
	
	protected void showMoveBendpointFeedback(BendpointRequest request)
	{
		List constraint = (List)getConnection().getRoutingConstraint();
		// This check runs before the superclass call, so a missing constraint or an out-of-range
		// index shows no move feedback at all.
		if (constraint == null || request.getIndex() >= constraint.size()) 
			return;
		
		super.showMoveBendpointFeedback(request);
		if (!setReferencePoints(request))
			return;
		
		Point p = new Point(request.getLocation());
		Point p1 = getFirstReferencePoint();
		Point p2 = getSecondReferencePoint();
		p = getFixedPoint(p, p1, p2);
		
		getConnection().translateToRelative(p);
		AbsoluteBendpoint bendpoint = new AbsoluteBendpoint(p);
		
		constraint.set(request.getIndex(), bendpoint);
		getConnection().setRoutingConstraint(constraint);
	}
	
}
