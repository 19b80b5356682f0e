package com.obvino.editor.editpolicies;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorRuntimeException;
import com.obvino.editor.commands.AddCommand;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.RemoveLeaderCommand;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Special layout for labels.
 */

public class LabelLayoutEditPolicy extends XYLayoutEditPolicy {

	/**
	 * Prevent any layout from occuring.
	 * @param child the element being resized
	 * @param constraint the new location and size for the element
	 * @return constructed Command
	 */
	protected Command createAddCommand(EditPart child, Object constraint) {
		// Labels accept neither added nor moved children.
		return(null);
	}
	
	/**
	 * Prevent any layout from occuring.
	 * @param child the element being resized
	 * @param constraint the new location and size for the element
	 * @return constructed Command
	 */
	protected Command createChangeConstraintCommand(EditPart child,
	                                                Object constraint) {
		return(null);	                                                				
	}
	
	/**
	 * Creates a command to add a label next to this label, inside a label container.
	 * @param request the create request
	 * @return constructed Command
	 */
	protected Command getCreateCommand(CreateRequest request) {
	  // The new object is used without a null check, unlike the other create policies.
	  IMapItemProxy proxy = (IMapItemProxy)request.getNewObject();
	  //if not a label, nothing to do
	  if (!(proxy.getMapItem() instanceof RichTextLabel)) {
	  	return(null);
	  }
	  
	  //create command
	  CompoundCommand rc = new CompoundCommand();
	  
	  CreateCommand addLabel = new CreateCommand();
	  addLabel.setChild(proxy);
	  
	  //add label to container or create one if necessary
	  AbstractMapItem parent = ((RichTextLabel)getLabelModel()).getParent();
	  // If the label is already in a container, the new label joins it.
	  if (parent instanceof LabelContainer) {
	  	addLabel.setParent((IContainer)parent);
	  } else {
		//look at reference
		PropertyExternRefProperty ref = (PropertyExternRefProperty)(((RichTextLabel)getLabelModel()).getPropertyValue("prop reference"));
		// A new container is made only when the label refers to a collection property; otherwise
		// the create is refused.
		if ((ref != null) && (ref.getTargetProperty() != null) && (ref.getTargetProperty() instanceof CollectionProperty)) {
			//label container, taken from the new proxy below
			LabelContainer container;
			//create new label container proxy
			Context context;
			try {
				context = ContextFactory.getContext(getRootModel().getDsName(), getRootModel().getContextName());
			} catch (DAOException e) {
				throw(new EditorRuntimeException(e));
			}
			// The container is the map item of the new proxy. The label is moved
			// into that container and the leaders are pointed at the proxy.
			IMapItemProxy containerProxy = (IMapItemProxy)new MapItemProxyFactory(context,"LabelContainer").getNewObject();
			container = (LabelContainer)containerProxy.getMapItem();
			CreateCommand createContainer = new CreateCommand();
			createContainer.setChild(containerProxy);
			createContainer.setParent(getRootModel().getTopLayer());
			// The container takes the label's bounds only when the label has a location.
			if (getLabelModel().getLocation() != null) {
				//set location and move
				createContainer.setLocation(getLabelModel().getBounds());
			}
			rc.add(createContainer);
			//now move
			AddCommand moveLabel = new AddCommand();
			moveLabel.setChild((IMapItemProxy)getHost().getModel());
			moveLabel.setParent(container);
			rc.add(moveLabel);
			//now move leaders
			for(int i=0;i<getLabelModel().getLeaders().size();i++) {
				RemoveLeaderCommand removeLeader = new RemoveLeaderCommand();
				IMapItemProxy leader = (IMapItemProxy)getLabelModel().getLeaders().get(i);	
				Dimension offset = getLabelModel().getOffset();
				removeLeader.setLeader(leader);
				removeLeader.setFollower((IMapItemProxy)getHost().getModel());
				rc.add(removeLeader);
				AddLeaderCommand addLeader = new AddLeaderCommand();
				addLeader.setLeader(leader);
				addLeader.setFollower(containerProxy);
				addLeader.setOffset(offset);
				if (leader.getMapItem() instanceof Link) {
					Link link = (Link)leader.getMapItem();
					addLeader.setOffset(link.getFollowerOffset((IMapItemProxy)getHost().getModel()));
					addLeader.setLeaderLinkPoint(link.getLeaderLinkPoint(getLabelModel()));
				}
				rc.add(addLeader);
			}
			addLabel.setParent(container);
		} else {
			return(null);
		}		
	  }
	  //add command 
	  rc.add(addLabel);		
	  return(rc);
	}
	
	/**
	 * No dependents.
	 * @param request request to delete
	 * @return null
	 */
	protected Command getDeleteDependantCommand(Request request) {
	  return(null);
	}	
	
	/**
	 * Get label model.
	 * @return the label
	 */
	private RichTextLabel getLabelModel() {
		return((RichTextLabel)((IMapItemProxy)getHost().getModel()).getMapItem());		
	}
	
	/**
	 * Get root map diagram.
	 * @return the root diagram model
	 */
	private MapDiagram getRootModel() {
		IMapItemProxy proxy = (IMapItemProxy)getHost().getRoot().getContents().getModel();
		return((MapDiagram)proxy.getMapItem());		
	}

	/**
	 * No child edit policy.
	 */
	protected EditPolicy createChildEditPolicy(EditPart child) {
		return(null);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getCommand(org.eclipse.gef.Request)
	 */
	@Override
	public Command getCommand(Request request) {
		// This only delegates to the superclass.
		return(super.getCommand(request));		
	}
	
}
