/*
 * Places a figure at a point on one of eight positions of a rectangular edge. The four corners are
 * fixed, and on the sides the offset is clamped to the side's length. getModelLocation gives that
 * point shifted by the edge origin minus OFFSET. getBoundsForEdge adds OFFSET back and centres a
 * rectangle of the stored size on it.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

class EdgeLayoutConstraint implements ILayoutConstraint {

	private int edge;
	private int offset;
	private Dimension size;

	public static final int TOPLEFT = 0, TOP = 1, TOPRIGHT = 2, RIGHT = 3,
			BOTTOMRIGHT = 4, BOTTOM = 5, BOTTOMLEFT = 6, LEFT = 7;

	public EdgeLayoutConstraint(int edge, int offset, Dimension size) {
		this.edge = edge;
		this.offset = offset;
		this.size = size;
	}

	public Point getModelLocation(Rectangle edgeBounds) {
		Point location = null;
		if (edge == TOPLEFT)
			location = new Point(0, 0);
		else if (edge == TOP)
			location = new Point(Math.min(offset, edgeBounds.width), 0);
		else if (edge == TOPRIGHT)
			location = new Point(edgeBounds.width, 0);
		else if (edge == RIGHT)
			location = new Point(edgeBounds.width, Math.min(offset,
					edgeBounds.height));
		else if (edge == BOTTOMRIGHT)
			location = new Point(edgeBounds.width, edgeBounds.height);
		else if (edge == BOTTOM)
			location = new Point(Math.min(offset, edgeBounds.width),
					edgeBounds.height);
		else if (edge == BOTTOMLEFT)
			location = new Point(0, edgeBounds.height);
		else if (edge == LEFT)
			location = new Point(0, Math.min(offset, edgeBounds.height));
		// Example: for edge (10,20,100,50), RIGHT with offset 30, the point (100,30) becomes
		// (104,44).
		location.translate(edgeBounds.getLocation().getTranslated(
				OFFSET.getNegated()));

		return location;
	}

	public Rectangle getBoundsForEdge(Rectangle edgeBounds) {
		Point location = getModelLocation(edgeBounds);
		// Continuing the example with size 8x8: adding OFFSET gives (110,50), and subtracting half
		// the size gives bounds (106,46,8,8).
		location.translate(ILayoutConstraint.OFFSET).translate(
				size.getScaled(-0.5));
		return new Rectangle(location, size);
	}

	public String toString() {
		String[] edgeNames = { "TOPLEFT", "TOP", "TOPRIGHT", "RIGHT",
				"BOTTOMRIGHT", "BOTTOM", "BOTTOMLEFT", "LEFT" };
		// Indexes the names by edge, so only values 0 to 7 print.
		return edgeNames[edge] + ":" + offset + ":" + size;
	}

}
