package com.obvino.editor.styledtext;

import java.util.ArrayList;

import org.eclipse.draw2d.PositionConstants;

/**
 * One paragraph of styled text: the list of its TextStyle runs and its horizontal alignment
 * (PositionConstants.LEFT, CENTER or RIGHT).
 */
public class BlockStyle extends ArrayList {
	private static final long serialVersionUID = 1L;

	/**
	 * A paragraph starts left-aligned.
	 */
	private int align = PositionConstants.LEFT;

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public boolean equals(Object other) {
		// Both the runs and the alignment must match, so a plain list with the same runs is not
		// equal to a BlockStyle.
		return other instanceof BlockStyle && ((BlockStyle) other).align == align && super.equals(other);
	}

	public int hashCode() {
		return super.hashCode() * 31 + align;
	}
}
