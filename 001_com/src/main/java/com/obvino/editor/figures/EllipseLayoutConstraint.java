/*
 * Recreates a rim point from a stored angle. It aims from the ellipse centre along the angle at a
 * distance of width plus height, which is always outside the ellipse, and lets EllipseAnchor
 * return where that line crosses the rim. getBoundsForEdge centres the stored size on that point.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

class EllipseLayoutConstraint implements ILayoutConstraint {

	private double angle;
	private Dimension size;

	public EllipseLayoutConstraint(double angle, Dimension size) {
		this.angle = angle;
		this.size = size;
	}

	public Point getModelLocation(Rectangle edgeBounds) {
		int sum = edgeBounds.width + edgeBounds.height;
		// Example: a 100x60 edge at (0,0) with angle 0 gives ref (210,30), and the anchor returns
		// (100,30).
		Point ref = new Point(Math.cos(angle) * sum, Math.sin(angle) * sum)
				.getTranslated(edgeBounds.getSize().getScaled(0.5)).getTranslated(edgeBounds.getLocation());
		Ellipse ellipse = new Ellipse();
		ellipse.setBounds(edgeBounds);
		EllipseAnchor anchor = new EllipseAnchor(ellipse);

		return anchor.getLocation(ref);
	}

	public Rectangle getBoundsForEdge(Rectangle edgeBounds) {
		Point location = getModelLocation(edgeBounds);
		// Bounds are in absolute coordinates, and the figure's centre sits on
		// the rim.
		location.translate(-size.width / 2, -size.height / 2);
		return new Rectangle(location, size);
	}

}
