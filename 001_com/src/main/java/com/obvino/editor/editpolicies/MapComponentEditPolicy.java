package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.DeleteCommand;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.commands.OrderCommand;
import com.obvino.editor.commands.RemoveLeaderCommand;
import com.obvino.editor.commands.ResizeCommand;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.edit.GroupEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.tools.ApplyPropertiesRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Handles the deletion of elements from the diagram and changes to the Z order of the elements
 * via actions or menu and the setting of properties via the Property Sheet
 */
public class MapComponentEditPolicy extends ComponentEditPolicy {
	
	/**
	 * Creates a command to delete the map item(s) in a <code>GroupRequest</code>
	 * @param req <code>DeleteRequest</code> to perform
	 * @return a <code>Command</code> to delete the child and its connections
	 * @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse.gef.requests.GroupRequest)
	 */
	protected Command createDeleteCommand(GroupRequest req) {
		// Hosts whose model is not a map item proxy cannot be deleted by this policy.
		if (!(getHost().getModel() instanceof IMapItemProxy)) {
			return null;
		}
	
		return getDeleteCommand((IMapItemProxy)getHost().getModel(),getParentModel(),getRootModel(),false);
	}
	
	/**
	 * forceChildrenDelete is true only for recursive calls, so a symbol's core item is deleted
	 * when its whole symbol goes.
	 */
	private Command getDeleteCommand(IMapItemProxy model, IContainer parent, IContainer root, boolean forceChildrenDelete){
		AbstractMapItem mapItem = model.getMapItem();
		
		CompoundCommand rc = new CompoundCommand();
		// if the item is part of a symbol, shrink the symbol around the remaining children
		if (mapItem.getParent() instanceof Symbol) {
			if (((Symbol)mapItem.getParent()).isCoreItem(model) && !forceChildrenDelete) {				
				//cannot delete core item
				return null;
			}
			// The shrink commands become the start of the compound, so the symbol is resized
			// before its child is removed.
			rc = shrinkSymbol((Symbol)mapItem.getParent());
		}
	
		// command deleting the item itself
		DeleteCommand cmd = new DeleteCommand();
		cmd.setParent(parent);
		cmd.setChild(model);
		cmd.setLabel("Delete");
				
		//get his children
		if (mapItem instanceof IContainer) {
			List children = ((IContainer)mapItem).getChildren();
			for (int i = 0; i < children.size(); i++) {
				// Children are deleted recursively with this item as parent and forced deletion,
				// so core items inside go too.
				rc.add(getDeleteCommand((IMapItemProxy)children.get(i),(IContainer)mapItem, root,true));
			}
		} else if (mapItem instanceof ConnectionTargetItem) {
			//remove the item's connections
			Command removeConnections = removeConnections((ConnectionTargetItem)mapItem, root);
			if (removeConnections != null) {
				rc.add(removeConnections);
			}
		}
	
		// Leader links are cut before the item is deleted, and followers left with no other leader
		// are deleted with it.
		addRemoveLeaderCommands(rc, model);
		
		//delete the item
		rc.add(cmd);	
		// unwrap returns the single inner command when the compound holds only one.
		return rc.unwrap();
	}	
	
	public static void addRemoveLeaderCommands(CompoundCommand rc, IMapItemProxy model) { 
		//check if former leader of another object, disconnect from his followers and cascade delete his followers
		if (model.getMapItem() instanceof GraphicalItem) {
			GraphicalItem leader = (GraphicalItem)model.getMapItem();
			// A null follower list is allowed and skipped.
			if (leader.getFollowers() != null) {
				Iterator iterator = leader.getFollowers().iterator();
				while (iterator.hasNext()) {
					IMapItemProxy proxy = (IMapItemProxy)iterator.next();
			
					if (!(proxy.getMapItem() instanceof GraphicalItem)) {
						continue;
					}
					
					//remove the association between leader and follower
					RemoveLeaderCommand cm = new RemoveLeaderCommand();
					cm.setLeader(model);
					cm.setFollower(proxy);
					rc.add(cm);
					
					//if no other leaders for the follower, delete the follower
					if (((GraphicalItem)proxy.getMapItem()).getLeaders().size() == 1) {
						DeleteCommand cmd = new DeleteCommand();
						cmd.setParent((IContainer)((GraphicalItem)proxy.getMapItem()).getParent());
						cmd.setChild(proxy);
						cmd.setLabel("Delete");
						rc.add(cmd);
					}
				}
			}
			//check if follower of another object, disconnect himself from all leaders
			List leaders = leader.getLeaders();
			if (leaders != null) {
				for (int i = 0; i < leaders.size(); i++) {
					RemoveLeaderCommand cm = new RemoveLeaderCommand();
					cm.setLeader((IMapItemProxy)leaders.get(i));
					cm.setFollower(model);
					rc.add(cm);
				}
			}		
		}
	}
	
	private Command removeConnections(ConnectionTargetItem port, IContainer root) {
		//delete all connections
		CompoundCommand rc = new CompoundCommand();
		// Copied into a new list so adding the target connections leaves the port's own source
		// list unchanged.
		List connections = new ArrayList(port.getSourceConnections());
		connections.addAll(port.getTargetConnections());

		if (connections.size() == 0) {
			//No connections to remove
			return null;
		}

		for (int i = 0; i < connections.size(); i++) {				
			Link toDelete = (Link)((IMapItemProxy)connections.get(i)).getMapItem();
			// "delete dependant" is the default; "delete" is used when the far end is a different
			// fork, so that fork is not removed along with the link.
			String type = "delete dependant";
			//a link attached to some other fork is deleted on its own
			if ((toDelete.getSource() instanceof Fork && 
							!((Object)toDelete.getSource()).equals(port)) ||
					(toDelete.getTarget() instanceof Fork && 
							!((Object)toDelete.getTarget()).equals(port))) {
				type = "delete";
			}
			
			Command cmd = LinkComponentEditPolicy.getDeleteLinkCommand(toDelete, type, root);
			rc.add(cmd);
		}
	
		return rc.unwrap();
	}
	
