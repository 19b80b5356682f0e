package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;

import org.eclipse.ui.IEditorPart;

/**
 * Copies the selected items into a new template of the palette's templates drawer.
 */
public class CopyToTemplatesActionHandler extends CopyActionHandler {

	public CopyToTemplatesActionHandler(IEditorPart editor) {
		super(editor);
		setId("com.obvino.editor.action.copy_to_templates");
		setText(EditorMessages.CopyToTemplatesAction_Label);
		setToolTipText(EditorMessages.CopyToTemplatesAction_Tooltip);
	}

	/**
	 * The new template goes to the palette, not the map, so this adds nothing to the command stack
	 * and cannot be undone.
	 */
	public void run() {
		((MapEditor) getWorkbenchPart()).addTemplateEntry(getModels());
	}
}
