package com.obvino.editor.repository;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A file attached to a folder, identified by the file id its data source gave it.
 */
public class FileElement extends MapModelElement {

	private String fileID;

	public FileElement(String name, String fileID, FolderElement parent) {
		// The path is the folder's path plus the name. There is no database id, because the file
		// is known by fileID.
		super(parent.getFullPath().append(name), name, null, parent);
		this.fileID = fileID;
	}

	public int getType() {
		return FILE;
	}

	public String getFileID() {
		return fileID;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ImageDescriptor.createFromFile(ResourceConstants.class, ResourceConstants.ICON_PATH + ResourceConstants.FILE_ICON);
	}
}
