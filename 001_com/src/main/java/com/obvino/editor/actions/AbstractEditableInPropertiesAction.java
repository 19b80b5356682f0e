/*
 * Gives actions a check on whether a plugin property allows editing, and an information dialog to
 * show when it does not.
 */
package com.obvino.editor.actions;

import com.obvino.editor.utils.PluginPropertiesHelper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

//TODO javadoc
public abstract class AbstractEditableInPropertiesAction implements EditableInProperties
{

	public boolean isEnabledInProperties(String propertyKey) {
		if(propertyKey==null){
			return false;
		}
		// Any value other than exactly "no" enables editing; a null key disables it.
		if(!PluginPropertiesHelper.getString(propertyKey).equals("no")){
			return true;
		}
		return false;
		 
	}
	
	public void showEditingDisabledDialog(String title, String error)
	{
		// Uses the active workbench window's shell as the dialog parent.
		Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog.openInformation(workbenchShell, title, error);
	}
}
