/*
 * Describes one folder: its integer id, the id of its parent folder, its name, a slash-separated
 * full path, a context name and a hidden flag. The full constructor works out the path by loading
 * the parent folder through FolderFactory for the given data source. setFullPath works the other
 * way and takes the name from the path.
 */
package com.obvino.dao2.entities;

import com.obvino.dao2.FolderFactory;

import java.util.StringTokenizer;

public class Folder {
	
	public static final String TEMPLATES_FOLDER_NAME = "_internal_templates";
	
	private Integer id;
	private Integer parent;
	private String fullPath;
	private String name;
	private String context;
	private boolean hidden = false;
	
	public Folder() {
	}
	
	/**
	 * A null parent makes the folder top-level, so the path is "/" + name. If the parent lookup
	 * fails, the lookup error is thrown.
	 */
	public Folder(String dsName, Integer id, Integer parent, String name, String context) throws DAOException {
		this.id = id;
		this.parent = parent;
		this.name = name;
		// When there is no parent, the base is "/", so the name "a" gives "/a".
		String parentPath = "/";
		if (null != parent) {
			parentPath = FolderFactory.getFolder(dsName, parent).getFullPath();
			// Ensures exactly one slash before the name: a parent path of "/a" gives "/a/b" for
			// the name "b", and a parent path of "/" stays as it is.
			if (!parentPath.endsWith("/")) parentPath +="/";
		}
		this.fullPath = parentPath + name;
		
		this.context = context;
	}
	
	public String getFullPath() {
		return fullPath;
	}
	
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
		// StringTokenizer skips empty segments, so "/a/b/" yields the name "b", and "/" or ""
		// yields an empty name.
		StringTokenizer tmp = new StringTokenizer(fullPath, "/");
		String lastElement = "";
		while (tmp.hasMoreTokens()) {
			lastElement = (String) tmp.nextElement();
		}
		this.name = lastElement; 
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public Integer getParent() {
		return parent;
	}
	
	public void setParent(Integer parent) {
		this.parent = parent;
	}
	
	public String getContext() {
		return context;
	}
	
	public void setContext(String context) {
		this.context = context;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	/**
	 * Reads the same field as isHidden.
	 */
	public boolean getHidden() {
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
