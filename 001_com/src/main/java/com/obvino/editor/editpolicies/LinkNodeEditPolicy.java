package com.obvino.editor.editpolicies;

import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.edit.LinkEditPart;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit Policy responsible for creating connections that start or end on a link.
 */
public class LinkNodeEditPolicy extends ExtendedNodeEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
	 */
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {

		//Command for adding a leader to the link  
		if (request.getStartCommand() instanceof AddLeaderCommand) {
			// An AddLeaderCommand start means the user is attaching a follower, not drawing a
			// link, so no fork or split is made.
			AddLeaderCommand cmd = (AddLeaderCommand) request.getStartCommand();
			cmd.setLeader((IMapItemProxy) getHost().getModel());
			PolylineConnection connection = (PolylineConnection) getHostFigure();
			PointList points = connection.getPoints();

			// The offset is measured along the link's polyline to the point nearest the drop
			// location, so the leader stays attached to that spot on the link.
			cmd.setOffset(LinkEditPart.getOffsetToNearestPoint(points, request.getLocation()));

			return cmd;
		}

		//Find the connection command inside the start command
		Command startCmd = request.getStartCommand();
		ConnectionCommand cmd = null;
		if (startCmd instanceof SequenceCommand) {
			cmd = ((SequenceCommand) startCmd).getLinkCommand();
		} else if (startCmd instanceof CompoundCommand) {
			// A plain CompoundCommand start is expected to hold the ConnectionCommand at index 2;
			// a different layout throws here.
			cmd = (ConnectionCommand) ((CompoundCommand) startCmd).getCommands().get(2);
		} else if (startCmd instanceof ConnectionCommand) {
			cmd = (ConnectionCommand) startCmd;
		}

		Link link = getLinkModel();
		//Split only if forks are allowed and the source is not already a terminal of this link
		if (link.getForksAllowed() && !link.containsTerminal(cmd.getSource())) {
			Rectangle constraint = new Rectangle();
			Point location = new Point(request.getLocation());
			// The fork is placed 5 pixels up and left of the cursor; getConnectionCreateCommand
			// uses 1 pixel instead.
			location.x -= 5;
			location.y -= 5;
			((AbstractGraphicalEditPart) this.getHost()).getFigure().translateToRelative(location);
			constraint.setLocation(location);
			//Drop new fork under cursor position
			CreateCommand forkCmd = createFork(constraint);

			IMapItemProxy proxy = forkCmd.getChild();
			// The fork model already exists before any command runs, so the split and the
			// connection can refer to it before execution.
			Fork fork = (Fork) proxy.getMapItem();

			//Split the link
			Command split = splitLink(fork, link);

			//Connect the new link to the fork
			cmd.setTarget(fork);

			//Chain commands together
			return forkCmd.chain(startCmd).chain(split);
		}

		// Null refuses the drop when forks are not allowed or the source is already a terminal of
		// this link.
		return null;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {

		Link link = getLinkModel();
		//if forks are not supported, return null. Cannot draw connection to a fork
		if (!link.getForksAllowed()) {
			// Without forks a link cannot be split, so no connection may start here.
			return null;
		}

		//Find point where mouse was pressed
		Rectangle constraint = new Rectangle();
		Point location = new Point(request.getLocation());
		// The 1-pixel shift places the new fork just up and left of the press point.
		location.x -= 1;
		location.y -= 1;
		((AbstractGraphicalEditPart) this.getHost()).getFigure().translateToRelative(location);
		constraint.setLocation(location);
		//Drop new fork under cursor position
		CreateCommand forkCmd = createFork(constraint);

		IMapItemProxy proxy = forkCmd.getChild();
		Fork fork = (Fork) proxy.getMapItem();

		//Split the link
		Command split = splitLink(fork, link);

		ConnectionCommand cmd = new ConnectionCommand();
		MapItemProxyFactory factory = new MapItemProxyFactory(getContext(), "com.obvino.Link");
		IMapItemProxy linkProxy = (IMapItemProxy) factory.getNewObject();
		Link newLink = (Link) linkProxy.getMapItem();
		// This new link is the one the user drags out; splitLink makes a separate link for the
		// second half.
		cmd.setLink(newLink);
		//Command must know about newly created fork
		cmd.setSource(fork);
		SequenceCommand rc = new SequenceCommand();
		rc.add(forkCmd);
		rc.add(split);
		// Order matters: the fork must exist and the link must be split before the new link's
		// source, the fork, is connected.
		rc.add(cmd);
		// getConnectionCompleteCommand on the target reads this field to set the target of the
		// dragged link.
		rc.setLinkCommand(cmd);

		rc.setLabel("Link");

		// Storing the sequence as the start command lets the completing edit policy find and
		// finish it.
		request.setStartCommand(rc);
		((LinkEditPart) this.getHost()).setAnchorLocation(location);
		return rc;

	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectTargetCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Reconnecting either end of a connection onto a link is not supported.
		return null;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectSourceCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#eraseTargetFeedback(org.eclipse.gef.Request)
	 */
	public void eraseTargetFeedback(Request request) {
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#showTargetFeedback(org.eclipse.gef.Request)
	 */
	public void showTargetFeedback(Request request) {
	}

	private CreateCommand createFork(Rectangle constraint) {
		//Drop new fork under cursor position
		CreateCommand rc = new CreateCommand();
		MapDiagram rootModel = getRootModel();
		rc.setParent(rootModel);

		MapItemProxyFactory factory = new MapItemProxyFactory(getContext(), "com.obvino.Fork");
		IMapItemProxy proxy = (IMapItemProxy) factory.getNewObject();
		rc.setChild(proxy);
		Rectangle target = constraint.getCopy();
		// The rectangle is in the host figure's relative coordinates; the root model converts it
		// to the location it stores for its children.
		target.setLocation(rootModel.getChildLocation(target.getLocation()));
		rc.setLocation(target);
		return rc;
	}

	/**
	 * Splits one link into two at the fork: the original keeps its source and ends at the fork,
	 * and a new link runs from the original target to the fork.
	 */
	private Command splitLink(Fork fork, Link link) {

		//Split the link
		ConnectionCommand reconnect = new ConnectionCommand();
		reconnect.setLink(link);
		reconnect.setTarget(fork);

		//Create the link from the new fork onward
		ConnectionCommand newLinkCmd = new ConnectionCommand();
		getRootModel();
		MapItemProxyFactory factory = new MapItemProxyFactory(getContext(), "com.obvino.Link");
		IMapItemProxy linkProxy = (IMapItemProxy) factory.getNewObject();
		Link newLink = (Link) linkProxy.getMapItem();
		//Set router type to match original link
		newLink.setPropertyValue("com.obvino.router",
				link.getPropertyValue("com.obvino.router"));

		newLinkCmd.setLink(newLink);
		// The source is read while building the command, before reconnect has run, so it is still
		// the original target.
		newLinkCmd.setSource(link.getTarget());
		newLinkCmd.setTarget(fork);
		//Combine commands
		return reconnect.chain(newLinkCmd);
	}

	private Link getLinkModel() {
		IMapItemProxy proxy = (IMapItemProxy) getHost().getModel();
		return (Link) proxy.getMapItem();
	}
}
