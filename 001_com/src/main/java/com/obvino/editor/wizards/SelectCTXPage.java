/*
 * Context-choosing page reused from context creation with its name field hidden. It lists the
 * contexts of the data source belonging to the folder picked on the wizard's starting page.
 */
package com.obvino.editor.wizards;

import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.wizards.internal.ResourceAndContainerGroup;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;

public class SelectCTXPage extends ContextCreationPage {

	public SelectCTXPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	protected String getNewFileLabel() {
		return "";
	}

	protected ResourceAndContainerGroup createResourceGroup() {
		ResourceAndContainerGroup result = super.createResourceGroup();
		// The name field is hidden but filled with a fixed non-empty text, because the user cannot
		// type a name on this page.
		result.getResourceNameField().setVisible(false);
		result.getResourceNameField().setText("fake");
		return result;
	}

	public void setVisible(boolean visible) {
		IWizard wizard = getWizard();
		// The contexts listed are those of the data source of the folder chosen on the main page.
		if (wizard instanceof MapCreationWizard || wizard instanceof FolderCreationWizard) {
			// For both wizard types the starting page is cast to MapCreationPage. A null container
			// on that page leaves the data source as it was.
			MapCreationPage mainPage = (MapCreationPage) wizard.getStartingPage();
			FolderElement currentContainer = (FolderElement) mainPage
					.getResourceGroup().getCurrentContainer();
			if (currentContainer != null)
				getResourceGroup().setDs(currentContainer.getDsName());
		}
		super.setVisible(visible);
	}

}
