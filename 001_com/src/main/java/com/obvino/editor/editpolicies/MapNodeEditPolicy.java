/*
 * Builds the GEF commands for drawing a link or leader between map nodes.
 * getConnectionCreateCommand runs on the node where the drag starts: it wraps the request's new
 * link in a ConnectionCommand with that node as source. getConnectionCompleteCommand runs on the
 * node where the drag ends. It recovers that connection command, or one nested in a sequence or
 * compound start command, checks the target, sets it, and may put a port type change ahead of the
 * start command. Reconnecting either end of a link returns null, so no command is offered.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class MapNodeEditPolicy extends ExtendedNodeEditPolicy {


	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
	 */
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request){
		Command startCmd = request.getStartCommand();
		// A leader drag needs no connection checks; this node just becomes the leader.
		if(startCmd instanceof AddLeaderCommand){
			AddLeaderCommand cmd = (AddLeaderCommand) request.getStartCommand();
			cmd.setLeader((IMapItemProxy) getHost().getModel());
			return cmd;
		}
		
		ConnectionCommand cmd = null;
		if(startCmd instanceof SequenceCommand){
			cmd = ((SequenceCommand)startCmd).getLinkCommand();
		} else if(startCmd instanceof CompoundCommand){
			// A compound start command is expected to hold the connection command as its third
			// entry.
			cmd = (ConnectionCommand)((CompoundCommand)startCmd).getCommands().get(2); 
		} else if(startCmd instanceof ConnectionCommand){
			cmd = (ConnectionCommand) startCmd;
		}
		Link link = cmd.getLink();
		
		//Terminal cannot be attached to itself or a containing terminal
		ConnectionTargetItem target = (ConnectionTargetItem) getModel(); 		
		if (cmd.getSource().containsTerminal(target,link)) {
			return null;
		}
		
		//free form process arrow
		if (link.getProxy().getObjectType().equals("Free Form Process Arrow") && 
			!(cmd.getSource() instanceof FreeFormProcess) && !(target instanceof FreeFormProcess)) {
			// A Free Form Process Arrow is accepted only if its source or this target is a
			// FreeFormProcess.
			return null;
		}
		// This mutates the shared start command, so the command returned below connects to this
		// node.
		cmd.setTarget(target);
		
		if (cmd.getSource() instanceof ConnectionTargetItem) {
			boolean isSymbolChild = false;
			
			// The source counts as a symbol child if it already sits in a Symbol, or if the same
			// start compound creates it inside a Symbol.
			if (((AbstractMapItem)cmd.getSource()).getParent() instanceof Symbol) {
				isSymbolChild = true;
			} else if (startCmd instanceof CompoundCommand) {
				for (int i = 0; i < ((CompoundCommand)startCmd).size(); i++) {
					Command child = (Command)((CompoundCommand)startCmd).getCommands().get(i);
					if (child instanceof CreateCommand) {
						if (((CreateCommand)child).getChild().getMapItem().equals(cmd.getSource()) &&  							 
								((CreateCommand)child).getParent() instanceof Symbol) {
							isSymbolChild = true;
							break;
						}
					}
				}
			}
			if (!isSymbolChild) {
				Integer portType = (Integer)target.getPropertyValue("com.obvino.port type");
				// The source's port type becomes the opposite of the target's. A target of
				// PORT_SOURCE gives PORT_PRODUCT, and PORT_PRODUCT gives PORT_SOURCE. Any other
				// value keeps the PORT_SOURCE default.
				Integer newPortType = Constants.PORT_SOURCE;
				if (portType.equals(Constants.PORT_SOURCE)) {
					newPortType = Constants.PORT_PRODUCT;
				} else if (portType.equals(Constants.PORT_PRODUCT)) {
					newPortType = Constants.PORT_SOURCE;
				}
				// The port type is set by the returned command, before the link is connected.
				SetPropertyCommand portTypeCmd = new SetPropertyCommand();
				portTypeCmd.setTarget((AbstractMapItem)cmd.getSource());
				portTypeCmd.setName("com.obvino.port type");
				portTypeCmd.setValue(newPortType);
				// Chaining yields one command, so undo also reverts the port type.
				startCmd = portTypeCmd.chain(startCmd);
			}
		}
		
		return startCmd;
	}
	
	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request){
		ConnectionCommand cmd = new ConnectionCommand();
		
		ConnectionTargetItem source = (ConnectionTargetItem) getModel();
		IMapItemProxy link = (IMapItemProxy)request.getNewObject();
	
		cmd.setLink((Link) link.getMapItem());
		cmd.setSource(source);
		
		// Storing the command on the request lets the target node's complete command fetch and
		// finish it.
		request.setStartCommand(cmd);
		cmd.setLabel("Link");
		return cmd;
	}
	
	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectTargetCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request){
		return null;
	}
	
	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectSourceCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request){
		return null;
	}
}