	/**
	 * Overridden to handle Z order changes and applying properties from the property sheet
	 * @see org.eclipse.gef.EditPolicy#getCommand(Request)
	 */
	public Command getCommand(Request request){
		Command rc = null;
		if("com.obvino.editor.action.zorder_forward".equals(request.getType())){
			// BRING_TO_FRONT
			rc = getOrderCommand(0);		
		} else if("com.obvino.editor.action.zorder_back".equals(request.getType())){
			// PUSH_TO_BACK
			rc = getOrderCommand(1);		
		} else if(request.getType().equals("apply properties")) {			
			// The request type is assumed to be "apply properties" only on an
			// ApplyPropertiesRequest; any other class throws here.
			ApplyPropertiesRequest r = (ApplyPropertiesRequest)request;
			rc = new CompoundCommand();
			
			// Each property becomes its own SetPropertyCommand, applied together in one undoable
			// compound.
			Iterator it = r.getProperties().keySet().iterator();
			while (it.hasNext()) {
				Object propertyName = it.next();
				Object propertyValue = r.getProperties().get(propertyName); 
				SetPropertyCommand setProperty = new SetPropertyCommand();
				setProperty.setTarget(getModel());
				setProperty.setName(propertyName);
				setProperty.setValue(propertyValue);
				((CompoundCommand)rc).add(setProperty);							
			} 		
			
			return rc;
		} else {
			rc = super.getCommand(request);
		}
		return rc;
	}
	
	private Command getOrderCommand(int type){
		OrderCommand rc = new OrderCommand();
		rc.setParent(getParentModel());
		rc.setChild(getModel());
		
		// 0 means bring forward and 1 means send back; other values get no label but are still
		// passed to the command.
		if(type == 0){
			rc.setLabel("Bring to Front");
		} else if(type == 1){
			rc.setLabel("Set Back");
		}
		rc.setType(type);
		return rc;
	}
	
	private GraphicalItem getModel() {
		IMapItemProxy proxy = (IMapItemProxy)getHost().getModel();
		return (GraphicalItem) proxy.getMapItem();
	}

	private IContainer getParentModel(){
		IMapItemProxy proxy = (IMapItemProxy)getHost().getModel();
		return (IContainer) proxy.getMapItem().getParent();
		
	}
	
	private IContainer getRootModel() {
		IMapItemProxy proxy = (IMapItemProxy) getHost().getRoot().getContents().getModel();
		return (IContainer) proxy.getMapItem();
	}
	
	private CompoundCommand shrinkSymbol(Symbol boxModel) {
		CompoundCommand rc = new CompoundCommand();
		//start from the symbol's center
		Rectangle newSize = new Rectangle(boxModel.getGeomCenter(),new Dimension(1,1));

		List children = boxModel.getChildren();
		for (int i = 0; i < children.size(); i++) { 
			//include every other child
			GraphicalItem childItem = ((GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem());
			// Compared by identity against the host item, which is the child being deleted.
			if(childItem != getModel()){
				newSize.union(childItem.getLocation());
			}
		}
		
		//add sizes of possible children drop zones
		if (boxModel instanceof TwoLineSymbol) {
			//for two line splits
			newSize.union(((TwoLineSymbol)boxModel).getRightCenter().getTranslated(boxModel.getGrid().getGx(),0));
			newSize.union(((TwoLineSymbol)boxModel).getLeftCenter().getTranslated(-boxModel.getGrid().getGx(),0));
		} else {
			//side anchor
			newSize.union(boxModel.getGeomCenter().getTranslated(boxModel.getGrid().getGx(),0));
			newSize.union(boxModel.getGeomCenter().getTranslated(-boxModel.getGrid().getGx(),0));
		}		
		
		// One grid step above and below the center is always kept.
		newSize.union(boxModel.getGeomCenter().getTranslated(0,boxModel.getGrid().getGy()));
		newSize.union(boxModel.getGeomCenter().getTranslated(0,-boxModel.getGrid().getGy()));

		// The bounds are relative to the symbol and shifted by its location into the parent's
		// coordinates.
		Rectangle newBoxSize = newSize.getTranslated(boxModel.getLocation());
		//move parent
		if (!newBoxSize.equals(boxModel.getLocation())) {
			MoveCommand moveParent = new MoveCommand();
			moveParent.setPart(boxModel);
			moveParent.setLocation(newBoxSize.getLocation());
			moveParent.setResize(true);
			moveParent.setLabel("Move");
			rc.add(moveParent);
		}
		
		//resize parent
		if (!newBoxSize.equals(boxModel.getSize())) {
			ResizeCommand resizeParent = new ResizeCommand();
			resizeParent.setPart(boxModel);
			resizeParent.setSize(newBoxSize.getSize());
			resizeParent.setLabel("Resize");
			rc.add(resizeParent);
		}
		
		return rc;
	}
	
	/**
	 * Returns the target <code>EditPart</code> from the given request.
	 * 
	 * @param request
	 *            the request
	 * @return the target edit part
	 */
	public EditPart getTargetEditPart(Request request) {
		if ("apply properties".equals(request.getType())){
			return getHost();
		} else if ("selection".equals(request.getType()) &&	
				getHost().getParent() instanceof GroupEditPart) {
			return getHost().getParent();
		}
		return super.getTargetEditPart(request);
	}
}
