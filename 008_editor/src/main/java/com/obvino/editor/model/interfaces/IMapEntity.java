/*
 * Declares a named map that sits in a numbered folder and has a context name and a ds name. It is
 * rooted at an IMapItemProxy and has a String id, a full path and a map of its items.
 */
package com.obvino.editor.model.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

public interface IMapEntity {

	public abstract String getContextName();
	
	public abstract void setContextName(String contextName);
	
	public abstract Integer getFolder();
		
	public abstract void setFolder(Integer folder);

	public abstract String getName();
	
	public abstract void setName(String name);

	public abstract IMapItemProxy getRootItem();
	
	public abstract void setRootItem(IMapItemProxy rootItem);
	
	public IPath getFullPath();

	public abstract String getDsName();

	public abstract void setDsName(String dsName);

	/**
	 * Unlike the Integer ids of IEntity and IMapContext, this id is a String.
	 */
	public abstract String getId();
	
	public abstract void setId(String id);
	
	public abstract Map getMapItemList();
	
	/**
	 * Takes a node map whose entries are used to set up the map ids.
	 */
	public void InitializeMapIds(Map nodeList);
}
