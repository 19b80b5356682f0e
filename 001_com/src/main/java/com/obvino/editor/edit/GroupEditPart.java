/*
 * Shows a Group as a transparent GroupFigure whose inner content figure holds the edit parts of
 * the group's children. Bounds come from the model and are set as this figure's constraint in the
 * parent.
 */
package com.obvino.editor.edit;

import com.obvino.editor.editpolicies.BoxLayoutEditPolicy;
import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.figures.GroupFigure;
import com.obvino.editor.model.Group;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;

/**
 * The graphical counterpart for a <code>Group</code>.
 * 
 */
public class GroupEditPart extends BaseEditPart {

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		IFigure rc = new GroupFigure();
		rc.setOpaque(false);
		return rc;
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new MapComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new BoxLayoutEditPolicy());
	}
	
	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Only location, size and children changes matter; each one refreshes both visuals and
		// children, and super.propertyChange is not called.
		if ("com.obvino.location".equals(prop) || "com.obvino.size".equals(prop)
			 || "com.obvino.children".equals(prop))
		{
			refreshVisuals();
			refreshChildren();
		}
	}		

	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		Rectangle r = getOuterBounds( getGroupModel().getBounds().getCopy());
		// Width and height each grow by one, e.g. 100x40 becomes 101x41.
		r.setSize(r.getSize().getExpanded(1, 1));
		((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), r);
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	public List getModelChildren() {
		return getGroupModel().getChildren();
	}
	
	public Group getGroupModel() {
		return (Group)(Object)((IMapItemProxy)getModel()).getMapItem();
	}
	
	/**
	 * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		// Child figures go into the group's inner content figure rather than directly into the
		// GroupFigure.
		return ((GroupFigure)getFigure()).getContent();
	}
}
