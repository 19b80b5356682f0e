/*
 * Finds where two line segments cross, using slope-intercept form with separate handling for
 * vertical segments.
 */
package com.obvino.editor.layout.ports;

import org.eclipse.draw2d.geometry.Point;

public class LineUtilities {
	public Point getInterSection(Point l1Start, Point l1end, Point l2Start,
			Point l2end)
	{
		double l1Grad = getGradient(l1Start,l1end);
		double l2Grad = getGradient(l2Start,l2end);
		
		if (bothLinesAreVertical(l1Grad, l2Grad) || linesAreParallel(l1Grad, l2Grad)) return null;
		
		double c1 = l1Start.y - l1Grad*l1Start.x;
		double xI;
		
		if (Double.isInfinite(l2Grad)) xI = l2Start.x;
		else if (Double.isInfinite(l1Grad)) return getInterSection(l2Start, l2end, l1Start, l1end);
		else
		{
			double c2 = l2Start.y - l2Grad*l2Start.x;
			xI = -(c1 - c2) / (l1Grad - l2Grad);
		}
		// (a - x)*(x - b) is negative only when x lies outside the span between a and b; e.g. a=0,
		// b=10, x=12 gives -12*2 = -24, so the crossing is off the segment.
		if ((l1Start.x - xI)*(xI - l1end.x) < 0 || (l2Start.x - xI)*( xI - l2end.x) < 0) return null;
		
		double yI = c1 + l1Grad * xI;
		if ((l1Start.y - yI)*(yI - l1end.y) < 0 || (l2Start.y - yI)*( yI - l2end.y) < 0) return null;
		
		return new Point(xI,yI);	
	}
	
	public double getGradient(Point start, Point end)
	{
		return (double)(end.y - start.y) / (end.x - start.x);
	}
	
	private boolean linesAreParallel(double l1Grad, double l2Grad) 
	{
		// Slopes within 0.001 count as parallel, so overlapping collinear segments also give null.
		if (Math.abs(l2Grad-l1Grad) < 0.001) return true;
		else return false;
	}

	private boolean bothLinesAreVertical(double l1Grad, double l2Grad) 
	{
		if (Double.isInfinite(l1Grad) && Double.isInfinite(l2Grad))
			return true;
		else return false;
	}
}
