/*
 * Supplies AbstractNudgeAction with an item's next location: its current location shifted right
 * along x by getStep(item, true), with y unchanged.
 */
package com.obvino.editor.actions;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Moves the selected items one step right.
 */
public class NudgeRightAction extends AbstractNudgeAction {

	public NudgeRightAction(IWorkbenchPart part, String id) {
		super(part, id);
		setText("Nudge Right");
	}

	public Point getNextPoint(GraphicalItem item) {
		return item.getLocation().getTranslated(getStep(item, true), 0);
	}
}
