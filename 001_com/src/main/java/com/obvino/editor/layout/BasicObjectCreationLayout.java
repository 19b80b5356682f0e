package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/*
 * A "layout manager" used to determine the
 * location of objects on the diagram.  In this case it is extremely trivial
 * since it is only used to make sure that dropped reactions don't stack on top of each other.
 */
public class BasicObjectCreationLayout extends AbstractLayoutManager {

	private Point curr;
	private Point next;
	private int rowLength;
	private int hSpacing;
	private int vSpacing;

	private int pastedSoFar = 0;
	private int rowCount = 0;

	public BasicObjectCreationLayout() {
		curr = new Point(5, 5);
		next = new Point(5, 5);
		rowLength = 10;
		hSpacing = 100;
		vSpacing = 100;
	}

	// initial position is upper left, each row holds rowLength items
	public BasicObjectCreationLayout(Point initial, int rowLength, int hSPacing, int vSpacing) {
		this.curr = new Point(initial.x, initial.y);
		this.next = new Point(initial.x, initial.y);
		this.rowLength = rowLength;

		this.hSpacing = hSPacing;
		this.vSpacing = vSpacing;


	}

	public Point retrievePosition(GraphicalItem gi) {
		// Every rowLength items, the next row starts back at curr.x and rowCount rows below curr;
		// a rowLength of zero throws ArithmeticException here.
		if (pastedSoFar > 0 && pastedSoFar % rowLength == 0) {
			rowCount++;
			next.x = curr.x;
			next.y = curr.y + vSpacing * rowCount;
		} else if (pastedSoFar > 0) {

			next.x = next.x + hSpacing;
		}
		pastedSoFar++;
		// The same next instance is returned and mutated on every call, so callers holding an
		// earlier result see it change.
		return next;
	}

	// we don't caculate anything
	public void calculatePosition(Object f) {

	
	}

	public boolean isIndependent() {
		return true;
	}


	public List getLinkSrcTarget() {

		return new ArrayList();
	}

	public Iterator iterator() {
		return new ArrayList().iterator();
	}




	public void setCurr(Point curr) {
		this.curr = curr;
	}

	public void setHSpacing(int spacing) {
		hSpacing = spacing;
	}

	/**
	 * Replacing next also replaces the object returned by retrievePosition; curr only sets the row
	 * origin.
	 */
	public void setNext(Point next) {
		this.next = next;
	}

	public void setRowLength(int rowLength) {
		this.rowLength = rowLength;
	}

	public void setVSpacing(int spacing) {
		vSpacing = spacing;
	}

}
