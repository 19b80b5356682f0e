package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IGrid;

import java.io.Serializable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Grid with Gx and Gy spacing, lines running through the origin. Points and
 * dimensions are snapped in place to the nearest grid line while snapping is on;
 * snapped dimensions keep at least the minimal width and height.
 */
public class Grid implements IGrid, Serializable {

	private int gx;
	private int gy;
	private int originX;
	private int originY;
	private int minWidth;
	private int minHeight;
	private boolean snap = true;

	public Grid(int gx, int gy) {
		this(gx, gy, 0, 0, 0, 0);
	}

	public Grid(int gx, int gy, int originX, int originY, int minWidth, int minHeight) {
		this.gx = gx;
		this.gy = gy;
		this.originX = originX;
		this.originY = originY;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	public Dimension snap(Dimension d) {
		if (snap) {
			// Sizes are rounded from zero, not from the origin, and never fall below the minimum.
			// For example, width 9 with gx 20 rounds to 0 and then becomes minWidth.
			d.width = Math.max(minWidth, round(d.width, gx));
			d.height = Math.max(minHeight, round(d.height, gy));
		}
		return d;
	}

	public Point snap(Point p) {
		if (snap) {
			// Rounded relative to the origin, e.g. origin 5, gx 20 and x 29 give 5 + 20 = 25.
			p.x = originX + round(p.x - originX, gx);
			p.y = originY + round(p.y - originY, gy);
		}
		return p;
	}

	// Nearest multiple of step, e.g. 29 with step 20 gives 20 and 30 gives 40
	private static int round(int value, int step) {
		// Halves round up, so -10 with step 20 gives 0 and 10 gives 20.
		return (int)Math.round((double)value / step) * step;
	}

	public int getGx() {
		return gx;
	}

	public int getGy() {
		return gy;
	}

	public boolean getSnap() {
		return snap;
	}

	public void setSnap(boolean newSnap) {
		snap = newSnap;
	}
}
