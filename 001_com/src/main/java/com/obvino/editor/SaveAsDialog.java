package com.obvino.editor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a file of the file system to save to: a folder and a file name, which starts as the
 * name of the original file or the original name given. The result is the path of that file.
 */
public class SaveAsDialog extends TitleAreaDialog {

	protected IFile originalFile;
	protected String originalName;
	protected Text fileName;
	private Text folder;
	/**
	 * This is set only when OK is pressed.
	 */
	private IPath result;

	public SaveAsDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setOriginalFile(IFile originalFile) {
		this.originalFile = originalFile;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Save As");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		// The three columns hold a label, a text field and the Browse button. The file name field
		// spans two columns so that it lines up with the folder field and the button together.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		ModifyListener validator = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		new Label(composite, SWT.NONE).setText("Folder:");
		folder = new Text(composite, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// Browsing starts at the folder typed in. If the user cancels the directory
				// dialog, the call returns null and the folder is left unchanged.
				dialog.setFilterPath(folder.getText());
				String path = dialog.open();
				if (path != null) {
					folder.setText(path);
				}
			}
		});
		new Label(composite, SWT.NONE).setText("File name:");
		fileName = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		fileName.setLayoutData(data);
		// The validator reads both fields, so it is attached only once fileName exists.
		folder.addModifyListener(validator);
		fileName.addModifyListener(validator);
		// The dialog is told it is complete when the typed name is done with, not at each key,
		// so that a subclass may adjust the name without getting in the way of the typing.
		fileName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				setDialogComplete(validate());
			}
		});
		return area;
	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("Save As");
		setMessage("Choose the folder and the name of the file.");
		// The initial texts are set here, after super.createContents has built the button bar. In
		// createDialogArea, getButton would still return null, so the OK button could not be
		// enabled or disabled yet.
		folder.setText(System.getProperty("user.home"));
		// The original file's name wins over an original name given as text.
		if (originalFile != null) {
			fileName.setText(originalFile.getName());
		} else if (originalName != null) {
			fileName.setText(originalName);
		}
		// This is needed when the texts set above leave a field unchanged, for example an empty
		// name staying empty. No modify event fires then, so OK would not be updated otherwise.
		setDialogComplete(validate());
		return contents;
	}

	/**
	 * Shows whether the folder exists and a file name is given, and enables the OK button then.
	 */
	private boolean validate() {
		// A name of only blanks counts as empty. The folder must exist as a directory now; a
		// relative path is resolved against the working directory.
		boolean complete = fileName.getText().trim().length() > 0 && new File(folder.getText()).isDirectory();
		setErrorMessage(complete ? null : "Choose an existing folder and a file name.");
		// This is null while the button bar has not been created yet.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(complete);
		}
		return complete;
	}

	/**
	 * Enables the OK button when the dialog is complete.
	 */
	protected void setDialogComplete(boolean value) {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(value);
		}
	}

	protected void okPressed() {
		// The name is trimmed but the folder is not. For example, folder "/home/a" and name "
		// map.xml " give "/home/a/map.xml".
		result = new Path(folder.getText()).append(fileName.getText().trim());
		super.okPressed();
	}

	/**
	 * The path of the chosen file, or null when the dialog was cancelled.
	 */
	public IPath getResult() {
		// This stays null when the dialog was cancelled or never confirmed.
		return result;
	}
}
