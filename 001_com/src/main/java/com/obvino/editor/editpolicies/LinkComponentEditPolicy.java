/*
 * Builds delete and property commands for a link. A delete removes the link, and, unless the
 * request is a dependant delete, it also tidies each end. A fork left with exactly two other links
 * is removed and those links are joined into one. A port left with no links is removed. Leader
 * removal commands come first in the compound.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.DeleteCommand;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.tools.ApplyPropertiesRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class LinkComponentEditPolicy extends ConnectionEditPolicy
{
	
	protected Command getDeleteCommand(GroupRequest req)
	{
		IContainer root = getRootModel();
		IMapItemProxy proxy = (IMapItemProxy) getHost().getModel();
		Link link = (Link)proxy.getMapItem();
		// a link whose source is a symbol is not deleted here
		if (link.getSource() instanceof Symbol)
			return null;
		return getDeleteLinkCommand(link, req.getType(), root);
	}
	
	public static Command getDeleteLinkCommand(Link model, Object requestType, IContainer root)
	{
		CompoundCommand rc = new CompoundCommand();
		
		Command cmd = new ConnectionCommand();
		((ConnectionCommand)cmd).setLabel("Delete");
		Link link = model;
		((ConnectionCommand)cmd).setLink(link);
		
		// On a dependant delete both ends are left untouched; only the link and its leaders are
		// removed.
		if (!requestType.equals(RequestConstants.REQ_DELETE_DEPENDANT))
		{
			if (link.getSource() != null)
			{
				Command tmp = deleteFork(link.getSource(), model, root);
				if (tmp != null)
					cmd = cmd.chain(tmp);
			}
		}
		
		if (!requestType.equals(RequestConstants.REQ_DELETE_DEPENDANT))
		{
			if (link.getTarget() != null)
			{
				Command tmp = deleteFork(link.getTarget(), model, root);
				if (tmp != null)
					cmd = cmd.chain(tmp);
			}
		}
		
		MapComponentEditPolicy.addRemoveLeaderCommands(rc, model.getProxy());
		rc.add(cmd);
		// The compound always holds at least the link command, and with no leader commands unwrap
		// returns that chained command itself.
		return rc.unwrap();
	}
	
	/**
	 * Depending on item, returns a command that deletes it together with the
	 * link, or null if nothing needs to be deleted.
	 */
	private static Command deleteFork(IConnectionTarget item, Link model, IContainer root)
	{
		// The links are collected as proxies from both directions, and the proxy of the link being
		// deleted is then dropped from the list.
		List connections = new ArrayList();
		connections.addAll(item.getSourceConnections());
		connections.addAll(item.getTargetConnections());
		// remove link that is being deleted
		connections.remove(model.getProxy());

		// - remove a Fork if exactly two connections
		if (item instanceof Fork && connections.size() == 2)
		{
			// Example: fork F with A (X→F), B (F→Y) and the deleted link gives newTarget X, so B
			// becomes X→Y while A and F are deleted.
			Link link1 = (Link) ((IMapItemProxy)connections.get(0)).getMapItem();
			ConnectionCommand deleteLink = new ConnectionCommand();
			deleteLink.setLink(link1);
			IConnectionTarget newTarget = null;
			if (((Object)link1.getSource()).equals(item))
			{
				newTarget = link1.getTarget();
			} else if (((Object)link1.getTarget()).equals(item))
			{
				newTarget = link1.getSource();
			}
			Link link2 = (Link) ((IMapItemProxy)connections.get(1)).getMapItem();
			ConnectionCommand reconnect = new ConnectionCommand();
			reconnect.setLink(link2);
			if (((Object)link2.getSource()).equals(item))
			{
				reconnect.setSource(newTarget);
			} else if (((Object)link2.getTarget()).equals(item))
			{
				reconnect.setTarget(newTarget);
			}
			DeleteCommand deleteFork = new DeleteCommand();
			deleteFork.setParent(root);
			deleteFork.setChild(((AbstractMapItem) item).getProxy());
			return deleteFork.chain(reconnect).chain(deleteLink);
		}
		
		// - remove a Port if not connected to any link
		if (item instanceof Port && connections.size() == 0)
		{
			DeleteCommand deletePort = new DeleteCommand();
			// A port is removed from its own parent container, not from the diagram root.
			deletePort.setParent((IContainer) ((Port) item).getParent());
			deletePort.setChild(((AbstractMapItem) item).getProxy());
			return deletePort;
		}
		
		return null;
	}
	
	private MapDiagram getRootModel()
	{
		// The root diagram is the model behind the viewer's contents edit part.
		return (MapDiagram) ((IMapItemProxy)getHost().getRoot().getContents().getModel()).getMapItem(); 
	}

	private GraphicalItem getModel()
	{
		IMapItemProxy proxy = (IMapItemProxy) getHost().getModel();
		return (GraphicalItem) proxy.getMapItem();
	}

	public EditPart getTargetEditPart(Request request)
	{
		// Apply-properties requests are always handled by this host, whatever the pointer
		// position.
		if (request.getType().equals("apply properties"))
		{
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

	public Command getCommand(Request request)
	{
		Command rc = null;
		if (request.getType().equals("apply properties"))
		{
			ApplyPropertiesRequest r = (ApplyPropertiesRequest) request;
			// Each property gets its own SetPropertyCommand on the link's model item, and an empty
			// map gives an empty compound that cannot execute.
			rc = new CompoundCommand();
			Iterator it = r.getProperties().keySet().iterator();
			while (it.hasNext())
			{
				Object propertyName = it.next();
				Object propertyValue = r.getProperties().get(propertyName);
				SetPropertyCommand setProperty = new SetPropertyCommand();
				setProperty.setTarget(getModel());
				setProperty.setName(propertyName);
				setProperty.setValue(propertyValue);
				((CompoundCommand) rc).add(setProperty);
			}
			return rc;
		}
		rc = super.getCommand(request);
		return rc;

	}

}
