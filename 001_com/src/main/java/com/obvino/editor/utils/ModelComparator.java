package com.obvino.editor.utils;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Comparator;

/**
 * Orders map items for the HTML export: items nested deeper come first, so that in the image map an
 * item's hot area comes before the area of its container (the first matching area wins) and the
 * diagram's area, which covers the whole image, comes last. Items at the same depth are ordered by
 * id, those not yet stored (no id) last, so an export lists them the same way each time.
 */
public class ModelComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		AbstractMapItem item1 = ((IMapItemProxy) o1).getMapItem();
		AbstractMapItem item2 = ((IMapItemProxy) o2).getMapItem();
		// Deeper items first. An item at depth 2 against the diagram at depth 0 gives 0 - 2 = -2,
		// so the item sorts before the diagram.
		int rc = getDepth(item2) - getDepth(item1);
		if (rc != 0) {
			return rc;
		}
		String id1 = item1.getId();
		String id2 = item2.getId();
		if (id1 == null || id2 == null) {
			// A null id sorts after any id: (null, "a") gives 1. Two nulls are equal.
			return id1 == null ? (id2 == null ? 0 : 1) : -1;
		}
		return id1.compareTo(id2);
	}

	private int getDepth(AbstractMapItem item) {
		int depth = 0;
		// An item without a parent has depth 0, and its children have depth 1.
		for (AbstractMapItem parent = item.getParent(); parent != null; parent = parent.getParent()) {
			depth++;
		}
		return depth;
	}
}
