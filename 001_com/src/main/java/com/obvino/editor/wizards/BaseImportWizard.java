package com.obvino.editor.wizards;

import com.obvino.editor.EditorPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the wizards importing maps from files: the subclass makes the page choosing the files
 * (importPage), this class adds the page choosing the folder the maps go to (mainPage).
 */
public abstract class BaseImportWizard extends Wizard implements IImportWizard {

	protected IWorkbench workbench;

	protected IStructuredSelection selection;

	protected WizardFileSystemResourceImportPage1 importPage;

	protected MapCreationPage mainPage;

	/**
	 * @param dialogSection key of the dialog settings section of the wizard
	 */
	public BaseImportWizard(String dialogSection) {
		IDialogSettings pluginSettings = EditorPlugin.getDefault().getDialogSettings();
		// Each wizard keeps its settings in its own section, which is made on first use.
		IDialogSettings section = pluginSettings.getSection(dialogSection);
		if (section == null)
			section = pluginSettings.addNewSection(dialogSection);
		setDialogSettings(section);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}

	public void addPages() {
		// The subclass must set importPage before addPages runs; it is the first page.
		addPage(importPage);
		// The folder page is made here, after init, because it needs the selection.
		mainPage = new MapCreationPage("Choose folder", selection);
		mainPage.setDescription("Select folder for imported maps");
		addPage(mainPage);
	}

	/**
	 * Leaving the file page, the name field of the folder page, while empty, takes the first
	 * file's name without its extension.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		File[] files = importPage.getSelectedFiles();
		String name = mainPage.getFileName();
		// This applies only when leaving the file page with files chosen and an empty name field,
		// so a name the user typed is kept.
		if (page == importPage && files.length > 0 && (name == null || name.length() == 0)) {
			name = files[0].getName();
			int idx = name.lastIndexOf(".");
			// "map.v1.xml" gives "map.v1". ".xml" stays as it is, because its only dot is at index
			// 0.
			mainPage.setFileName(idx > 0 ? name.substring(0, idx) : name);
		}
		return super.getNextPage(page);
	}

	/**
	 * Shows an error; imports call it from their jobs, so it runs on the display thread.
	 */
	protected void showError(final String title, final String message) {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec waits until the dialog is closed.
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(display.getActiveShell(), title, message);
			}
		});
	}
}
