/*
 * Puts a wrapping label over a bordered tree viewer that lists repository elements below a
 * ProjectElement root, through the workbench content and label providers, sorted by label. A
 * filter built on the ds field hides every DataSourceElement whose name differs from ds; callers
 * may add more filters, and an element must pass all of them. Picking a container in the tree
 * stores it in selectedContainer and sends an SWT.Selection event to the listener, while any
 * selection change reaches the optional selection listener. Callers read the choice back as a
 * container or a full path, or set it in the same two ways.
 */
package com.obvino.editor.wizards.internal;

import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.ProjectElement;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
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
 * Shows the repository tree (data sources, folders, maps) for choosing a container or an
 * element. Given a data source name, only that data source is shown.
 */
public class ContainerSelectionGroup extends Composite {

	private static final String DEFAULT_MESSAGE = "Enter or select the parent folder:";

	private static final int SIZING_SELECTION_PANE_WIDTH = 320;

	private static final int SIZING_SELECTION_PANE_HEIGHT = 300;

	protected StructuredViewer viewer;

	/**
	 * Data source name that the tree filter keeps; null keeps all data sources. The filter reads
	 * it each time it runs.
	 */
	protected String ds;

	/**
	 * Only the constructor taking an ISelectionChangedListener sets this; with the others it stays
	 * null and is skipped.
	 */
	protected ISelectionChangedListener selectionListener;

	/**
	 * May be null; when set, it gets an SWT.Selection event with this group as widget on each
	 * container change.
	 */
	private Listener listener;

	/**
	 * Null until a container is picked in the tree or set by a caller; getContainerFullPath then
	 * returns null.
	 */
	private IContainer selectedContainer;

	public ContainerSelectionGroup(Composite parent, Listener listener, boolean allowNewContainerName) {
		this(parent, listener, allowNewContainerName, null);
	}

	public ContainerSelectionGroup(Composite parent, Listener listener, boolean allowNewContainerName, String message) {
		this(parent, listener, allowNewContainerName, message, false);
	}

	public ContainerSelectionGroup(Composite parent, Listener listener, boolean allowNewContainerName, String message,
			boolean showClosedProjects) {
		this(parent, listener, allowNewContainerName, message, showClosedProjects, SIZING_SELECTION_PANE_HEIGHT, null);
	}

	/**
	 * No listener and no data source name, so every data source is shown and container changes
	 * notify nobody.
	 */
	public ContainerSelectionGroup(Composite composite, int heightHint) {
		this(composite, null, false, null, false, heightHint, null);
	}

	/**
	 * Each selection change in the viewer is passed on to the selection listener.
	 */
	public ContainerSelectionGroup(Composite parent, Listener listener, ISelectionChangedListener selectionListener,
			String message) {
		super(parent, SWT.NONE);
		this.listener = listener;
		this.selectionListener = selectionListener;
		createContents(message, SIZING_SELECTION_PANE_HEIGHT);
	}

	/**
	 * allowNewContainerName and showClosedProjects are taken for the callers' sake: containers
	 * come from the data sources, so none can be typed in or closed.
	 */
	public ContainerSelectionGroup(Composite composite, final Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, int heightHint, String ds) {
		super(composite, SWT.NONE);
		this.listener = listener;
		this.ds = ds;
		// ds is assigned before createContents because setting the viewer's input there already
		// runs the filter that reads it.
		createContents(message, heightHint);
	}

	private void createContents(String message, int heightHint) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		setFont(getParent().getFont());

		Label label = new Label(this, SWT.WRAP);
		label.setText(message != null ? message : DEFAULT_MESSAGE);
		label.setFont(getFont());

		createViewer(heightHint);
	}

	/**
	 * Called by createViewer and again by setDs, so each call returns a new provider; subclasses
	 * may return another one.
	 */
	protected WorkbenchContentProvider getContentProvider() {
		return new WorkbenchContentProvider();
	}

	protected void createViewer(int heightHint) {
		TreeViewer treeViewer = new TreeViewer(this, SWT.BORDER);
		viewer = treeViewer;
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = SIZING_SELECTION_PANE_WIDTH;
		data.heightHint = heightHint;
		treeViewer.getTree().setLayoutData(data);
		treeViewer.setContentProvider(getContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.setSorter(new ViewerSorter());
		treeViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Elements that are not data sources always pass. A DataSourceElement passes only
				// if ds is null or equals its name: with ds "search", a data source named "other"
				// is hidden along with everything under it.
				return ds == null || !(element instanceof DataSourceElement)
						|| ds.equals(((DataSourceElement) element).getDsName());
			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Only containers change the chosen container; every change reaches the listener.
				if (selection.getFirstElement() instanceof IContainer) {
					containerSelectionChanged((IContainer) selection.getFirstElement());
				}
				if (selectionListener != null) {
					selectionListener.selectionChanged(event);
				}
			}
		});
		// The root is not shown itself; the content provider asks it for the top-level elements.
		treeViewer.setInput(new ProjectElement("project", new Integer(0), null));
		treeViewer.getControl().setFont(getFont());
	}

	public void containerSelectionChanged(IContainer container) {
		// Stored before notifying, so a listener that calls getSelectedContainer sees the new
		// container.
		selectedContainer = container;
		if (listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.Selection;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	public IContainer getSelectedContainer() {
		return selectedContainer;
	}

	/**
	 * Selects the given container in the viewer, which reveals it.
	 */
	public void setSelectedContainer(IContainer container) {
		// Stored first, so getSelectedContainer returns the container even if the viewer cannot
		// find it among the shown elements.
		selectedContainer = container;
		viewer.setSelection(new StructuredSelection(container), true);
	}

	public IPath getContainerFullPath() {
		return selectedContainer == null ? null : selectedContainer.getFullPath();
	}

	/**
	 * Selects the container whose full path is given, looked up from the viewer's root down.
	 */
	public void setContainerFullPath(IPath path) {
		ITreeContentProvider provider = (ITreeContentProvider) viewer.getContentProvider();
		Object[] children = provider.getChildren(viewer.getInput());
		// Walks down one level at a time. A child whose path equals the target is selected and
		// ends the search. A child whose path is a prefix of it becomes the next level searched,
		// and i = -1 restarts the loop at index 0. For /a/b/c: /a matches as a prefix, then /a/b,
		// then /a/b/c is equal. If nothing matches, the previous container stays. Every child
		// reached must be an IContainer for the cast.
		for (int i = 0; i < children.length; i++) {
			IPath childPath = ((IContainer) children[i]).getFullPath();
			if (childPath.equals(path)) {
				setSelectedContainer((IContainer) children[i]);
				return;
			}
			// Checked after equals, since a path is also a prefix of itself.
			if (childPath.isPrefixOf(path)) {
				children = provider.getChildren(children[i]);
				i = -1;
			}
		}
	}

	/**
	 * A data source other than the one shown is listed anew, from its own content provider.
	 */
	public void setDs(String ds) {
		// ds must not be null, as equals is called on it. An equal name leaves the tree as it is.
		if (!ds.equals(this.ds)) {
			this.ds = ds;
			// Setting a content provider on a viewer that has input refreshes it, so the filter
			// reruns with the new ds. The selected container is not cleared.
			viewer.setContentProvider(getContentProvider());
		}
	}

	public void setFilter(ViewerFilter filter) {
		// Filters add up rather than replace each other, and each one, the ds filter included,
		// must pass an element. A null filter is ignored.
		if (filter != null)
			viewer.addFilter(filter);
	}

	public boolean setFocus() {
		return viewer.getControl().setFocus();
	}
}
