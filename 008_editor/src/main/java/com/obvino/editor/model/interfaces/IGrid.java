package com.obvino.editor.model.interfaces;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Snap-to-grid settings, with Gx and Gy as the horizontal and vertical spacing.
 */
public interface IGrid{

	/**
	 * Snaps the given dimension to the grid.
	 * 
	 * @param d
	 * @return Dimension
	 */
	public Dimension snap(Dimension d);

	/**
	 * Snaps the given point to the grid.
	 * 
	 * @param p
	 * @return Point
	 */	
	public Point snap(Point p);
	
	/**
	 * @return int
	 */	
	public int getGx();
	
	/**
	 * @return int
	 */	
	public int getGy();
	
	/**
	 * @return boolean
	 */	
	public boolean getSnap();	
	
	/**
	 * @param newSnap
	 */	
	public void setSnap(boolean newSnap);	

}
