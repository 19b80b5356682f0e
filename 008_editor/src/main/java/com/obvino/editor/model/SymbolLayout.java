/*
 * Holds each child item's offset from a Symbol's geometric center and moves the children back to
 * those offsets on request. The symbol adds offsets as children join; layout() then applies them,
 * with the active flag set so that the symbol does not record those moves as new offsets.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class SymbolLayout implements Serializable {
	
	private Map constraints;
	private Symbol container;
	private boolean active = false;
	
	public SymbolLayout(Symbol container) {
		this.container = container;
		constraints = new HashMap();
	}

	public void removeConstraint(GraphicalItem child) {
		constraints.remove(child);
	}
	
	public void addConstraint(GraphicalItem child, Dimension constraint) {
		constraints.put(child, constraint);
	}

	// Positions each child at its stored offset from the container's geometric center
	public void layout() {
		// Every child must have an offset recorded, and each target passes through
		// getChildLocation before it is set.
		active = true;
		List children = container.getChildren();
		
		for (int i = 0; i < children.size(); i++) {
			GraphicalItem child = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
			Dimension constraint = (Dimension)constraints.get(child);
			Point location = container.getGeomCenter().getTranslated(constraint);
		
			Point newLocation = container.getChildLocation(location);
			child.setLocation(newLocation);
		}
		active = false;
	}
	
	public boolean isActive() {
		return active;
	}
}
