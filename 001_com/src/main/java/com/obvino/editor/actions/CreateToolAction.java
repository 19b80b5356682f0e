package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;
import com.obvino.editor.commands.CreateToolCommand;
import com.obvino.editor.edit.MapEditPart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Stores the property values of the one selected item as a new tool of the context and shows
 * it in the palette's tools drawer. The tool is kept in the context, not in the map, so this is
 * not undone with the map's commands.
 */
public class CreateToolAction extends SelectionAction {

	public CreateToolAction(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.create_tool");
		setText(EditorMessages.CreateToolAction_Label);
		setToolTipText(EditorMessages.CreateToolAction_Tooltip);
	}

	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		// Exactly one edit part must be selected. It must not be the map itself, and its model
		// must be a MapItem.
		return parts.size() == 1 && parts.get(0) instanceof EditPart && !(parts.get(0) instanceof MapEditPart)
				&& ((EditPart) parts.get(0)).getModel() instanceof MapItem;
	}

	public void run() {
		MapItem model = (MapItem) ((EditPart) getSelectedObjects().get(0)).getModel();
		// The command is executed directly, outside the command stack, so it cannot be undone.
		new CreateToolCommand(model).execute();
		MapEditor editor = (MapEditor) getWorkbenchPart();
		// The palette's tools are reloaded from the context so that the new tool shows.
		editor.reloadTools(editor.getContext());
	}
}
