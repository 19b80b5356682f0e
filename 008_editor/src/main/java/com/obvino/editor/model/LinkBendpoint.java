/*
 * A serializable bendpoint that holds two relative Dimensions instead of an absolute location.
 * getLocation returns null, so whatever reads a LinkBendpoint must work out its position from the
 * two dimensions.
 */
package com.obvino.editor.model;

import java.io.Serializable;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A Bendpoint for a {@link Link}. 
 */
public class LinkBendpoint implements Bendpoint, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Both dimensions are null until their setters are called.
	 */
	private Dimension firstRelativeDimension;
	private Dimension secondRelativeDimension;
	
	/**
	 * @see org.eclipse.draw2d.Bendpoint#getLocation()
	 */
	public Point getLocation() {
		// bendpoint location is not used
		return null;
	}

	public Dimension getFirstRelativeDimension() {
		return firstRelativeDimension;
	}

	public Dimension getSecondRelativeDimension() {
		return secondRelativeDimension;
	}

	public void setFirstRelativeDimension(Dimension dim1) {
		firstRelativeDimension = dim1;
	}
	
	public void setSecondRelativeDimension(Dimension dim2) {
		secondRelativeDimension = dim2;
	}
}
