/*
 * Keeps per-datasource caches of Folder objects in front of the DAO. One cache is keyed by folder
 * id and one by full path, and create, load and save fill both together, so a folder reached by
 * either key is the same object. A lookup that misses loads from the DAO and throws DAOException
 * when the DAO returns null. Two more caches hold counts of descendant folders and of maps per
 * folder id, and they are dropped whenever a folder is saved or the datasource cache is cleared.
 * Static methods get the DAO from DBUtil by datasource name, while the instance overloads use the
 * DAO passed in.
 */
package com.obvino.dao2;

import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderFactory {
	
	private static FolderFactory ff = new FolderFactory();
	
	private FolderFactory() {
	}
	
	public static FolderFactory getInstance() {
		return ff;
	}
	/**
	 * Outer maps are keyed by datasource name; the private getters below create the inner maps
	 * lazily.
	 */
	private static Map dsFolders = new HashMap();
	private static Map dsFoldersByPath = new HashMap();
	/**
	 * Per datasource, maps a folder id to its number of descendant folders; getChildrenStat fills
	 * it.
	 */
	private static Map<String, Map<Integer, Integer> > dsFoldersChildrenStat = new HashMap<String, Map<Integer, Integer> >();
	/**
	 * Per datasource, maps a folder id to the number of maps in its folder tree; getMapsStat fills
	 * it.
	 */
	private static Map dsFoldersMapStat = new HashMap();
	
	public Folder createFolder(String dsName, String path, String context, Integer parent, DAO dao) throws DAOException {
		// The id is null until saveFolder returns the one the DAO assigns, so both caches are
		// filled only after that and the id key is set.
		Folder rc = new Folder(dsName, null, parent, path, context);
		rc.setId(dao.saveFolder(rc));
		getFolders(dsName).put(rc.getId(), rc);
		getFoldersByPath(dsName).put(rc.getFullPath(), rc);
		return rc;
	}
	
	public static Folder createFolder(String dsName, String path, String context, Integer parent) throws DAOException {
		Folder rc = new Folder(dsName, null, parent, path, context);
		rc.setId(DBUtil.getDao(dsName).saveFolder(rc));
		getFolders(dsName).put(rc.getId(), rc);
		getFoldersByPath(dsName).put(rc.getFullPath(), rc);
		return rc;
	}
	
	public Folder getFolder(String dsName, String path, DAO dao) throws DAOException {
		// The hit check uses the requested path, while a loaded folder is cached under
		// getFullPath(), so later calls hit only when the two are equal.
		Folder rc = (Folder)getFoldersByPath(dsName).get(path);
		if (rc == null) {
			rc = dao.loadFolder(null, path);
			if (rc == null)
				throw new DAOException("folder " + path + "doesn't exist");
			else { 
				getFolders(dsName).put(rc.getId(), rc);
				getFoldersByPath(dsName).put(rc.getFullPath(), rc);
			}
		}
		return rc;
	}
	
	public static Folder getFolder(String dsName, Integer id) throws DAOException {
		Folder rc = (Folder)getFolders(dsName).get(id);
		if (rc == null) {
			rc = DBUtil.getDao(dsName).loadFolder(id, null);
			if (rc == null) 
				throw new DAOException("Folder " + id + " doesn't exist");
			else {
				getFolders(dsName).put(rc.getId(), rc);
				getFoldersByPath(dsName).put(rc.getFullPath(), rc);
			}
		}
		return rc;
	}
	
	public static Folder getFolder(String dsName, String path) throws DAOException {
		Folder rc = (Folder)getFoldersByPath(dsName).get(path);
		if (rc == null) {
			rc = DBUtil.getDao(dsName).loadFolder(null, path);
			if (rc == null)
				throw new DAOException("folder " + path + "doesn't exist");
			else { 
				getFolders(dsName).put(rc.getId(), rc);
				getFoldersByPath(dsName).put(rc.getFullPath(), rc);
			}
		}
		return rc;
	}
	
	public static void saveFolder(String dsName, Folder folder) throws DAOException {
		// The save may change the path, so every path entry that holds this id is removed before
		// the folder is re-added under its current full path.
		folder.setId(DBUtil.getDao(dsName).saveFolder(folder));
		Iterator cached = getFoldersByPath(dsName).values().iterator();
		while (cached.hasNext()) {
			if (folder.getId().equals(((Folder)cached.next()).getId()))
				cached.remove();
		}
		getFolders(dsName).put(folder.getId(), folder);
		getFoldersByPath(dsName).put(folder.getFullPath(), folder);
		// Each child id the DAO returns is reloaded and saved in turn, which recurses through the
		// whole subtree so the children's path entries are rebuilt too.
		Map children = DBUtil.getDao(dsName).getFolderChildren(folder.getId());
		Iterator it = children.keySet().iterator();
		while (it.hasNext()) {
			Folder child = DBUtil.getDao(dsName).loadFolder((Integer)it.next(), null);
			saveFolder(dsName, child);
		}
		// Saving can move folders, so cached counts are discarded; each recursive call clears them
		// again.
		clearStat(dsName);
	}
	
	/**
	 * Forgets all folder objects and counts for the datasource, so later lookups reload from the
	 * DAO.
	 */
	public static void clearCache(String dsName) {
		dsFolders.remove(dsName);
		dsFoldersByPath.remove(dsName);
		clearStat(dsName);
	}
	
	private static void clearStat(String dsName) {
		dsFoldersChildrenStat.remove(dsName);
		dsFoldersMapStat.remove(dsName);
	}

	public static Integer getChildrenStat(String dsName, Integer id) throws DAOException {
		Map<Integer, Integer> folders = getFoldersChildrenStat(dsName);
		Integer rc = folders.get(id);
		if (rc == null) {
			// The count is one less than the size of the list getFoldersTree returns, e.g. a list
			// of 4 folders gives 3; it stays cached per id until clearStat.
			rc = new Integer(DBUtil.getDao(dsName).getFoldersTree(id).size() - 1);
			folders.put(id, rc);
		}
		return rc;
	}
	
	public static Integer getMapsStat(String dsName, Integer id) throws DAOException {
		Map folders = getFoldersMapStat(dsName);
		Integer rc = (Integer)folders.get(id);
		if (rc == null) {
			// Counts the maps the DAO returns for every folder in the tree list and caches that
			// total per id.
			List foldersTree = DBUtil.getDao(dsName).getFoldersTree(id);
			List mapsTree = DBUtil.getDao(dsName).getMapForFolders(foldersTree);
			rc = new Integer(mapsTree.size());
			folders.put(id,rc);
		}
		return rc;
	}
	
	//folders <id, folder>
	private static Map getFolders(String dsName) {
		// Creates and registers an empty map on first use, so callers never get null.
		Map folders = (Map)dsFolders.get(dsName);
		if (folders == null) {	
			folders = new HashMap();
			dsFolders.put(dsName, folders);
		}
		return folders;
	}
	
	//folders <path, folder>
	private static Map getFoldersByPath(String dsName) {
		Map folders = (Map)dsFoldersByPath.get(dsName);
		if (folders == null) {	
			folders = new HashMap();					
			dsFoldersByPath.put(dsName, folders);
		}
		return folders;
	}
	
	private static Map<Integer, Integer> getFoldersChildrenStat(String dsName) {
		Map<Integer, Integer> folders = dsFoldersChildrenStat.get(dsName);
		if (folders == null) {	
			folders = new HashMap<Integer, Integer>();					
			dsFoldersChildrenStat.put(dsName, folders);
		}
		return folders;
	}
	
	private static Map getFoldersMapStat(String dsName) {
		Map folders = (Map)dsFoldersMapStat.get(dsName);
		if (folders == null) {	
			folders = new HashMap();					
			dsFoldersMapStat.put(dsName, folders);
		}
		return folders;
	}
}
