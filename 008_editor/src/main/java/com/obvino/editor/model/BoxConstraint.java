package com.obvino.editor.model;

import java.io.Serializable;

/**
 * Place of a child on the border of a box: the edge code (0 top-left, 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left) and
 * the offset along that edge.
 */
public class BoxConstraint implements Serializable {

	private int edge;
	/**
	 * Distance along the edge named by edge. There are no setters, so a constraint never changes
	 * after construction.
	 */
	private int offset;

	public BoxConstraint(int edge, int offset) {
		this.edge = edge;
		this.offset = offset;
	}

	public int getEdge() {
		return edge;
	}

	public int getOffset() {
		return offset;
	}
}
