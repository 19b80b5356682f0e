/*
 * Hands out the two selection dialogs behind the ISelectionDialogFactory interface. Each call
 * builds a new FileSelectionDialog or MapSelectionDialog owned by the given shell, so callers
 * never construct the dialog classes themselves.
 */
package com.obvino.editor.factories;

import com.obvino.common.interfaces.ISelectionDialogFactory;
import com.obvino.editor.repository.dialogs.FileSelectionDialog;
import com.obvino.editor.repository.dialogs.MapSelectionDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class FileSelectionDialogFactory implements ISelectionDialogFactory  {
	
	@Override
	public SelectionDialog createFileSelectionDialog(Shell parent) {
		return new FileSelectionDialog(parent);
	}
	
	@Override
	public SelectionDialog createMapSelectionDialog(Shell parent) {
		return new MapSelectionDialog(parent);
	}

}
