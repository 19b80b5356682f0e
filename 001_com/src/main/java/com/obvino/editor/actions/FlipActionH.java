/*
 * Executes SymbolAction's flip command with true as the flag for the left-to-right flip. The id
 * also serves as its key binding command.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Flips the selected symbols left to right.
 */
public class FlipActionH extends SymbolAction {

	public FlipActionH(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.flipH");
		setActionDefinitionId("com.obvino.editor.action.flipH");
		setText(EditorMessages.FlipActionH_Label);
		setToolTipText(EditorMessages.FlipActionH_Tooltip);
	}

	public void run() {
		execute(getFlipCommand(true));
	}
}
