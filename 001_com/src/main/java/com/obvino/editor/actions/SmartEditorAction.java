/*
 * Looks up the smart editor for the open map's context through SmartEditorFactory and, when one
 * exists, activates its editing tools.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;
import com.obvino.editor.smartediting.ISmartEditor;
import com.obvino.editor.smartediting.SmartEditorFactory;

import org.eclipse.jface.action.Action;

/**
 * Starts smart editing: the smart editor of the map's context offers its tools.
 */
public class SmartEditorAction extends Action {

	private MapEditor editor;

	public SmartEditorAction(MapEditor editor) {
		this.editor = editor;
		setId("com.obvino.editor.action.smart_edit");
		setText(EditorMessages.SmartEditorAction_Label);
		setToolTipText(EditorMessages.SmartEditorAction_Tooltip);
	}

	public void run() {
		ISmartEditor smartEditor = SmartEditorFactory.getSmartEditor(editor.getContext(), editor);
		// When the factory returns null for this context, the action does nothing.
		if (smartEditor != null) {
			smartEditor.activateEditingTools();
		}
	}
}
