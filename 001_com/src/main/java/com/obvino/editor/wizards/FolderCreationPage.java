/*
 * Page for naming a new folder: it reuses the map creation page and changes only the label shown
 * beside the name field.
 */
package com.obvino.editor.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;

public class FolderCreationPage extends MapCreationPage {
			
	
	public FolderCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);		
	}
	
	public void handleEvent(Event event) {
		super.handleEvent(event);
	}
	
	protected String getNewFileLabel() {
		return "New folder name:";
	}
		
	
}
