package com.obvino.editor.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Asks the user whether an existing map is to be overwritten. Imports run as jobs, so the
 * question is put on the display thread of the given shell.
 */
public class OverwriteQuery implements IOverwriteQuery {

	/**
	 * The order must match the button labels below, because the button index picks the answer.
	 */
	private static final String[] RESPONSES = { YES, ALL, NO, NO_ALL, CANCEL };

	private Shell shell;

	public OverwriteQuery(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Closing the dialog without a button counts as CANCEL.
	 */
	public String queryOverwrite(final String pathString) {
		// An array, so the runnable can set the answer. CANCEL stays when no button picks an
		// answer.
		final String[] rc = new String[] { CANCEL };
		// syncExec keeps the import job waiting until the user answers.
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				// The last argument makes Yes, button 0, the default.
				MessageDialog dialog = new MessageDialog(shell, "Question", null, "\"" + pathString
						+ "\" already exists. Would you like to overwrite it?", MessageDialog.QUESTION, new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL,
						IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
				int answer = dialog.open();
				// A dialog closed without a button gives a negative index.
				if (answer >= 0 && answer < RESPONSES.length)
					rc[0] = RESPONSES[answer];
			}
		});
		return rc[0];
	}
}
