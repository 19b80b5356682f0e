package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Special layout for composite label.
 */

public class LabelContainerLayoutEditPolicy extends XYLayoutEditPolicy {

	/**
	 * Prevent any layout from occuring.
	 * @param child the element being resized
	 * @param constraint the new location and size for the element
	 * @return constructed Command
	 */
	protected Command createAddCommand(EditPart child, Object constraint) {
		// Children cannot be added or moved into a composite label by dragging.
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
	 * Creates a command to create an element within its container.
	 * @param request the create request
	 * @return constructed Command
	 */
	protected Command getCreateCommand(CreateRequest request) {
	  IMapItemProxy proxy = (IMapItemProxy)request.getNewObject();
	  if (proxy == null) {
	  	return(null);
	  }	  
	  // The new item is only placed in the container; no location is set, because this container
	  // does no XY layout.
	  CreateCommand rc = new CreateCommand();
	  rc.setParent(getContainerModel());
	  rc.setChild(proxy);
	  rc.setLabel("Create");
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
	 * Get container model.
	 * @return the label container
	 */
	private LabelContainer getContainerModel() {
		return((LabelContainer)((IMapItemProxy)getHost().getModel()).getMapItem());		
	}

	/**
	 * No resizing needed.
	 */
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// Children can be selected and dragged but not resized.
		return(new NonResizableEditPolicy());
	}	
	
}
