package com.obvino.editor.repository;

import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Renames the selected map or folder in its data source after asking for the new name, then
 * reads the tree again.
 */
public class RenameElementAction extends SelectionListenerAction {

	private Shell shell;

	private TreeViewer viewer;

	public RenameElementAction(Shell shell, TreeViewer viewer) {
		super("Rename");
		this.shell = shell;
		this.viewer = viewer;
	}

	public void run() {
		Object element = getStructuredSelection().getFirstElement();
		// Only maps and folders can be renamed. A data source is a folder element too, but it is
		// left out.
		if (!(element instanceof MapElement) && (!(element instanceof FolderElement) || element instanceof DataSourceElement))
			return;
		String oldName = ((MapModelElement) element).getName();
		InputDialog dialog = new InputDialog(shell, "Rename", "New name:", oldName, new IInputValidator() {
			public String isValid(String newText) {
				// An empty name keeps OK disabled; a name of blanks is accepted.
				return newText.length() == 0 ? "Enter the name" : null;
			}
		});
		// On Cancel, or when the name is unchanged, the data source is not touched.
		if (dialog.open() != Window.OK || oldName.equals(dialog.getValue()))
			return;
		try {
			rename(element, dialog.getValue());
		} catch (DAOException e) {
			MessageDialog.openError(shell, "Error", e.getMessage());
		}
		// The tree is also read again after a failed rename.
		viewer.refresh();
	}

	/**
	 * A folder gets the path its new name gives under its parent; the folders below it follow
	 * when it is saved.
	 */
	static void rename(Object element, String newName) throws DAOException {
		if (element instanceof MapElement) {
			MapElement map = (MapElement) element;
			FolderElement folder = (FolderElement) map.getParent();
			// A map is renamed within its folder, found by the folder's database id.
			folder.getDao().renameMap(map.getName(), folder.getDbId(), newName);
		} else {
			FolderElement folderElement = (FolderElement) element;
			String dsName = folderElement.getDsName();
			Folder folder = FolderFactory.getFolder(dsName, folderElement.getDbId());
			// The new Folder keeps the old id, parent and context, so only the name changes. The
			// constructor takes no hidden flag, so that flag is copied on the next line.
			Folder renamed = new Folder(dsName, folder.getId(), folder.getParent(), newName, folder.getContext());
			renamed.setHidden(folder.isHidden());
			FolderFactory.saveFolder(dsName, renamed);
			// Paths below the folder changed, so none of the cached ones may be used again.
			FolderFactory.clearCache(dsName);
		}
	}
}
