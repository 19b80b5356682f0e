package com.obvino.editor.actions;

import com.obvino.editor.action.interfaces.NudgePolicy;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IGrid;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the nudge actions: each moves the selected items one step in its direction, as its
 * nudge policy gives the next point. A step is one grid cell where the item's grid snaps, else
 * one pixel. The id is also the id of the key binding command.
 */
public abstract class AbstractNudgeAction extends AbstractItemCommandAction implements NudgePolicy {

	public AbstractNudgeAction(IWorkbenchPart part, String id) {
		super(part);
		setId(id);
		// Using the same id as the action definition lets the key binding command reach this
		// action.
		setActionDefinitionId(id);
	}

	/**
	 * The width (horizontal) or height of a cell of the item's grid, or one pixel where that grid
	 * does not snap.
	 */
	protected int getStep(GraphicalItem item, boolean horizontal) {
		IGrid grid = item.getGrid();
		// Without a grid, or with a grid that does not snap, the step is one pixel. For example, a
		// snapping 10 by 20 grid gives a step of 10 across and 20 down.
		if (grid == null || !grid.getSnap()) {
			return 1;
		}
		return horizontal ? grid.getGx() : grid.getGy();
	}

	/**
	 * Links and layers are not moved.
	 */
	protected Command getCommand(Object item) {
		// Items with no location are skipped, since getNextPoint would have no point to move from.
		if (!(item instanceof GraphicalItem) || item instanceof Link || item instanceof LayerModel
				|| ((GraphicalItem) item).getLocation() == null) {
			return null;
		}
		MoveCommand cmd = new MoveCommand();
		cmd.setPart((GraphicalItem) item);
		cmd.setLocation(getNextPoint((GraphicalItem) item));
		return cmd;
	}
}
