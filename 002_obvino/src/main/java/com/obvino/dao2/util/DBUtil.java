/*
 * Keeps a static cache of DAOs keyed by data source name and prepares each database on its first
 * lookup. getDao resolves an uncached name through the plugin's data source manager. It then
 * either creates the database with a default context, a root folder and a hidden
 * "_internal_templates" folder, or updates the schema when the recommended version is newer.
 * closeDAO and shutdown close DAOs and drop them from the cache, and executeDDL and getDBState are
 * standalone helpers that work on a given connection.
 */
package com.obvino.dao2.util;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBUtil implements IDBUtil{
	
	/**
	 * Keyed by data source name; several names can map to DAOs with the same DAO name, which
	 * shutdown uses to close them as a group.
	 */
	private static Map<String,DAO>DAOs=new HashMap<String,DAO>();
  
	public static void createDB(DAO dao) throws  SQLException,DAOException 
		{
		//create db
		System.out.println("creating db...");
		dao.createDB();
		System.out.println("db created");
		//create default context
		ContextUtil.createDefaultContext(dao.getDsName());
		
		Folder root=FolderFactory.createFolder(dao.getDsName(),"","root",null);
		
		// The root is saved before the templates folder is created, and root.getId() is passed as
		// the templates folder's parent argument.
		FolderFactory.saveFolder(dao.getDsName(),root);
		
		Folder templates=FolderFactory.createFolder(dao.getDsName(),"_internal_templates","root",root.getId());
		templates.setHidden(true);
		FolderFactory.saveFolder(dao.getDsName(),templates);
		
		System.out.println("default context created");
		
		
		}

	public static void executeDDL(Connection connection,String sql) throws SQLException
	{
		PreparedStatement stmt =null;
		try {
			stmt=connection.prepareStatement(sql);
			stmt.execute();
		}
		finally {
			// The statement is closed even when execute throws; an exception from close would then
			// replace the original one.
			if (stmt!=null)
				stmt.close();
		}
	}

	public DAO getDAO(String dsName) {
		
		// Instance entry point for IDBUtil that uses the shared static cache.
		return getDao(dsName);
	}
	
	/**
	 * On the first lookup the DAO is cached before the schema is created or updated; if that setup
	 * throws, the DAO is dropped from the cache and null is returned, so a later lookup retries.
	 * An unknown name returns null.
	 */
	public static DAO getDao(String dsName) 
	{
			DAO dao=DAOs.get(dsName);	
			
			if (dao == null) {
				DataSourceInfo dsInfo=Dao2Plugin.getDefault().getDsManager().getDataSource(dsName);
				if (dsInfo != null) {
					dao=Dao2Plugin.getDefault().getDao(dsInfo.getDaoName());
					dao.setDataSourceInfo(dsInfo);
					DAOs.put(dsName, dao);
					try {
						if (!dao.isDBCreated())
							createDB(dao);
						else updateSchema(dao);
					} catch (SQLException e1) {
						e1.printStackTrace();
						DAOs.remove(dsName);
						dao=null;
					} catch (DAOException e) {
						e.printStackTrace();
						DAOs.remove(dsName);
						dao=null;
					}
					
					
				}
			}
			return dao;
	}
	
	public static void closeDAO(String dsName) {
		// Goes through getDao, so a name that is not cached yet is opened and set up before it is
		// closed.
		DAO dao=getDao(dsName);
		if (dao != null) {
			try {
				dao.closeDB();
			} catch (DAOException e) {
				e.printStackTrace();
			}
			DAOs.remove(dsName);
		}
		
	}

	

	public static void shutdown(String DAOName) {
	
		Iterator iter=DAOs.keySet().iterator();
		while (iter.hasNext()) {
			String dsName=(String) iter.next();
			DAO dao=DAOs.get(dsName);
			// Matching is by the DAO's own name, not by the data source key; the iterator's remove
			// allows dropping entries during the loop.
			if (dao.getName().equals(DAOName)) {
				try {
					dao.closeDB();
				} catch (DAOException e) {
					e.printStackTrace();
				}
				iter.remove();
			}
		}
		
	}
	
	/**
	 * Returns {folder, map, context} counts, or null when any query fails, as for a database
	 * whose tables are not created yet.
	 */
	public static Object[] getDBState(Connection conn)  {
		try {
			PreparedStatement stmt=conn.prepareStatement("select count(*) from context");
			ResultSet rs=stmt.executeQuery();
			rs.next();
			int contextSize=rs.getInt(1);
			stmt.close();
			stmt=conn.prepareStatement("select count(*) from folder");
			rs=stmt.executeQuery();
			rs.next();
			int folderSize=rs.getInt(1);
			stmt.close();
			stmt=conn.prepareStatement("select count(*) from map");
			rs=stmt.executeQuery();
			rs.next();
			int mapSize=rs.getInt(1);
			stmt.close();
			return new Object[]{new Integer(folderSize),new Integer(mapSize),new Integer(contextSize)};
		} catch (Exception e) {
			return null;
		}
	}
	
	private static void updateSchema(DAO dao) {
		System.out.println("updating..");
		
		try {
			
			// A non-numeric "%recommendedVersion" string throws NumberFormatException, which
			// neither this method nor getDao catches.
			Long version=new Long(Dao2Plugin.getString("%recommendedVersion"));
			// Only upgrades: with a recommended version of 7, a database at 5 is updated and one
			// at 7 or 9 is left alone.
			if (version > dao.getDBVersion()) {
			System.out.println("updating..from "+ dao.getDBVersion() +" to "+version);
			dao.updateSchema();
			}
			System.out.println("updated to "+ dao.getDBVersion());
		} catch (DAOException e1) {
			System.out.println(e1.getMessage()+" -Unable to update schema ");
		}
		
	}
	  
}
