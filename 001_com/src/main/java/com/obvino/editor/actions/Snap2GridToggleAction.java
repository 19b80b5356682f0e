package com.obvino.editor.actions;

import com.obvino.editor.MapEditor;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IGrid;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Switches snapping to the map's grid on and off while the map is open; the check state shows
 * whether items snap.
 */
public class Snap2GridToggleAction extends Action {

	private MapEditor editor;

	public Snap2GridToggleAction(MapEditor editor) {
		super("Snap to Grid", IAction.AS_CHECK_BOX);
		this.editor = editor;
		setId("com.obvino.editor.action.snap_to_grid");
		setActionDefinitionId("com.obvino.editor.action.snap_to_grid");
		setToolTipText("Snap items to the grid");
		// The check state starts from the grid's stored value, so it matches the map when the
		// editor opens.
		setChecked(getGrid().getSnap());
	}

	private IGrid getGrid() {
		return ((MapDiagram) editor.getMapDiagram().getMapItem()).getGrid();
	}

	public void run() {
		IGrid grid = getGrid();
		// The check state is read back from the grid after the toggle, never from the action's own
		// state.
		grid.setSnap(!grid.getSnap());
		setChecked(grid.getSnap());
	}
}
