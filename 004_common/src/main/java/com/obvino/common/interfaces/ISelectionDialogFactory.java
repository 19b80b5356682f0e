/*
 * Creates selection dialogs, parented to a given shell, for picking a map or a file.
 */
package com.obvino.common.interfaces;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public interface ISelectionDialogFactory {
	public SelectionDialog createMapSelectionDialog(Shell shell);
	public SelectionDialog createFileSelectionDialog(Shell shell);

}
