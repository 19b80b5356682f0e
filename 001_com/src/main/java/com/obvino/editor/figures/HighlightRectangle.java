package com.obvino.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A Figure that draws a dash-dotted Rectangle just inside the bounds of the figure.
 */
public class HighlightRectangle extends Figure {

	/**
	 * Shrunk by one so the dash-dotted line stays inside the bounds and is not clipped.
	 */
	public void paint(Graphics g) {
		Rectangle r = getBounds().getCopy();
		r.shrink(1, 1);
		g.setForegroundColor(getForegroundColor());
		g.setLineStyle(Graphics.LINE_DASHDOT);
		g.drawRectangle(r.x, r.y, r.width, r.height);
	}

	/**
	 * @see IFigure#findFigureAt(int, int, TreeSearch)
	 */
	public IFigure findFigureAt(int x, int y, TreeSearch search) {
		return null;
	}

}
