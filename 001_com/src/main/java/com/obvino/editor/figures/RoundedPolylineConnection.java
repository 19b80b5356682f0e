package com.obvino.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.SWT;

/**
 * A polyline connection drawn with rounded bends and ends.
 */
public class RoundedPolylineConnection extends PolylineConnection {

	protected void outlineShape(Graphics g) {
		// These are set before the superclass strokes the line, which draws with the current
		// graphics state.
		g.setLineJoin(SWT.JOIN_ROUND);
		g.setLineCap(SWT.CAP_ROUND);
		super.outlineShape(g);
	}
}
