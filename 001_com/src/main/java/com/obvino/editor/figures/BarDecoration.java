/*
 * Draws a connection end as a short bar two pixels wide. The template is a segment from (0,1) to
 * (0,-1), which the polyline decoration draws across the connection at its tip.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A connection decoration drawn as a short bar.
 */
public class BarDecoration extends PolylineDecoration {

	public static final PointList BAR_TIP = new PointList();

	static {
		BAR_TIP.addPoint(0, 1);
		BAR_TIP.addPoint(0, -1);
	}

	public BarDecoration() {
		super();
		setTemplate(BAR_TIP);
		setLineWidth(2);
	}

}
