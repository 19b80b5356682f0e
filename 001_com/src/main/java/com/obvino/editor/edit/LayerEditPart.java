/*
 * Shows a layer model as a transparent FreeformLayer with a FreeformLayout, whose child edit parts
 * come from the layer model's children. The children are rebuilt on activation and whenever the
 * model fires a children event. Only a RootComponentEditPolicy is installed.
 */
package com.obvino.editor.edit;

import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

public class LayerEditPart extends BaseEditPart {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		FreeformLayer rc = new FreeformLayer();
		rc.setLayoutManager(new FreeformLayout());
		// A non-opaque layer leaves the layers beneath it visible.
		rc.setOpaque(false);
		return rc;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", 
			new RootComponentEditPolicy());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		String  prop = evt.getPropertyName();
		// Only the children event affects this part; other events go no further than the
		// superclass handling.
		if ("com.obvino.children".equals(prop))
			refreshChildren();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	protected List getModelChildren() {
		return getLayerModel().getChildren();
	}
	private LayerModel getLayerModel(){
		return (LayerModel)((IMapItemProxy)getModel()).getMapItem();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate() {
		super.activate();
		// Refreshing here builds child edit parts that were added to the model before activation.
		refreshChildren();
	}

}
