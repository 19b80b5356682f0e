package com.obvino.editor.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

/**
 * Anchor of connections that start on a link: it sits at the point of the link set last, kept
 * in the link figure's relative coordinates.
 */
public class LinkAnchor extends AbstractConnectionAnchor {

	private Point location = new Point();

	public LinkAnchor(IFigure owner) {
		super(owner);
	}

	public void setLocation(Point location) {
		// The point is copied so later changes to the caller's point cannot move the anchor
		// without firing anchorMoved.
		this.location = location.getCopy();
		fireAnchorMoved();
	}

	public Point getLocation(Point reference) {
		Point p = location.getCopy();
		// The reference point is ignored: every connection meets the link at the same spot, turned
		// into absolute coordinates on each call.
		getOwner().translateToAbsolute(p);
		return p;
	}

	public Point getReferencePoint() {
		return getLocation(null);
	}
}
