package com.obvino.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.update.ui.UpdateManagerUI;

/**
 * Help menu action that opens the update manager's installer to search for updates and new
 * features.
 */
public class UpdateAction extends Action {

	private IWorkbenchWindow window;

	public UpdateAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.obvino.editor.update"); //$NON-NLS-1$
		setText("&Software Updates..."); //$NON-NLS-1$
		setToolTipText("Search for updates and new features"); //$NON-NLS-1$
	}

	public void run() {
		// The installer opens on the UI thread, with a busy cursor shown until openInstaller
		// returns.
		BusyIndicator.showWhile(window.getShell().getDisplay(), new Runnable() {
			public void run() {
				UpdateManagerUI.openInstaller(window.getShell());
			}
		});
	}
}
