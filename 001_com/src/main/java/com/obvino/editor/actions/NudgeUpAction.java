/*
 * Supplies AbstractNudgeAction with an item's next location: its current location shifted up by
 * subtracting getStep(item, false) from y, since draw2d's y grows downward.
 */
package com.obvino.editor.actions;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Moves the selected items one step up.
 */
public class NudgeUpAction extends AbstractNudgeAction {

	public NudgeUpAction(IWorkbenchPart part, String id) {
		super(part, id);
		setText("Nudge Up");
	}

	public Point getNextPoint(GraphicalItem item) {
		return item.getLocation().getTranslated(0, -getStep(item, false));
	}
}
