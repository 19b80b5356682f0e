package com.obvino.editor.styledtext;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the URL of a link.
 */
public class URLDialog extends InputDialog {

	public URLDialog(Shell parent) {
		// The dialog starts with an empty value and has no validator.
		super(parent, Resource.getString("URLDialog.Title"), Resource.getString("URLDialog.Message"), "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Shows the dialog with the given URL; returns the URL entered, or null when cancelled.
	 */
	public String open(String url) {
		// The dialog is created first so that the text field exists before it is filled.
		create();
		// Per SWT, a null url throws IllegalArgumentException.
		getText().setText(url);
		// The text is selected so that typing replaces the old URL.
		getText().selectAll();
		if (open() == OK) {
			return getValue();
		}
		return null;
	}
}
