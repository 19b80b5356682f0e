/*
 * Import page that reuses the XML import page but builds its file selection group with a "*"
 * filter, so any file name is accepted.
 */
package com.obvino.editor.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class ImportFromFileWizardPage extends ImportFromXMLWizardPage {

	
	public ImportFromFileWizardPage(String name, IStructuredSelection selection) {
		super(name, selection);
	}

	/*
	 * File selection group accepting any file name.
	 */
	 protected FileSelectionGroup createFileSelectionGroup(Composite topLevel) {
	     return new FileSelectionGroup(topLevel,this,2048, "*");
	 }
}
