package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;

/**
 * Lets one instance stand in for another map item, the target being supplied after construction.
 */
public interface IAbstractMapItemProxy {
	/**
	 * set an actual instance of map item to proxy
	 * @param item
	 * **/
	public void setItem(AbstractMapItem item);
}
