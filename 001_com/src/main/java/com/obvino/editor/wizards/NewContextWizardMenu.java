/*
 * Variant of the new-wizard menu that offers only the new-context wizard, by overriding the list
 * of wizard ids from which the base menu builds its actions.
 */
package com.obvino.editor.wizards;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;

public class NewContextWizardMenu extends NewMapWizardMenu {
	private static final String[] newCtxActions = {

	"com.obvino.editor.new.context" };

	public NewContextWizardMenu(IMenuManager innerMgr,
			IWorkbenchWindow window, boolean register) {
		super(innerMgr, window, register);
	}

	public NewContextWizardMenu(IWorkbenchWindow window) {
		super(window);
	}

	protected String[] getNewActions() {
		return newCtxActions;
	}

}
