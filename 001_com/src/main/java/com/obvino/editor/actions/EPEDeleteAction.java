package com.obvino.editor.actions;

import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Deletes the selected map items; each item's component edit policy gives the command.
 */
public class EPEDeleteAction extends DeleteAction {

	/**
	 * All behaviour comes from DeleteAction.
	 */
	public EPEDeleteAction(IWorkbenchPart part) {
		super(part);
	}
}
