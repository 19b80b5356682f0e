package com.obvino.editor.model.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Widget helpers shared by the dialogs.
 */
public class DialogUtils {

	/**
	 * Creates a labelled group filling its cell, laid out in the given number of columns.
	 */
	public static Group createGroup(Composite parent, int numColumns, String label) {
		// Etched border. The group fills its cell both ways but does not take extra space, because
		// the grab flags keep their default of off.
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		group.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		group.setLayoutData(data);
		group.setText(label);
		return group;
	}
}
