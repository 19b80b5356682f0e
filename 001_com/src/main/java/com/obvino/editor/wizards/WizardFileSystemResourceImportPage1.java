/*
 * Wizard page where the user picks files from the file system with a multi-select file dialog.
 * Each pick replaces both the shown list and the array returned by getSelectedFiles.
 * setFileExtensions narrows the dialog's filter, and setCustomControls decides which option
 * controls createControl adds, so it must be called before the control is created. The page is
 * complete once at least one file has been picked.
 */
package com.obvino.editor.wizards;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;

/**
 * Page choosing the files to import from the file system; the file dialog offers the files with
 * the page's extensions. Subclasses add their controls in createCustomControls.
 */
public class WizardFileSystemResourceImportPage1 extends WizardPage {

	private List fileExtensions;

	/**
	 * Kind of extra controls to build: the default 0 builds none, and 1 builds the CSV options.
	 */
	private int customControls;

	/**
	 * Starts as an empty array so callers can read its length before any file is picked.
	 */
	private File[] selectedFiles = new File[0];

	private org.eclipse.swt.widgets.List fileList;

	private Button tabSeparated;

	private Button columnNames;

	public WizardFileSystemResourceImportPage1(String name, IWorkbench aWorkbench, IStructuredSelection selection) {
		super(name);
		setDescription("Select the files to import");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		Composite fileGroup = new Composite(composite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		fileGroup.setLayout(layout);
		fileGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(fileGroup, SWT.NONE);
		label.setText("Files to import:");
		GridData g = new GridData();
		g.horizontalSpan = 2;
		label.setLayoutData(g);
		fileList = new org.eclipse.swt.widgets.List(fileGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.heightHint = 150;
		fileList.setLayoutData(listData);
		Button browse = new Button(fileGroup, SWT.PUSH);
		browse.setText("Browse...");
		browse.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				handleBrowseButtonPressed();
			}
		});

		// Runs after the file group, so the extra controls appear below it; customControls is read
		// only at this moment.
		createCustomControls(composite);
		setControl(composite);
	}

	/**
	 * Custom controls of kind 1 are the options of a CSV file: tab separated values, and column
	 * names in the first row.
	 */
	protected void createCustomControls(Composite parent) {
		if (customControls == 1) {
			tabSeparated = new Button(parent, SWT.CHECK);
			tabSeparated.setText("Tab separated values");
			columnNames = new Button(parent, SWT.CHECK);
			columnNames.setText("First row holds the column names");
		}
	}

	private void handleBrowseButtonPressed() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		if (fileExtensions != null) {
			// e.g. "*.txt;*.rtf"
			String filter = "";
			for (int i = 0; i < fileExtensions.size(); i++) {
				// With the extensions "csv" and "txt" the loop builds "*.csv;*.txt"; an empty list
				// gives an empty filter.
				filter += (i > 0 ? ";" : "") + "*." + fileExtensions.get(i);
			}
			dialog.setFilterExtensions(new String[] { filter });
		}
		// Cancel returns null and keeps the previous choice and list.
		if (dialog.open() == null)
			return;
		String[] names = dialog.getFileNames();
		selectedFiles = new File[names.length];
		fileList.removeAll();
		for (int i = 0; i < names.length; i++) {
			// The dialog returns bare names, so each one is joined to the folder the user picked
			// from.
			selectedFiles[i] = new File(dialog.getFilterPath(), names[i]);
			fileList.add(selectedFiles[i].getPath());
		}
		setPageComplete(selectedFiles.length > 0);
	}

	public File[] getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * @param extensions the extensions of the files offered, without the dot
	 */
	public void setFileExtensions(List extensions) {
		this.fileExtensions = extensions;
	}

	public void setCustomControls(int customControls) {
		this.customControls = customControls;
	}

	/**
	 * The options chosen in the custom controls: 2 for tab separated values, 4 for column names in
	 * the first row.
	 */
	public int getCustomInput() {
		// Valid only after controls of kind 1 were built, since the check boxes exist only then;
		// with both boxes checked the result is 2 | 4 = 6.
		int rc = 0;
		if (tabSeparated.getSelection())
			rc |= 2;
		if (columnNames.getSelection())
			rc |= 4;
		return rc;
	}

	/**
	 * Nothing is done on finish; the files and options are read through the getters.
	 */
	public boolean finish() {
		return true;
	}
}
