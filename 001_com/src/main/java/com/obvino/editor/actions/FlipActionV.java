/*
 * Executes SymbolAction's flip command with false as the flag for the top-to-bottom flip. No
 * action definition id is set, so no key binding command is tied to it.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Flips the selected symbols top to bottom.
 */
public class FlipActionV extends SymbolAction {

	public FlipActionV(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.flipV");
		setText(EditorMessages.FlipActionV_Label);
		setToolTipText(EditorMessages.FlipActionV_Tooltip);
	}

	public void run() {
		execute(getFlipCommand(false));
	}
}
