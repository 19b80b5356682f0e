/*
 * Answers only requests for IWorkbenchAdapter and hands out one of three shared, stateless
 * adapters chosen by the object's kind: workspace, resource or marker. Any other object or adapter
 * type gets null. The workspace adapter's children are the root's projects, and the resource
 * adapter's children are each container's members. The resource and marker adapters also supply
 * labels and parents, so a viewer can walk from a marker up through its resource to the workspace.
 */
package com.obvino.editor;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Adapts workspace resources and markers to IWorkbenchAdapter, so that workbench viewers and
 * dialogs can show them with their names, images and children.
 */
public class EditorAdapterFactory implements IAdapterFactory {

	private IWorkbenchAdapter workspaceAdapter = new WorkbenchAdapter() {
		public Object[] getChildren(Object o) {
			// The root lists every project, open or closed, so closed projects still show at the
			// top level.
			return ((IWorkspace) o).getRoot().getProjects();
		}
	};

	private IWorkbenchAdapter resourceAdapter = new WorkbenchAdapter() {
		public Object[] getChildren(Object o) {
			try {
				// members() fails on a closed project or a missing container, so those show no
				// children instead of throwing.
				if (o instanceof IContainer && ((IContainer) o).isAccessible())
					return ((IContainer) o).members();
			} catch (CoreException e) {
				// A failure is only printed and falls through to NO_CHILDREN, so the viewer shows
				// an empty node rather than an error.
				e.printStackTrace();
			}
			return NO_CHILDREN;
		}

		public ImageDescriptor getImageDescriptor(Object o) {
			IResource resource = (IResource) o;
			switch (resource.getType()) {
			// Open and closed projects get different images, chosen by isOpen() at each call.
			case IResource.PROJECT:
				return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
						((IProject) o).isOpen() ? EditorWorkbenchAdvisor.IMG_OBJ_PROJECT
								: EditorWorkbenchAdvisor.IMG_OBJ_PROJECT_CLOSED);
			case IResource.FOLDER:
				return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
			case IResource.FILE:
				return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
			}
			// The workspace root and any other resource type get no image.
			return null;
		}

		public String getLabel(Object o) {
			return ((IResource) o).getName();
		}

		public Object getParent(Object o) {
			return ((IResource) o).getParent();
		}
	};

	private IWorkbenchAdapter markerAdapter = new WorkbenchAdapter() {
		public String getLabel(Object o) {
			// A marker without a message is labelled with an empty string rather than null.
			return ((IMarker) o).getAttribute(IMarker.MESSAGE, ""); //$NON-NLS-1$
		}

		public Object getParent(Object o) {
			return ((IMarker) o).getResource();
		}
	};

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// This check must match getAdapterList, which offers IWorkbenchAdapter alone.
		if (adapterType != IWorkbenchAdapter.class)
			return null;
		if (adaptableObject instanceof IWorkspace)
			return workspaceAdapter;
		if (adaptableObject instanceof IResource)
			return resourceAdapter;
		if (adaptableObject instanceof IMarker)
			return markerAdapter;
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}
}
