/*
 * Declares a layout for GraphicalItem children. Each child gets or loses a rectangle constraint,
 * layout() applies the constraints, and the point methods compute child locations, one of them
 * optionally including a folder.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public interface IModelLayout {

	public void removeConstraint(GraphicalItem child);

	public void addConstraint(GraphicalItem child, Rectangle size);

	public void layout();

	public boolean isActive();

	public Dimension getTextSize();
	
	public Point getChildLocation(Point originalLocation);
	
	public Point getEmbeddedChildLocation(Point originalLocation);
	
	public Point getChildLocationExt(Point originalLocation, boolean includeFolder);
}
