/*
 * Copies first through CopyActionHandler.run. It then asks the editor for its ActionRegistry,
 * takes the registered delete action and executes that action's delete command for the same
 * selection. The removal therefore goes on the editor's command stack like an ordinary delete.
 */
package com.obvino.editor.actions;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * Copies the selected items to the clipboard and then deletes them, through the editor's delete
 * action.
 */
public class CutActionHandler extends CopyActionHandler {

	public CutActionHandler(IEditorPart editor) {
		super(editor);
		setId(ActionFactory.CUT.getId());
		setText("Cu&t");
		setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_TOOL_CUT"));
		setHoverImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_TOOL_CUT_HOVER"));
		setDisabledImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_TOOL_CUT_DISABLED"));
	}

	public void run() {
		super.run();
		// The copy is made before the delete, while the items still exist.
		ActionRegistry registry = (ActionRegistry) getWorkbenchPart().getAdapter(ActionRegistry.class);
		DeleteAction delete = (DeleteAction) registry.getAction(ActionFactory.DELETE.getId());
		execute(delete.createDeleteCommand(getSelectedObjects()));
	}
}
