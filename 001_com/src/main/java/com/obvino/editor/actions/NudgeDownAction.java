/*
 * Moves the location down by the vertical step: the grid's cell height where the grid snaps, else
 * one pixel. For example, (40, 30) with a cell height of 10 becomes (40, 40).
 */
package com.obvino.editor.actions;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Moves the selected items one step down.
 */
public class NudgeDownAction extends AbstractNudgeAction {

	public NudgeDownAction(IWorkbenchPart part, String id) {
		super(part, id);
		setText("Nudge Down");
	}

	public Point getNextPoint(GraphicalItem item) {
		return item.getLocation().getTranslated(0, getStep(item, false));
	}
}
