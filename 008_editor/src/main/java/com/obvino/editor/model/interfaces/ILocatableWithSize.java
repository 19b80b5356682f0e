package com.obvino.editor.model.interfaces;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Sized model object placed by absolute location, together with the grid that snaps it.
 */
public interface ILocatableWithSize{

	/**
	 * Get the current size of the component.
	 * 
	 * @return Dimension representing the size
	 */
	public Dimension getSize();

    /**
     * Get the absolute location of the component.
     * 
     * @return Point representing the location
     */
    public Point getAbsoluteLocation();

	/**
	 * Return snap to grid object containing this object
	 */
	public IGrid getGrid();

}
