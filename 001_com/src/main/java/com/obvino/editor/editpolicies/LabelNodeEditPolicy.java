package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit policy on a label node that lets the user start a leader from the label, but never
 * completes or reconnects one itself.
 */
public class LabelNodeEditPolicy extends ExtendedNodeEditPolicy
{
	
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request)
	{
		// Returning null means a connection can never end on a label through this policy.
		return null;
	}

	/**
	 * Returns a Command that starts adding a leader to the host label, unless
	 * the label is already led by a reaction leg.
	 * 
	 * @return The Command to perform or null if not.
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request)
	{
		IMapItemProxy labelProxy = (IMapItemProxy) getHost().getModel();
		RichTextLabel label = (RichTextLabel) labelProxy.getMapItem();
		// labels led by a reaction leg get no new leader
		ILeader leader = label.getSingleLeader();
		if (leader instanceof ReactionLeg)
			return null;
		AddLeaderCommand cmd = new AddLeaderCommand();
		cmd.setFollower(labelProxy);
		// The command is stored as the start command so the policy at the other end of the drag
		// can finish it; the label is always the follower.
		request.setStartCommand(cmd);
		return cmd;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request)
	{
		return null;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request)
	{
		return null;
	}

	/**
	 * Returns the <code>FeedbackHelper</code>, creating it together with the
	 * feedback connection on first use.
	 * 
	 * @return FeedbackHelper The feedback helper.
	 * @param request The request determines the feedback helper.
	 */
	protected FeedbackHelper getFeedbackHelper(
		CreateConnectionRequest request)
	{
		// Helper and feedback connection are built once per drag and reused while the pointer
		// moves.
		if (feedbackHelper == null)
		{
			feedbackHelper = new FeedbackHelper()
			{
				protected void setAnchor(ConnectionAnchor anchor)
				{
					handleSetAnchor(getConnection(), anchor);
				}
			};
			// Determine target location of feedback connection.
			Point p = request.getLocation();
			// Create the feedback connection.
			connectionFeedback = createDummyConnection(request);
			// Take the router from the ConnectionLayer
			ConnectionLayer layer = (ConnectionLayer) getLayer("Connection Layer");
			// Borrowing the layer's router makes the feedback follow the same routing as real
			// connections.
			connectionFeedback.setConnectionRouter(layer.getConnectionRouter());
			// Set the feedback connection source to be the same as the source
			// in the model.
			connectionFeedback.setSourceAnchor(getSourceConnectionAnchor(request));
			feedbackHelper.setConnection(connectionFeedback);
			addFeedback(connectionFeedback);
			// A null anchor makes the helper place the end at the pointer location rather than on
			// a target.
			feedbackHelper.update(null, p);
		}
		return feedbackHelper;
	} 
	
	/**
	 * Keeps the feedback source on the host label's box and pins the target to the anchor's
	 * reference point, so the line never snaps to another figure's outline.
	 */
	void handleSetAnchor(Connection connection, ConnectionAnchor anchor)
	{
		connection.setSourceAnchor(new ChopboxAnchor(getHostFigure()));
		connection.setTargetAnchor(new XYAnchor(anchor.getReferencePoint()));
	}

}
