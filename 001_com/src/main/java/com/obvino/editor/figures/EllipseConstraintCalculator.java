/*
 * Turns a rectangle into an ellipse constraint. It projects the rectangle's centre onto the rim of
 * an ellipse filling the edge, then records the angle of that rim point from the ellipse centre
 * along with the rectangle's size.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

class EllipseConstraintCalculator implements IConstraintCalculator {

	private EllipseAnchor anchor = new EllipseAnchor(new Ellipse());

	public ILayoutConstraint calculateConstraint(Rectangle edge, Rectangle oldConstraint) {
		Point constraint = oldConstraint.getCenter();
		anchor.getOwner().setBounds(edge);
		constraint = anchor.getLocation(constraint);
		double angle = Math.atan2(constraint.y - edge.height / 2 - edge.y, constraint.x - edge.width / 2 - edge.x);
		return new EllipseLayoutConstraint(angle, oldConstraint.getSize());
	}

	public ILayoutConstraint guessConstraint(Rectangle parentSize, Rectangle oldConstraint) {
		// No fallback exists, so EdgeLayout stores nothing when calculateConstraint fails.
		return null;
	}

}
