package com.obvino.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * A container Figure for labels. Its content pane uses an XYLayout, and its
 * preferred size is enlarged by a configurable gap.
 */
public class LabelContainerFigure extends Figure {

	/**
	 * Figure given to callers as the parent for labels, placed with XY constraints.
	 */
	private Figure contentPane;
	private Dimension gap;

	public LabelContainerFigure(Dimension gap) {
		setLayoutManager(new StackLayout());
		contentPane = new FreeformLayer();
		add(contentPane);
		contentPane.setLayoutManager(new XYLayout());
		this.gap = gap;
	}

	public Figure getContentPane() {
		return contentPane;
	}

	/**
	 * @see IFigure#getPreferredSize(int, int)
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		// The gap is added to both axes on top of the content size, so a gap of 4x2 turns 50x20
		// into 54x22. A null gap throws here.
		return super.getPreferredSize(wHint, hHint).getExpanded(gap.width, gap.height);
	}

	/**
	 * Sets the extra space added to the preferred size.
	 * 
	 * @param gap
	 *            the size of the gap
	 */
	public void setGap(Dimension gap) {
		// Does not revalidate, so the new gap shows only after the next layout.
		this.gap = gap;
	}

}
