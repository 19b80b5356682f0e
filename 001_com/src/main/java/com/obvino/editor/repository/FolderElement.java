/*
 * Lists one data source folder's children by querying the DAO for its subfolders, its maps and its
 * attached files, then building elements in that order. Nothing is cached: each call queries the
 * DAO again, and any DAOException surfaces as an EditorRuntimeException.
 */
package com.obvino.editor.repository;

import com.obvino.dao2.DAO;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A folder of a data source, identified by its database id. Its children are its subfolders,
 * maps and attached files.
 */
public class FolderElement extends MapModelElement {

	public FolderElement(String name, Integer id, MapModelElement parent) {
		this(parent.getFullPath().append(name), name, id, parent);
	}

	/**
	 * This constructor takes the path as given, so DataSourceElement can place its root folder
	 * directly at the project path.
	 */
	protected FolderElement(IPath path, String name, Integer id, MapModelElement parent) {
		super(path, name, id, parent);
	}

	public Integer getDbId() {
		// Goes through getID, so a subclass that overrides getID, such as DataSourceElement
		// looking up its root folder on first use, also changes the id used here.
		return getID();
	}

	public String getContextName() {
		try {
			// The context name is read from the data source on every call.
			return FolderFactory.getFolder(getDsName(), getDbId()).getContext();
		} catch (DAOException e) {
			throw new EditorRuntimeException(e);
		}
	}

	public Object[] getChildren(Object o) {
		List rc = new ArrayList();
		DAO dao = getDao();
		try {
			// Subfolders are keyed by folder id, with the folder name as the value.
			Map folders = dao.getFolderChildren(getDbId());
			for (Iterator it = folders.keySet().iterator(); it.hasNext();) {
				Integer folderId = (Integer) it.next();
				rc.add(new FolderElement((String) folders.get(folderId), folderId, this));
			}
			// Maps are keyed by map name, with the context name as the value; no context
			// description is passed.
			Map maps = dao.getFolderMaps(getDbId());
			for (Iterator it = maps.keySet().iterator(); it.hasNext();) {
				String mapName = (String) it.next();
				rc.add(new MapElement(mapName, (String) maps.get(mapName), null, this));
			}
			// getFolderFiles is keyed by file name, with the file id as the value.
			Map files = dao.getFolderFiles(getDbId());
			for (Iterator it = files.keySet().iterator(); it.hasNext();) {
				String fileName = (String) it.next();
				rc.add(new FileElement(fileName, (String) files.get(fileName), this));
			}
		} catch (DAOException e) {
			throw new EditorRuntimeException(e);
		}
		// Folders come first, then maps, then files, each group in its map's iteration order.
		return rc.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ImageDescriptor.createFromFile(ResourceConstants.class, ResourceConstants.ICON_PATH + ResourceConstants.FOLDER_ICON);
	}
}
