package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;

import org.eclipse.jface.action.Action;

/**
 * Stops smart editing and takes back its changes; enabled while smart editing is on.
 */
public class ExitSmartEditingAction extends Action {

	private MapEditor editor;

	public ExitSmartEditingAction(MapEditor editor) {
		this.editor = editor;
		setId("com.obvino.editor.action.smart_edit_stop");
		setText(EditorMessages.SmartEditorActionStop_Label);
		setToolTipText(EditorMessages.SmartEditorActionStop_Tooltip);
	}

	/**
	 * Enablement is read from the editor on every call, so it follows the smart editing state.
	 */
	public boolean isEnabled() {
		return editor.isSmartEditingOn();
	}

	public void run() {
		// This takes back the commands made while smart editing was on.
		editor.undoSmartEditingCommands();
	}
}
