/*
 * Declares a model element that holds AbstractMapItem children and links, and has an IGrid. It
 * maps a proposed point to a child location, with variants for embedded children and for a child
 * being moved.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.AbstractMapItem;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;

public interface IContainer{

	/**
	 * @param child
	 */
	public void addChild(AbstractMapItem child);

	/**
	 * @param child
	 */
	public void removeChild(AbstractMapItem child);

	/**
	 * @return List
	 */
	public List getChildren();

	public Point getChildLocation(Point originalLocation);
	
    public Point getEmbeddedChildLocation(Point originalLocation);
	
	/**
	 * This overload also receives the moved child, so the location can depend on which child is
	 * moving.
	 */
	public Point getChildLocation(Point originalLocation, AbstractMapItem movedChild);

	public IGrid getGrid();
	
	public List getLinks();
}
