/*
 * Collects the distinct connections reachable from a container. Each child proxy is unwrapped to
 * its map item. Container items are searched recursively, and connection targets add both their
 * source and their target connections. A HashMap with Void values serves as a set, so a connection
 * found from both of its ends is returned only once.
 */
package com.obvino.editor.model.utils;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapDiagramHelper {
	/**
	 * @param container
	 *            - container to grab all links from recursively.
	 * @return - list of all distinct links from the given container including
	 *         sub-containers.
	 */
	public static List getLinks(IContainer container) {
		// Keys are compared with equals/hashCode, so a link between two sibling children, listed
		// by each of them, is stored once.
		Map<Object, Void> result = new HashMap<Object, Void>();

		for (int i = 0; i < container.getChildren().size(); i++) {
			// Each child is cast to IMapItemProxy; any other child type throws ClassCastException.
			AbstractMapItem childItem = ((IMapItemProxy) container
					.getChildren().get(i)).getMapItem();

			List<Object> links = new ArrayList<Object>();

			// An item may be both a container and a connection target, so both branches can add
			// links for the same child.
			if (childItem instanceof IContainer) {
				links.addAll(getLinks((IContainer) childItem));
			}
			
			if (childItem instanceof IConnectionTarget) {
				links.addAll(((IConnectionTarget) childItem)
						.getSourceConnections());
				links.addAll(((IConnectionTarget) childItem)
						.getTargetConnections());
			}

			for (int j = 0; j < links.size(); j++) {
				result.put(links.get(j), null);
			}
		}

		// The list is built from the map's key set, so its order follows hashing, not child order.
		return new ArrayList<Object>(result.keySet());
	}
}
