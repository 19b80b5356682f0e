package org.eclipse.core.internal.resources;

import com.obvino.dao2.DAO;
import com.obvino.dao2.util.DBUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Base of the repository tree elements (data sources, folders, maps, files, contexts). Each
 * element is a workspace handle under the "obvino" project, so that markers can be attached to
 * it, and is its own workbench adapter, so that the workbench content and label providers read
 * the tree from the data sources rather than from the workspace.
 */
public abstract class MapModelElement extends Folder implements IWorkbenchAdapter {

	/**
	 * The path of every element starts with this project.
	 */
	protected static final IPath PROJECT_PATH = new Path("/obvino");

	protected static final Object[] NO_CHILDREN = new Object[0];

	protected String name;

	protected Integer id;

	protected MapModelElement parent;

	protected MapModelElement(IPath path, String name, Integer id, MapModelElement parent) {
		super(path, (Workspace) ResourcesPlugin.getWorkspace());
		this.name = name;
		this.id = id;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public Integer getID() {
		return id;
	}

	public IContainer getParent() {
		return parent;
	}

	/**
	 * Name of the data source the element belongs to, taken from its ancestors.
	 */
	public String getDsName() {
		// An element without a parent gives null, and getDao then asks DBUtil for a null name. The
		// top ancestor has to supply the name.
		return parent == null ? null : parent.getDsName();
	}

	public DAO getDao() {
		return DBUtil.getDao(getDsName());
	}

	/**
	 * Elements are read from their data source, so they are there whether or not the workspace
	 * holds them.
	 */
	public boolean isAccessible() {
		return true;
	}

	public Object getAdapter(Class adapter) {
		// The element is its own workbench adapter; other adapters come from Folder.
		if (adapter == IWorkbenchAdapter.class)
			return this;
		return super.getAdapter(adapter);
	}

	/**
	 * A leaf by default. The argument is ignored, since each element answers for itself.
	 */
	public Object[] getChildren(Object o) {
		return NO_CHILDREN;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return getName();
	}

	public Object getParent(Object o) {
		return parent;
	}
}
