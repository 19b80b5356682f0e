/*
 * Builds a composite holding a ContainerSelectionGroup, narrowed to non-file containers, above a
 * labelled text field for the new name. The group is the listener of both the container group and
 * the text field, so a container pick or an edit of the name runs validateControls before the
 * client hears of it. validateControls stores one problem type and message, which callers read
 * through areAllValuesValid, getProblemType and getProblemMessage. The setters that change the
 * container, path or name validate again themselves.
 */
package com.obvino.editor.wizards.internal;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A container selection group with a name field below it, for naming a new element in the
 * chosen container. Every change is validated and passed on to the client listener.
 */
public class ResourceAndContainerGroup implements Listener {

	public static final int PROBLEM_NONE = 0;

	public static final int PROBLEM_RESOURCE_EMPTY = 1;

	public static final int PROBLEM_RESOURCE_EXIST = 2;

	public static final int PROBLEM_CONTAINER_EMPTY = 5;

	/**
	 * Only passed on to the container group's constructors.
	 */
	protected boolean showClosedProjects = true;

	/**
	 * Reaches the container group only when a tree height hint is given. With -1 the group is
	 * built without a data source name and shows all of them.
	 */
	protected String ds;

	private Listener client;

	/**
	 * False by default, so a name already used in the chosen container is a problem.
	 */
	private boolean allowExistingResources = false;

	private String problemMessage = "";

	/**
	 * Result of the latest validateControls call; callers read it after a change to decide whether
	 * to go on.
	 */
	private int problemType = PROBLEM_NONE;

	private ContainerSelectionGroup containerGroup;

	private Text resourceNameField;

	public ResourceAndContainerGroup(Composite parent, Listener client, String resourceFieldLabel, String resourceType) {
		this(parent, client, resourceFieldLabel, resourceType, true);
	}

	public ResourceAndContainerGroup(Composite parent, Listener client, String resourceFieldLabel, String resourceType,
			boolean showClosedProjects) {
		this(parent, client, resourceFieldLabel, resourceType, showClosedProjects, -1, null);
	}

	/**
	 * The resource type names the kind of element in the field's label only.
	 */
	public ResourceAndContainerGroup(Composite parent, Listener client, String resourceFieldLabel, String resourceType,
			boolean showClosedProjects, int treeHeightHint, String ds) {
		// Set before createContents, as createContainerGroup reads showClosedProjects and ds.
		this.client = client;
		this.showClosedProjects = showClosedProjects;
		this.ds = ds;
		createContents(parent, resourceFieldLabel, treeHeightHint);
	}

	private void createContents(Composite parent, String resourceLabelString, int heightHint) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		containerGroup = createContainerGroup(composite, heightHint);
		// Only containers can take a new element.
		containerGroup.setFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Filters apply at every level, so non-containers do not show and cannot be
				// picked.
				return element instanceof IContainer && ((IResource) element).getType() != IResource.FILE;
			}
		});

		Composite nameGroup = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		nameGroup.setLayout(layout);
		nameGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		nameGroup.setFont(parent.getFont());

		Label label = new Label(nameGroup, SWT.NONE);
		label.setText(resourceLabelString);
		label.setFont(parent.getFont());

		resourceNameField = new Text(nameGroup, SWT.BORDER);
		// Every edit of the name sends a Modify event to handleEvent, so the problem state follows
		// the text.
		resourceNameField.addListener(SWT.Modify, this);
		resourceNameField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		resourceNameField.setFont(parent.getFont());

		// Validated once at the end, so the group starts with PROBLEM_CONTAINER_EMPTY and "Select
		// the parent", as no container is picked yet.
		validateControls();
	}

	protected ContainerSelectionGroup createContainerGroup(Composite composite, int treeHeightHint) {
		// -1 selects the constructor with the default tree height and no data source name.
		if (treeHeightHint == -1)
			return new ContainerSelectionGroup(composite, this, true, null, showClosedProjects);
		return new ContainerSelectionGroup(composite, this, true, null, showClosedProjects, treeHeightHint, ds);
	}

	public void handleEvent(Event event) {
		// Validation runs before the client is called, so the client reads the problem state of
		// this very change.
		validateControls();
		if (client != null) {
			client.handleEvent(event);
		}
	}

	public boolean areAllValuesValid() {
		return problemType == PROBLEM_NONE;
	}

	/**
	 * A missing container, an empty name and, unless allowed, a name already taken in the
	 * container are problems.
	 */
	protected boolean validateControls() {
		// Reset first, so a problem that no longer holds is cleared.
		problemType = PROBLEM_NONE;
		problemMessage = "";
		IContainer container = getCurrentContainer();
		String name = getResource();
		// Only the first failing check in this order is kept. With no container and an empty name
		// the type is PROBLEM_CONTAINER_EMPTY. With a container already holding "Glc" and the name
		// "Glc", the type is PROBLEM_RESOURCE_EXIST. The name is not trimmed, so a blank counts as
		// non-empty.
		if (container == null) {
			problemType = PROBLEM_CONTAINER_EMPTY;
			problemMessage = "Select the parent";
		} else if (name.length() == 0) {
			problemType = PROBLEM_RESOURCE_EMPTY;
			problemMessage = "Enter the name";
		} else if (!allowExistingResources && exists(container, name)) {
			problemType = PROBLEM_RESOURCE_EXIST;
			problemMessage = "\"" + name + "\" already exists";
		}
		return problemType == PROBLEM_NONE;
	}

	private boolean exists(IContainer container, String name) {
		// Looks at the children that the container's workbench adapter gives; without an adapter
		// the name counts as free. Names compare exactly, case included, and each child is cast to
		// IResource.
		IWorkbenchAdapter adapter = (IWorkbenchAdapter) container.getAdapter(IWorkbenchAdapter.class);
		if (adapter == null)
			return false;
		Object[] children = adapter.getChildren(container);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(((IResource) children[i]).getName()))
				return true;
		}
		return false;
	}

	public IContainer getCurrentContainer() {
		return containerGroup.getSelectedContainer();
	}

	public void setCurrentContainer(IResource container) {
		containerGroup.setSelectedContainer((IContainer) container);
		validateControls();
	}

	public IPath getContainerFullPath() {
		return containerGroup.getContainerFullPath();
	}

	/**
	 * Selects the container shown in the tree under the given full path.
	 */
	public void setContainerFullPath(IPath path) {
		containerGroup.setContainerFullPath(path);
		validateControls();
	}

	/**
	 * Shows the containers of the given data source.
	 */
	public void setDs(String ds) {
		// Neither the selected container nor the problem state changes here.
		containerGroup.setDs(ds);
	}

	public String getProblemMessage() {
		return problemMessage;
	}

	public int getProblemType() {
		return problemType;
	}

	public String getResource() {
		return resourceNameField.getText();
	}

	public void setResource(String value) {
		// setText already sends a Modify event, which validates and notifies the client; the call
		// after it validates again.
		resourceNameField.setText(value);
		validateControls();
	}

	public Text getResourceNameField() {
		return resourceNameField;
	}

	public void setAllowExistingResources(boolean value) {
		// Takes effect at the next validation; the stored problem is not redone here.
		allowExistingResources = value;
	}

	public void setFilter(ViewerFilter filter) {
		containerGroup.setFilter(filter);
	}

	public void setFocus() {
		resourceNameField.setFocus();
	}
}
