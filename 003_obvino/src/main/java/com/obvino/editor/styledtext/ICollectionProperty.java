package com.obvino.editor.styledtext;

import java.util.Map;

/**
 * Marks a property that holds named child nodes.
 */
public interface ICollectionProperty {
	/* This interface may be applied to any object that is in fact
	 * a collection property
	 * A collection has got a map of childnodes.
	 * The children of a collectionProperty are the childnodes
	 */
	
	/**
	 * Returns the map of children that are contained
	 * in this Collection property
	 * @return children
	 */
	public Map getChildren();

}
