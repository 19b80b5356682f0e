package com.obvino.editor.model.interfaces;

import org.eclipse.core.resources.IFolder;

/**
 * Folder of the map workspace that extends the Eclipse resource folder with a model id and a
 * hidden flag.
 */
public interface FolderInterface extends IFolder{

	/**
	 * Get the id.
	 * 
	 * 
	 * @return Object
	 */
	public abstract Object getId();
	
	/**
	 * Get the hidden flag of the folder.
	 * 
	 * 
	 * @return boolean
	 */
	public abstract boolean isHidden();

}
