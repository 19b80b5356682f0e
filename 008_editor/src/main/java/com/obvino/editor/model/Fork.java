/*
 * Lets a connection search pass through a branching point: a terminal counts as contained if any
 * other link attached here contains it.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class Fork extends ConnectionTargetItem {
	public static final String ICON_PATH = "icons/Port.gif";

	public static Image FORK_ICON = new Image(null, Fork.class.getResourceAsStream(ICON_PATH));

	public Fork(String id, Map properties, IMapItemProxy proxy) {
		super(id, properties, proxy);
	}

	public Fork() {
		super();
	}

	public boolean containsTerminal(IConnectionTarget terminal, Link link) {
		List tmp = new ArrayList();
		tmp.addAll(getSourceConnections());
		tmp.addAll(getTargetConnections());
		// Dropping the link the search arrived on keeps it from turning straight back along that
		// same link.
		tmp.remove(link.getProxy());
		for (int i = 0; i < tmp.size(); i++) {
			Link item = (Link) ((IMapItemProxy)tmp.get(i)).getMapItem();
			if (item.containsTerminal(terminal, this))
				return true;
		}
		return false;
	}

	public Image getIcon() {
		return FORK_ICON;
	}

}
