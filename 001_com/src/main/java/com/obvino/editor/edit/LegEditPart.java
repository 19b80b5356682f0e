/*
 * Edit part for a reaction leg connection: it installs node, component, layout, endpoint and
 * selection-handle policies, and gives its router either an angle constraint or the model's
 * bendpoints. When the stoichiometric coefficient or the points change, it computes a label
 * position from the figure's first and last points and fires it on the target item as a
 * micro-label location property change.
 */
package com.obvino.editor.edit;

import com.obvino.editor.ReactionLegConnectionRouter;
import com.obvino.editor.editpolicies.LegBendpointEditPolicy;
import com.obvino.editor.editpolicies.LinkComponentEditPolicy;
import com.obvino.editor.editpolicies.LinkLayoutEditPolicy;
import com.obvino.editor.editpolicies.LinkNodeEditPolicy;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;

public class LegEditPart extends LinkEditPart {

	/**
	 * Distance in pixels that the label is moved from the target point along each axis of the
	 * leg's rotated frame.
	 */
	private final static int offset = 9;

	/**
	 * Install all EditPolicies
	 */
	@Override
	protected void createEditPolicies() {

		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new LinkNodeEditPolicy());
		// allow the component itself to be deleted
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new LinkComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new LinkLayoutEditPolicy());

		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new LegBendpointEditPolicy());

		// only ends attached to zero-sized items get a selection handle
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new SelectionHandlesEditPolicy() {
			@Override
			protected List createSelectionHandles() {
				List list = new ArrayList();

				// Only a 0x0 end gets a handle; the target is checked first, so if both ends are
				// zero-sized the list holds the target handle and then the source handle.
				if (((GraphicalItem) ((IMapItemProxy) getTarget().getModel())
						.getMapItem()).getSize().equals(
								new org.eclipse.draw2d.geometry.Dimension(0, 0)))
					list.add(new LinkHandle(LegEditPart.this, "target"));
				if (((GraphicalItem) ((IMapItemProxy) getSource().getModel())
						.getMapItem()).getSize().equals(
								new org.eclipse.draw2d.geometry.Dimension(0, 0)))
					list.add(new LinkHandle(LegEditPart.this, "source"));
				return list;
			}
		});


	}

	/*
	 * (non-Javadoc)
	 * @see com.obvino.editor.edit.LinkEditPart#refreshBendpoints()
	 */
	protected void refreshBendpoints() {
		// An angle property takes priority and is passed to the router as a one-element list.
		Double angle = (Double) getLinkModel().getPropertyValue("com.obvino.symbol angle");
		if (angle != null) {
			List constraint = new ArrayList();
			constraint.add(angle);
			getConnectionFigure().setRoutingConstraint(constraint);
		} else {
			org.eclipse.draw2d.Connection fig = getConnectionFigure();
			// With a leg router and no stored bendpoints, the angle comes from a Symbol source or
			// defaults to zero; in every other case the usual bendpoint routing applies.
			if((fig.getConnectionRouter() instanceof ReactionLegConnectionRouter 
					&& getLinkModel().getBendpoints().size() ==0) ) {
				if (getLinkModel().getSource() instanceof Symbol) {
					Symbol symbol = (Symbol) getLinkModel().getSource();
					angle = new Double(symbol.getAngle());
				} else {
					angle = new Double(0);
				}
				List constraint = new ArrayList();
				constraint.add(angle);
				getConnectionFigure().setRoutingConstraint(constraint);
			} else	super.refreshBendpoints();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// A coefficient change only moves the label, so the superclass is not told; a points
		// change moves the label and is still passed on.
		if ("com.obvino.stoichiometric coefficient".equals(prop)) {
			((AbstractMapItem) getLinkModel().getTarget()).firePropertyChange("com.obvino.microlabel location", null, getLabelLocation());
		} else if ("points".equals(prop)){
			((AbstractMapItem) getLinkModel().getTarget()).firePropertyChange("com.obvino.microlabel location", null, getLabelLocation());
			super.propertyChange(evt);
		} else super.propertyChange(evt);
	}
	
	private Point getLabelLocation() {// determine label location
		PointList points =  ((PolylineConnection)getFigure()).getPoints();
		
		Point targetLocation = points.getLastPoint();
		Point centerLocation = points.getFirstPoint();
		
		// atan2 gets dx first and dy second, so the angle is measured from the y axis; for
		// example, a target straight below the center (dx 0, dy 10) gives 0.
		double angle = Math.atan2(targetLocation.x - centerLocation.x, targetLocation.y - centerLocation.y);
		AffineTransform at = new AffineTransform();
		double fp[] = new double[2];
		fp[0] = targetLocation.x;
		fp[1] = targetLocation.y;
		
		// rotate into the leg's frame, shift by the offset there, then rotate back
		if ( angle >= - Math.PI / 2 && angle < Math.PI / 2) {
			at.rotate(angle, centerLocation.x, centerLocation.y);
			at.transform(fp, 0, fp, 0, 1);
			fp[0] += offset;
			fp[1] -= offset;
		} else {
			// Legs pointing the other way are rotated by pi less, and the y shift changes sign.
			at.rotate(angle - Math.PI, centerLocation.x, centerLocation.y);
			at.transform(fp, 0, fp, 0, 1);
			fp[0] += offset;
			fp[1] += offset;
		}
		try {
			// Undoing the rotation brings the shifted point back into figure coordinates; a pure
			// rotation can always be inverted.
			at.inverseTransform(fp, 0, fp, 0, 1);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		
		return new Point(fp[0], fp[1]);
	
	}
}
