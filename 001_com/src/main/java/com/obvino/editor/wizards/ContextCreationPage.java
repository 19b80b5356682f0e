package com.obvino.editor.wizards;

import com.obvino.editor.wizards.internal.ContextResourceAndContainerGroup;
import com.obvino.editor.wizards.internal.ResourceAndContainerGroup;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;

/**
 * Page for choosing a context of a data source, the parent of a new context, and entering a
 * name. The data source is the one of the first selected element.
 */
public class ContextCreationPage extends MapCreationPage {

	public ContextCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	protected ResourceAndContainerGroup createResourceGroup() {
		IStructuredSelection selection = getCurrentSelection();
		// An empty selection passes null as the data source name. Otherwise the first element must
		// be a MapModelElement.
		return new ContextResourceAndContainerGroup(topLevel, this, getNewFileLabel(), "context", false,
				SIZING_CONTAINER_GROUP_HEIGHT, selection.isEmpty() ? null
						: ((MapModelElement) selection.getFirstElement()).getDsName());
	}

	/**
	 * Events from the group while it is still being built are not validated.
	 */
	public void handleEvent(Event event) {
		if (getResourceGroup() != null)
			super.handleEvent(event);
	}

	protected String getNewFileLabel() {
		return "New context name:";
	}
}
