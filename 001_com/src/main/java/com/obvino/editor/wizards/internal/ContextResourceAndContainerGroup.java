/*
 * Makes the resource-and-container group use a ContextContainerSelectionGroup with a
 * context-specific prompt. The constructors pass straight through to the parent, and
 * createContainerGroup picks which child constructor to use.
 */
package com.obvino.editor.wizards.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class ContextResourceAndContainerGroup extends ResourceAndContainerGroup {
	
	public ContextResourceAndContainerGroup(Composite parent, Listener listener, String resourceFieldLabel,
			String resourceType) {
		super(parent, listener, resourceFieldLabel, resourceType);
	}
	
	public ContextResourceAndContainerGroup(Composite parent, Listener listener, String resourceFieldLabel,
			String resourceType, boolean showClosedProjects) {
		super(parent, listener, resourceFieldLabel, resourceType, showClosedProjects);
	}

	public ContextResourceAndContainerGroup(Composite parent, Listener listener, String resourceFieldLabel,
			String resourceType, boolean showClosedProjects,
			int treeHeightHint, String ds) {
		super(parent, listener, resourceFieldLabel, resourceType, showClosedProjects,
				treeHeightHint, ds);
	}

	@Override
	protected ContainerSelectionGroup createContainerGroup(Composite composite, int treeHeightHint) {
		// The group passes itself as listener and always allows typing a new container name. A
		// treeHeightHint of -1 selects the constructor without a height or ds. Any other value,
		// for example 200, passes both the hint and ds, so ds only reaches the content provider in
		// that case.
		ContainerSelectionGroup result = null;
		String message = "Enter or select the parent context:";
	        if (treeHeightHint == -1) {
	        	result = new ContextContainerSelectionGroup(composite, this, true,
	            	message, showClosedProjects);
	        } else {
	        	result = new ContextContainerSelectionGroup(composite, this,
	            	true, message, showClosedProjects, treeHeightHint, ds);
	        }
	    return result;
	}

}
