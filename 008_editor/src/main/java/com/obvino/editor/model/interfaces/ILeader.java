/*
 * Declares an item that computes, for a nested GraphicalItem, where its leader link attaches and a
 * default label position.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public interface ILeader {

	public Point getLeaderLinkPoint(GraphicalItem nestedItem);
	
	public Point getDefaultLabelLocation(GraphicalItem nestedItem, Point fixingTopLeftCorner, Dimension labelSize);
}
