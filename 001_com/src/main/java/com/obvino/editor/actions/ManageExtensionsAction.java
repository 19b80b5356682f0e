package com.obvino.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.update.ui.UpdateManagerUI;

/**
 * Help menu action that opens the update manager's configuration dialog, where installed
 * features are enabled, disabled or removed.
 */
public class ManageExtensionsAction extends Action {

	private IWorkbenchWindow window;

	public ManageExtensionsAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.obvino.editor.manageExtensions"); //$NON-NLS-1$
		setText("&Manage Configuration..."); //$NON-NLS-1$
		setToolTipText("Enable, disable or remove installed features"); //$NON-NLS-1$
	}

	public void run() {
		// A busy cursor shows on the window's display while the configuration manager opens.
		BusyIndicator.showWhile(window.getShell().getDisplay(), new Runnable() {
			public void run() {
				UpdateManagerUI.openConfigurationManager(window.getShell());
			}
		});
	}
}
