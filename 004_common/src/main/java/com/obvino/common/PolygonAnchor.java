package com.obvino.common;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

/**
 * Connection anchor for polygon figures: connections are attached where the
 * line from the reference point to the polygon's center of gravity crosses
 * the polygon border.
 */

public class PolygonAnchor extends AbstractConnectionAnchor {

	private int[] pointsxy;

	private int cx;

	private int cy;

	private int area;

	public PolygonAnchor() {
		super();
	}

	/**
	 * Creates an anchor on the given polygon figure.
	 * 
	 * @param owner
	 *            the owner figure
	 */
	public PolygonAnchor(IFigure owner) {
		super(owner);
		pointsxy = ((PolygonEx) getOwner()).getPoints().toIntArray();
	}

	/*
	 * @see ConnectionAnchor#getLocation(Point)
	 */
	public Point getLocation(Point reference) {

		// get the center of our polygon - this is a center of gravity of the
		// shape
		Point c = getCenter();

		Point p = Point.SINGLETON;
		// distance to the center (remember the shortest)
		int distance = reference.getDistance2(c);

		// pointsxy holds x,y pairs, so n > 3 means at least two vertices.
		int n = pointsxy.length;
		if (n > 3) {
			// Starting from the last vertex closes the polygon with its final edge back to the
			// first.
			int x0 = pointsxy[n - 2];
			int y0 = pointsxy[n - 1];
			int x2 = reference.x;
			int y2 = reference.y;
			int x3 = c.x;
			int y3 = c.y;
			int i = 0;
			while (i < n) {
				int x1 = pointsxy[i++];
				int y1 = pointsxy[i++];

				int dy10 = y1 - y0;
				int dx10 = x1 - x0;

				int dy32 = y3 - y2;
				int dx32 = x3 - x2;

				// Cross product of the edge and the reference-to-center line; zero means parallel.
				int d = dx10 * dy32 - dy10 * dx32;
				if (d != 0) {
					// segments not parallel
					int dx02 = x0 - x2;
					int dy02 = y0 - y2;
					int d1 = dy02 * dx32 - dx02 * dy32;
					int d2 = dy02 * dx10 - dx02 * dy10;
					float k1 = ((float) d1) / (float) d;
					float k2 = ((float) d2) / (float) d;

					// Small tolerance keeps hits exactly at segment ends or vertices.
					if (k1 >= -0.000001f && k1 <= 1.000001f && k2 >= -0.000001f
							&& k2 <= 1.000001f) {
						// the segments intersect
						p.x = x0 + (int) (dx10 * k1);
						p.y = y0 + (int) (dy10 * k1);

						int pdist = reference.getDistance2(p);
						// Keeps the border crossing nearest the reference point; if none is closer
						// than the center, the center is returned.
						if (pdist < distance) {
							c.setLocation(p);
							distance = pdist;
						}
					}
				}
				x0 = x1;
				y0 = y1;
			}
			return c;
		}
		return c; // just center for smaller polygons
	}

	/**
	 * Returns the <i>center of gravity</i> of our polygon.
	 * 
	 * @return the center
	 */
	private Point getCenter() {
		// Re-read on every call so the anchor follows changes to the polygon's points.
		pointsxy = ((PolygonEx) getOwner()).getPoints().toIntArray();

		int n = pointsxy.length;
		area = 0;
		cy = 0;
		cx = 0;
		if (n > 3) {
			int x0 = pointsxy[n - 2];
			int y0 = pointsxy[n - 1];
			int i = 0;
			while (i < n) {
				int x1 = pointsxy[i++];
				int y1 = pointsxy[i++];

				int sx = x1 + x0;
				int sy = y1 + y0;
				// Shoelace term for the edge; its sum is twice the signed area, e.g. unit square
				// gives 2.
				int da = y1 * x0 - x1 * y0;
				cx += sx * da;
				cy += sy * da;
				area += da;

				x0 = x1;
				y0 = y1;
			}
			if (area == 0) {
				// degenerate polygon with no area - use the center of the
				// bounds instead
				return getOwner().getBounds().getCenter();
			}
			// Centroid is sum/(6*A); area holds 2*A, so multiplying by 3 gives 6*A. Integer
			// division truncates.
			area *= 3;
			cx /= area;
			cy /= area;
		} else {
			Point c = getOwner().getBounds().getCenter();
			cx = c.x;
			cy = c.y;
		}
		return new Point(cx, cy);
	}

	/*
	 * @see ConnectionAnchor#getReferencePoint()
	 */
	public Point getReferencePoint() {

		return getCenter();
	}
}
