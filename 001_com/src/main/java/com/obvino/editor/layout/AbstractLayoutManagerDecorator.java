package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;

import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

/**
 * An abstract decorator for layout managers.
 * The new object created by this decorator is a new layout manager
 * and is therefore a subclass of AbstractLayoutManager
 */
public abstract class AbstractLayoutManagerDecorator extends AbstractLayoutManager {



	/**
	 * Redeclared abstract so each decorator must forward every call to its wrapped manager itself.
	 */
	public abstract void calculatePosition(Object f);

	public abstract boolean isIndependent();

	public abstract Iterator iterator();
	
	public abstract Point retrievePosition(GraphicalItem gi);
	
}
