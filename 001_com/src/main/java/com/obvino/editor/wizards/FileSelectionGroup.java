/*
 * Builds a labelled tree over the workspace root that keeps a file only if its whole name matches
 * a wildcard pattern, while projects and folders always stay visible, even when they hold no
 * matching file. The workspace is refreshed from disk before the tree is filled, and every
 * selection change of the tree is passed on to the one listener given at construction.
 */
package com.obvino.editor.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Tree of the workspace's folders and of the files whose names match a pattern ("*" for all,
 * "*.xml"); the listener is told of each change of the selection, with the viewer's
 * SelectionChangedEvent as the event's data.
 */
public class FileSelectionGroup extends Composite {

	public FileSelectionGroup(Composite parent, final Listener listener, int style, String pattern) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout());
		setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(this, SWT.NONE);
		label.setText("Select the files:");

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A failed refresh is only printed; the tree is still built from what the workspace
		// already knows.
		try {
			// files put into the workspace folder from outside show up
			root.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		TreeViewer viewer = new TreeViewer(this, style | SWT.MULTI);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 320;
		data.heightHint = 300;
		viewer.getTree().setLayoutData(data);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setSorter(new ViewerSorter());
		// Dots are escaped before each star becomes ".*", so the dots the stars add stay
		// wildcards: "*.xml" becomes ".*\.xml". Other regex characters in the pattern are not
		// escaped.
		final String regex = pattern.replace(".", "\\.").replace("*", ".*");
		viewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// The whole name must fit the pattern, so "*.xml" hides "map.xml.bak".
				return !(element instanceof IFile) || ((IFile) element).getName().matches(regex);
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Selection;
				changeEvent.widget = FileSelectionGroup.this;
				changeEvent.data = event;
				listener.handleEvent(changeEvent);
			}
		});
		viewer.setInput(root);
	}
}
