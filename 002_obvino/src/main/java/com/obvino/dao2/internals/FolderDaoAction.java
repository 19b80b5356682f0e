/*
 * Reads and changes folder rows and the map, map item and attribute rows that hang off them, all
 * over the DAO's shared connection. Each public method prepares its statement on
 * daoController.getConnection(), binds parameters, reads results, wraps any SQLException in a
 * DAOException and closes its statement in finally through closeStatements. Folder names are not
 * stored separately; they are taken as the last '/'-separated segment of the path column.
 * deleteFolder first calls getFoldersTree, which loads every non-hidden folder's parent link into
 * a parent-to-children map and walks it with filterMap to collect a subtree, then removes
 * dependent rows in a fixed order.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FolderDaoAction extends AbstractDAOAction {
	
	public FolderDaoAction(DAO dao) {
		super(dao);
	}
	
	/**
	 * Looks a folder up by id when one is given, otherwise by full path, so id wins when both are
	 * passed; getWhere throws a DAOException when both are null. Returns null when no row matches.
	 * For path "/a/b/c" the name becomes "c", and for "/" the tokenizer yields no token, so the
	 * name stays "".
	 */
	public Folder loadFolder(Integer id, String fullPath) throws DAOException {
		PreparedStatement stmt = null;
		Folder folder = null;
		try {
			String where = getWhere(id, fullPath);
			stmt = daoController.getConnection().prepareStatement("select id, parent, path, context, hidden from folder where "+where);
			if (id != null) {
				stmt.setInt(1, id.intValue());
			} else if (fullPath != null) {
				stmt.setString(1, fullPath);
			}
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				String path = rs.getString("path");
				StringTokenizer tmp = new StringTokenizer(path, "/");
				String lastElement = "";
				while (tmp.hasMoreTokens()) lastElement = (String)tmp.nextElement();
				// getInt returns 0 for SQL NULL, so wasNull is what tells a folder with no parent
				// apart from one whose parent id is 0.
				Integer parent = new Integer(rs.getInt("parent"));
				if (rs.wasNull()) {
					parent = null;
				}				
				folder = new Folder(daoController.getDsName(), new Integer(rs.getInt("id")), parent, lastElement, rs.getString("context"));
				folder.setHidden(rs.getBoolean("hidden"));
				return folder;
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		return folder;
	}	
	
	/**
	 * Returns child folder id mapped to its last path segment, for children of the given folder
	 * that have the given hidden flag; the map is empty when nothing matches.
	 */
	public Map getFolderChildren(Integer id, boolean hidden) throws DAOException {
		Map rc = new HashMap();
		PreparedStatement stmt = null;
		try {
			stmt = daoController.getConnection().prepareStatement("select id, path from folder "
																+"where parent=? and hidden=?");
			if (id != null) {
				stmt.setInt(1, id.intValue());
			} else {
				// A null id is bound as an SQL NULL integer rather than skipped, so the
				// placeholder count stays at two.
				stmt.setNull(1, Types.INTEGER);
			}
			stmt.setBoolean(2, hidden);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String path = rs.getString("path");
				String name = getLastElementInPath(path);
				rc.put(new Integer(rs.getInt("id")), name);
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder children reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}
	
	/**
	 * Returns map name mapped to context name for maps in the folder; if two maps share a name,
	 * the row read later overwrites the earlier one in the HashMap.
	 */
	public Map getFolderMaps(Integer id) throws DAOException {
		Map rc = null;
		PreparedStatement stmt = null;
		try {
			stmt = daoController.getConnection().prepareStatement("select "
																+"name, "
																+"contextname "
																+"from map where folder = ?");
			setFolderMapPlaceHolder(stmt, id);
			rc = doFolderMapSearch(stmt);
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder maps reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}

	/**
	 * Both additions are pasted verbatim into the SQL, and null counts as empty. fromAddition
	 * follows "map m", so it must begin with a comma or a join. whereAddition follows "m.folder =
	 * ?", so it must begin with a connective such as "and". Only parameter 1 is ever bound, so the
	 * additions must carry no placeholders of their own.
	 */
	public Map getFolderMaps(Integer id, String fromAddition, String whereAddition) throws DAOException {
		Map rc = null;
		PreparedStatement stmt = null;
		try {
			fromAddition = fromAddition==null?"":fromAddition;
			whereAddition = whereAddition==null?"":whereAddition;
			String sql = "select m.name name, m.contextname contextname " +
					"from map m " +
					fromAddition +
					" where m.folder = ? " +
					whereAddition;
			stmt = daoController.getConnection().prepareStatement(sql);
			setFolderMapPlaceHolder(stmt, id);
			rc = doFolderMapSearch(stmt);
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder maps reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}

	/**
	 * Returns ids of non-hidden folders narrowed by the two additions, which follow the same
	 * placement rules as in getFolderMaps; parameter 1 is the hidden=false test.
	 */
	public List<Integer> getFolders(String fromAddition, String whereAddition) throws DAOException {
		List<Integer> rc = new ArrayList<Integer>();
		fromAddition = fromAddition==null?"":fromAddition;
		whereAddition = whereAddition==null?"":whereAddition;
		PreparedStatement stmt = null;
		try {
			stmt = daoController.getConnection().prepareStatement("select f.id id from folder f " + fromAddition +
					" where f.hidden=? " +
				whereAddition);
			stmt.setBoolean(1, false);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Integer id = new Integer(rs.getInt("id"));
				rc.add(id);
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folders reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}
	
	/**
	 * Deletes the folder, its non-hidden descendants and everything in their maps, reporting one
	 * unit of a five-unit task per step. The order follows the references: attributes point at
	 * items, items point at parent items and at maps, and maps point at folders.
	 */
	public void deleteFolder(Integer folder, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, DAOException {
		monitor.beginTask("Deleting folder...may take some time.", 5);
		//5 steps in folder removal process
		PreparedStatement stmt = null;
		try {
			List folders = getFoldersTree(folder);
			// Builds the shared IN list, e.g. ids [2, 4, 3, 1] become " in (2,4,3,1)".
			StringBuffer tmp = new StringBuffer(" in (");
			for (int i = 0; i < folders.size(); i++) {
				if (i != 0) {
					tmp.append(",");
				}
				tmp.append(folders.get(i));
			}
			tmp.append(")");
			String foldersWhere = tmp.toString();
			//1st step remove attributes binded to map items of all the maps in the folder
			stmt = daoController.getConnection().prepareStatement("delete from mapitemattribute where itemid in "
				+"(select mapitem.id from mapitem, map where map.folder"+foldersWhere
				+" and mapitem.mapid=map.id)");
			stmt.execute();
			stmt.close();
			monitor.worked(1);
			//2nd step set all the parents of map items of all the maps in the folder to null
			stmt = daoController.getConnection().prepareStatement(
					"update mapitem set parent = null where mapid in "
							+"(select id from map where folder"+foldersWhere+")");
			stmt.execute();
			stmt.close();			
			monitor.worked(1);

			//3rd step remove all map items of all the maps in the folder
			stmt = daoController.getConnection().prepareStatement("delete from mapitem where mapid in "
					+"(select id from map where folder"+foldersWhere+")");
			stmt.execute();
			stmt.close();			
			monitor.worked(1);
			
			//*****cyclic relationship between items and maps is resolved
			//*****we can delete them without concerns

			//4th step remove maps
			stmt = daoController.getConnection().prepareStatement("delete from map where folder"+foldersWhere);
			stmt.execute();
			stmt.close();			
			monitor.worked(1);
			
			//5th step remove folders
			stmt = daoController.getConnection().prepareStatement("delete from folder where id"+foldersWhere+" and path != '/'");
			stmt.execute();
			monitor.worked(1);
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder remove : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		monitor.done();
	}
	
	/**
	 * Same deletion, with progress sent to a monitor that discards it.
	 */
	public void deleteFolder(Integer folder) throws DAOException, InterruptedException, InvocationTargetException {
		deleteFolder(folder, new NullProgressMonitor());
	}	

	/**
	 * Collects the id of every non-hidden folder below root, with root itself appended last. Rows
	 * (1,null), (2,1), (3,2), (4,1) give the map {null:[1], 1:[2,4], 2:[3]}, and root 1 then
	 * yields [2, 4, 3, 1].
	 */
	public List<Integer> getFoldersTree(Integer root) throws DAOException {
		List<Integer> rc = null;
		Map<Integer, List<Integer>> tmp = new HashMap<Integer, List<Integer>>();
		PreparedStatement stmt = null;
		try {
			stmt = daoController.getConnection().prepareStatement("select id, parent from folder where hidden != ?");
			stmt.setBoolean(1, true);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Integer id = new Integer(rs.getInt("id"));
				Integer parent = new Integer(rs.getInt("parent"));
				// Root-level folders are grouped under the null key, which HashMap accepts.
				if (rs.wasNull()) {
					parent = null;
				}
				List<Integer> children = tmp.get(parent);
				if (children == null) {
					children = new ArrayList<Integer>();
					tmp.put(parent, children);
				}
				children.add(id);
			}
			rc = filterMap(tmp, root);
			rc.add(root);
		} catch (SQLException e) {
			throw new DAOException("Error getting folders tree: ",e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}		
		return rc;
	}
	
	/**
	 * Both arguments are unboxed by setInt, so each must be non-null or a NullPointerException is
	 * thrown before anything runs.
	 */
	public void moveFolder(Integer id, Integer newDestination) throws DAOException {
		PreparedStatement stmt = null;
		try {
		Connection connection = daoController.getConnection();
		stmt = connection.prepareStatement("update folder set parent=? where id=?");
		stmt.setInt(1, newDestination);
		stmt.setInt(2, id);
		stmt.execute();
		} catch (SQLException e) {
			throw new DAOException("Error moving folder: "+e.toString(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
	}
	
	/**
	 * Adds a node's direct children, then recurses into each child in turn; a node with no entry
	 * in the map contributes an empty list. Recursion ends only because the parent links form a
	 * tree.
	 */
	private List filterMap(Map source, Integer root) {
		List rc = new ArrayList();
		List children = (List)source.get(root);
		if (children != null) {
			rc.addAll(children);
			for (int i = 0; i < children.size(); i++) {
				rc.addAll(filterMap(source, (Integer)children.get(i)));
			}
		} else {
			return rc;
		}
		return rc;
	}
	
	/**
	 * Binds the folder id, or an SQL NULL integer, as parameter 1 for both getFolderMaps variants.
	 */
	private void setFolderMapPlaceHolder(PreparedStatement stmt, Integer id) throws SQLException {
		if (id != null) {
			stmt.setInt(1, id.intValue());
		} else {
			stmt.setNull(1, Types.INTEGER);
		}
	}
	
	/**
	 * The result set is left open here; closing the statement in the caller's finally also closes
	 * it under JDBC rules.
	 */
	private Map doFolderMapSearch(PreparedStatement stmt) throws SQLException {
		Map rc = new HashMap();
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			rc.put(rs.getString("name"), rs.getString("contextname"));
		}		
		return rc;
	}
	
	private String getLastElementInPath(String path) {
		StringTokenizer tmp = new StringTokenizer(path, "/");
		String lastElement = "";
		while (tmp.hasMoreTokens()) lastElement = (String)tmp.nextElement();
		return lastElement;
	}
	
	/**
	 * Returns a condition with exactly one placeholder, which loadFolder binds with the same
	 * id-before-path precedence.
	 */
	private String getWhere(Integer id, String fullPath) throws DAOException {
		String where = "";
		if (id != null) {
			where = "id=?";
		} else if (fullPath != null){
			where = "path=?";
		} else {
			throw new DAOException("Neither ID nor path were passed");
		}
		return where;
	}
}
