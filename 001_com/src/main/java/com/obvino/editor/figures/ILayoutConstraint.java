package com.obvino.editor.figures;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

interface ILayoutConstraint {

	/**
	 * Shared shift between model locations and figure bounds. It is a mutable Point, so changing
	 * it affects every constraint.
	 */
	static Point OFFSET = new Point(6, 6);

	/**
	 * Calculates the location for the Figure from the ILayoutConstraint on the
	 * request Edge.
	 * 
	 * @param edgeBounds
	 *            the bounds of the edge
	 * @return the calculated location
	 */
	public Point getModelLocation(Rectangle edgeBounds);

	/**
	 * Calculates the Rectangle that should be given as a Constraint for the
	 * figure on the request Edge.
	 * 
	 * @param edgeBounds
	 *            the bounds of the edge
	 * @return the calculated bounds
	 */
	public Rectangle getBoundsForEdge(Rectangle edgeBounds);

}
