package com.obvino.editor.modelfilters;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Set;

/**
 * A selection based simple inclusion policy.
 * 
 */
public class SelectionInclusionPolicy extends AbstractInclusionPolicy {
	/**
	 * The set is held by reference, not copied; changes made by the caller or by addAllowedItem
	 * are shared.
	 */
	protected Set<GraphicalItem> wantedObjects;

	/**
	 * Simple constructor that accepts wanted objects and also negation value.
	 * 
	 * @param wantedObjects
	 *            objects to include
	 * @param negate
	 *            indicating if we include selected or ignore
	 */
	public SelectionInclusionPolicy(Set<GraphicalItem> wantedObjects,
			boolean negate) {
		// Negation is set after the no-argument super constructor has run, so this value is the
		// one in effect.
		setNegated(negate);
		this.wantedObjects = wantedObjects;
	}

	/**
	 * Determines if the graphical item of the given proxy is included in the
	 * set of selected objects.
	 * 
	 * @param item
	 *            - map item proxy to be determined for inclusion in selection.
	 * @return boolean result of determination. It is not negated by this
	 *         method.
	 */
	public boolean toInclude(IMapItemProxy item) {
		GraphicalItem object = null;

		try {
			object = (GraphicalItem) item.getMapItem();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			return false;
		}

		// Membership relies on the equals and hashCode of GraphicalItem.
		return wantedObjects.contains(object);
	}

	/**
	 * determines if the given object is allowed and should be included in list
	 * or not
	 */
	@Override
	public boolean toInclude(Object item) {
		if (item instanceof IMapItemProxy) {
			// Negation applies only to proxies; other objects are rejected in both modes.
			return (!isNegated()) ? toInclude((IMapItemProxy) item)
					: !toInclude((IMapItemProxy) item);
		}
		return false;
	}

	/**
	 * adds item to the set of allowed items
	 * 
	 * @param o
	 *            to be added to the set of allowed items.
	 * @return <code>boolean</code> - true if {@code o} was added to the set
	 *         of allowed items successfully, false if operation failed(item was
	 *         already present in the set)
	 */
	@Override
	public boolean addAllowedItem(Object o) {
		// Anything other than a GraphicalItem raises ClassCastException here rather than returning
		// false.
		return wantedObjects.add((GraphicalItem) o);
	}

}
