package com.obvino.editor.repository;

import com.obvino.common.Constants;
import com.obvino.dao2.entities.DAOException;

import java.util.Map;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A map stored in a folder. A "/" in a map name is written "&slash;" in the element's path,
 * which would read it as a separator.
 */
public class MapElement extends MapModelElement {

	private String contextName;

	private String contextDescription;

	/**
	 * The context name and description are those the map was stored with.
	 */
	public MapElement(String name, String contextName, String contextDescription, FolderElement parent) {
		// A name "a/b" becomes the single segment "a&slash;b", while the element's name keeps the
		// slash.
		super(parent.getFullPath().append(name.replaceAll("/", "&slash;")), name, null, parent);
		this.contextName = contextName;
		this.contextDescription = contextDescription;
	}

	/**
	 * The map's context name or context description, by their property ids.
	 */
	public Object getPropertyValue(Object id) {
		if (Constants.MAP_CONTEXT_PROPERTY.equals(id))
			return contextName;
		if (Constants.MAP_CONTEXT_LABEL_PROPERTY.equals(id))
			return contextDescription;
		// Any other property id has no value.
		return null;
	}

	public int getType() {
		// A map is typed FILE, the same as attached files.
		return FILE;
	}

	/**
	 * The map's UUID, read by loading the map from its folder.
	 */
	public String getMapId() throws DAOException {
		// The whole map is loaded on each call just for its id. The parent must be a
		// FolderElement.
		return getDao().loadMap(getName(), ((FolderElement) getParent()).getDbId()).getId();
	}

	/**
	 * Attaches a marker of the given type with its message and attributes to the map.
	 */
	public IMarker createMarker(String type, String message, Map attributes) throws CoreException {
		IMarker marker = createMarker(type);
		marker.setAttributes(attributes);
		// The message is set after the attributes, so it overrides any MESSAGE entry in the map.
		marker.setAttribute(IMarker.MESSAGE, message);
		return marker;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ImageDescriptor.createFromFile(ResourceConstants.class, ResourceConstants.ICON_PATH + ResourceConstants.FILE_ICON);
	}
}
