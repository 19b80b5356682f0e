/*
 * Collects a name and a description in a modal JFace dialog. createDialogArea lays out two
 * labelled text fields in a two-column grid. okPressed copies both fields into plain strings and
 * closes the dialog only when the name is non-empty. The caller reads the copies through the
 * getters after the dialog closes.
 */
package com.obvino.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NomenclatureDialog extends Dialog {
	private Text name;
	private Text description;
	/**
	 * Copies of the field text taken in okPressed, because the Text widgets are gone once the
	 * dialog closes; both stay null until OK is pressed at least once.
	 */
	private String rcName;
	private String rcDescription;
	/**
	 * Create the dialog
	 * @param parentShell
	 */
	public NomenclatureDialog(Shell parentShell) {
		super(parentShell);
	}
	
	
	/**
	 * Create contents of the dialog
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayoutData(new GridData(GridData.FILL_BOTH));
		pane.setLayout(new GridLayout(1, false));
		
		Group group = new Group(pane, SWT.SHADOW_ETCHED_IN);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns put each label beside its field, with the label pushed to the right edge of
		// its cell.
		group.setLayout(new GridLayout(2, false));
		
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Name");
		
		name = new Text(group, SWT.BORDER);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The width hint gives the field a fixed preferred width instead of one computed from its
		// empty contents.
		gd.widthHint = 300;
		name.setLayoutData(gd);
		
		label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Description");
		
		description = new Text(group, SWT.BORDER|SWT.MULTI);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 300;
		gd.heightHint = 200;
		description.setLayoutData(gd);
		return pane;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Nomenclature");
	}

	protected void okPressed() {
		rcName = name.getText();
		rcDescription = description.getText();
		// An empty name keeps the dialog open with no message, but both copies are already
		// updated, so a later Cancel leaves the last attempted text in them.
		if(!"".equals(rcName))
			super.okPressed();
	}



	/**
	 * @return the description
	 */
	public String getDescription() {
		return rcDescription;
	}



	/**
	 * @return the name
	 */
	public String getName() {
		return rcName;
	}
}
