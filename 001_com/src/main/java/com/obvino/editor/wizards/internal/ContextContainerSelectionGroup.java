/*
 * Replaces the inherited tree view with a flat list for picking a parent context. Its items come
 * from a ContextContentProvider built from the inherited ds value. When the user picks a
 * container, the group calls containerSelectionChanged and then passes the event to the optional
 * selectionListener. All constructors simply pass through to the parent, which decides when
 * createViewer runs.
 */
package com.obvino.editor.wizards.internal;

import com.obvino.editor.repository.ContextContentProvider;
import com.obvino.editor.repository.ProjectElement;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ContextContainerSelectionGroup extends ContainerSelectionGroup {

	public ContextContainerSelectionGroup(Composite parent,
			Listener listener,
			boolean allowNewContainerName) {
		super(parent, listener, allowNewContainerName);
	}

	public ContextContainerSelectionGroup(Composite parent,
			Listener listener,
			boolean allowNewContainerName, String message) {
		super(parent, listener, allowNewContainerName, message);
	}

	public ContextContainerSelectionGroup(Composite composite, int heightHint) {
		super(composite, heightHint);
	}

	public ContextContainerSelectionGroup(Composite composite,
			final Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, int heightHint, String ds) {
		super(composite, listener, allowNewContainerName, message, showClosedProjects, heightHint, ds);
	}

	public ContextContainerSelectionGroup(Composite parent, Listener client,
			boolean b, String string, boolean showClosedProjects) {
		super(parent, client, b, string, showClosedProjects);
	}

	/**
	 * Creates a new provider from ds on each call, so ds must be set before createViewer runs.
	 */
	@Override
	protected WorkbenchContentProvider getContentProvider() {
		return new ContextContentProvider(ds);
	}

	@Override
	protected void createViewer(int heightHint) {
		// A bordered ListViewer that fills the cell in both directions stands in for the parent's
		// tree.
		viewer = new ListViewer(this,SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		((ListViewer) viewer).getControl().setLayoutData(gd);
		WorkbenchContentProvider cp = getContentProvider();
		viewer.setContentProvider(cp);
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		// Anonymous sorter with no overrides, so items are ordered by their default label
		// comparison.
		viewer.setSorter(new ViewerSorter() {
			
		});
		// Only IContainer elements update the chosen container, but the external listener hears
		// about every selection change, including non-container ones.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();

				if (selection.getFirstElement() instanceof IContainer) {
					containerSelectionChanged((IContainer) selection
							.getFirstElement());
				}
				if (selectionListener != null) {
					selectionListener.selectionChanged(event);
				}
			}
		});
		// The root input is a ProjectElement, and the content provider derives the listed contexts
		// from it.
		viewer.setInput(new ProjectElement("project", new Integer(0), null));
		// Uses the group's font so the list matches the surrounding controls.
		viewer.getControl().setFont(this.getFont());	
	}
	

}
