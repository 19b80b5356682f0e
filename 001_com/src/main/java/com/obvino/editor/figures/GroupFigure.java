/*
 * Provides a container figure whose single freeform layer fills it through a StackLayout. Children
 * go into getContent and are positioned relative to the group's own origin.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.StackLayout;

public class GroupFigure extends Figure {

	private FreeformLayer content;

	public GroupFigure() {
		setLayoutManager(new StackLayout());
		content = new FreeformLayer();
		content.setLayoutManager(new FreeformLayout());
		add(content);
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

	public FreeformLayer getContent() {
		return content;
	}

}
