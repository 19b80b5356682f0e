/*
 * Wizard page with two inputs: a container selection group of repository elements, whose selection
 * changes arrive through selectionChanged, and a text field for the target file, whose edits
 * arrive through handleEvent. Both paths end in the same completeness check, which needs an
 * exportable element and a non-blank file name. The chosen element is read through getSelection,
 * and the file's name and folder are split from the field's text.
 */
package com.obvino.editor.wizards;

import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.wizards.internal.ContainerSelectionGroup;

import java.io.File;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Text;

/**
 * Page choosing the map or folder to export and the file of the file system it is written to.
 */
public class WizardFileSystemResourceExportPage1 extends WizardPage implements Listener,
		ISelectionChangedListener {

	/**
	 * Holds the first selected element when it is a map or folder, otherwise null.
	 */
	private MapModelElement selection;

	private Text fileField;

	public WizardFileSystemResourceExportPage1(IStructuredSelection selection) {
		super("exportPage");
		setDescription("Select the map or folder to export and the file to write");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// The page serves as both the group's event listener and its selection listener.
		new ContainerSelectionGroup(composite, this, this, "Select the map or folder to export:");

		Composite fileGroup = new Composite(composite, SWT.NONE);
		fileGroup.setLayout(new GridLayout(3, false));
		fileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(fileGroup, SWT.NONE);
		label.setText("To file:");
		fileField = new Text(fileGroup, SWT.BORDER);
		fileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileField.addListener(SWT.Modify, this);
		Button browse = new Button(fileGroup, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The dialog opens on the current text. Cancelling leaves the field as it was,
				// while a chosen path goes through the Modify listener and so checks completeness
				// again.
				dialog.setFileName(fileField.getText());
				String path = dialog.open();
				if (path != null)
					fileField.setText(path);
			}
		});
		setControl(composite);
	}

	/**
	 * Only a map or a folder (a data source stands for its root folder) can be exported.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
		selection = (first instanceof FolderElement || first instanceof MapElement) ? (MapModelElement) first : null;
		// No SWT event is involved here, so null is passed only to run the completeness check.
		handleEvent(null);
	}

	public void handleEvent(Event event) {
		setPageComplete(selection != null && fileField.getText().trim().length() > 0);
	}

	public MapModelElement getSelection() {
		return selection;
	}

	public String getFileName() {
		// Blanks are trimmed first; "/out/maps/a.xml" gives "a.xml".
		return new File(fileField.getText().trim()).getName();
	}

	/**
	 * The folder of the file, as a file system path.
	 */
	public IPath getContainerFullPath() {
		// A relative name is resolved against the process's working directory, so "a.xml" yields
		// that directory; "/out/maps/a.xml" yields "/out/maps".
		return new Path(new File(fileField.getText().trim()).getAbsoluteFile().getParent());
	}

	public boolean finish() {
		return true;
	}
}
