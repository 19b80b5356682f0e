package com.obvino.dao2.internals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.styledtext.TextProperty;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
{The MapDaoAction is the class reading and saving map's data to database.}
 
 */
public class MapDaoAction extends AbstractDAOAction {

	private Logger logger = Logger.getLogger(MapDaoAction.class);
	private boolean newMap;
	
	public MapDaoAction(DAO dao) {
		super(dao);
	}
	
	 
	/**
	 * Gets the map entity using the map's name and the folder it is sits in
	 * 
	 * @param name map's name
	 * @param folderID 
	 * @return 
	 * @throws DAOException
	 */
	public MapEntity getMapByNameAndFolder(String name, Integer folderID)
			throws DAOException {
		MapEntity map = null;
		PreparedStatement stmt = null;
		try {
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"select id,contextname from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folderID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				map = new MapEntity((String) rs.getString("id"), daoController.getDsName(), name, folderID, (String) rs.getString("contextname"));
			} else {
				// Fetches the folder only to give its full path in the not-found message.
				Folder f = daoController.loadFolder(folderID,null);	
				String path = f.getFullPath();
				throw new DAOException("Map with path = " + path + " not found");
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting map by ID", e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return map;
	}

	/** 
	 * Removes the map, all its items, and associated attributes
	 * 
	 * @param name 
	 * @param folder 
	 * @throws DAOException
	 */
	public void deleteMap(String name, Integer folder) throws DAOException {
		PreparedStatement stmt = null;
		try {

			// Throws DAOException when no map has this name in this folder, so nothing is deleted
			// in that case.
			String id = getIdByName(name, folder);
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"delete from mapitemattribute where itemid in (select id from mapitem where mapid=?)");
			stmt.setString(1, id);
			stmt.execute();

			// Since we are deleting all items remove all references to saved
			// parents
			stmt = daoController.getConnection().prepareStatement(
					"update mapitem set parent = null where mapid=?");
			stmt.setString(1, id);
			stmt.execute();

			stmt = daoController.getConnection().prepareStatement(
					"delete from mapitem where mapid=?");
			stmt.setString(1, id);
			stmt.execute();
			// The statement is closed here because stmt is reassigned right after; the finally
			// block only closes the last one.
			stmt.close();

			stmt = daoController.getConnection().prepareStatement(
					"delete from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folder);
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map remove : " + e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
	}

	/**
	 * Renames the map and sets a new folder
	 * 
	 * @param name  old map's name
	 * @param folder 
	 * @param newName map's new name
	 * @throws DAOException
	 */
	public void renameMap(String name, Integer folder, String newName)
			throws DAOException {
		PreparedStatement stmt = null;
		try {

			String id = getIdByName(name, folder);
			stmt = daoController.getConnection().prepareStatement(
					"update map set name=?, folder=? where id=?");
			stmt.setString(1, newName);
			// The folder is written back unchanged, so only the name actually changes.
			stmt.setInt(2, folder);
			stmt.setString(3, id);
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map rename : " + e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
	}

	/** 
	 * Gets the date of the last modification of the map
	 *  {find the map by its name and folder and return the 
	 *  last modification date, or null if there is none }
	 * 
	 * @param name the map's name
	 * @param folder  the map's folder
	 * 
	 */
	public Date getLastMapModification(String name, Integer folder)
			throws DAOException {
		PreparedStatement stmt = null;
		Date modDate = null;
		try {
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"select modificationdate from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folder);
			ResultSet rs = stmt.executeQuery();
			// A map with no row or no modification date gives null rather than an exception.
			if (rs.next() && rs.getTimestamp("modificationdate") != null) {
				modDate = new Date(((Timestamp) rs
						.getTimestamp("modificationdate")).getTime());
			}
			stmt.close();
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map modification date reading : "
							+ e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return modDate;
	}

	private String getIdByName(String name, Integer folder) throws DAOException {
		PreparedStatement stmt = null;
		String id;
		try {
			stmt = daoController.getConnection().prepareStatement(
					"select id from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folder);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				id = (String) rs.getString("id");
			} else {
				throw new DAOException("Map " + name + " in folder " + folder
						+ " not found");
			}

		} catch (SQLException e) {
			throw new DAOException("Error getting ID by name", e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return id;
	}

	/** 
	 * Reads map data by its ID { The getMapById method read the map data like map's name, folder it 
	 * belong to by its ID}
	 *  
	 * @param mapID map's ID
	 * @return the map entity with details
	 */
	public MapEntity getMapByID(String mapID) throws DAOException {
		MapEntity map = null;
		PreparedStatement stmt = null;
		try {
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"select name,folder,contextname from map where id=?");
			stmt.setString(1, mapID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {

				map = new MapEntity(mapID, daoController.getDsName(), (String) rs.getString("name"),
						new Integer(rs.getInt("folder")),
						(String) rs.getString("contextname"));
			} else {
				throw new DAOException("Map with ID = " + mapID + " not found");
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting map by ID", e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return map;
	}

	public MapEntity getMapByChildID(String itemID) throws DAOException {
		MapEntity map = null;
		PreparedStatement stmt = null;
		try {
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"select m0.id itemid, m0.mapid mapid, m2.name name,m2.folder folder,m2.contextname contextname from mapitem m0, map m2 where m0.id=? and m0.mapid=m2.id ");
			stmt.setString(1, itemID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {

				map = new MapEntity((String) rs.getString("mapID"), daoController.getDsName(), (String) rs
						.getString("name"), new Integer(rs.getInt("folder")),
						(String) rs.getString("contextname"));
			} else {
				throw new DAOException("Map with childerenID = " + itemID
						+ " not found");
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting map by ID", e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return map;
	}

	/**Return the maps in the given folders
	 * 
	 * @param folders
	 * @return the list of maps 
	 * @throws DAOException
	 */
	public List<String> getMapForFolders(List folders) throws DAOException {
		String foldersWhere = getFoldersWhere(folders);
		List<String> rc = new ArrayList<String>();
		PreparedStatement stmt = null;
		try {
			stmt = daoController.getConnection().prepareStatement(
					"select id from map where folder " + foldersWhere);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				rc.add(rs.getString("id"));
			}

		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on folder maps reading : "
							+ e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return rc;
	}

	private boolean isNewMap() {
		return newMap;
	}

	/**
	 * Rolls a failed or cancelled save back; a new map gets its ID taken away again, so that a
	 * later save inserts it.
	 */
	private void rollbackSave(IMapEntity map) {
		rollback();
		if (newMap)
			map.setId(null);
	}

	/**
	 * Saves all the map items and their attributes to map entities and map items tables.
	 * {the saveMap() method Updated the Map table, The IDs of all map items and the properties of map items }  
	 * 
	 *  
	 * @param map the map entity that is to be stored to the database
	 * @param monitor progress monitor that shows the status of the saving operation
	 * 
	 */
	public void saveMap(IMapEntity map, IProgressMonitor monitor)
			throws DAOException {
		if(monitor==null)
			monitor = new NullProgressMonitor();
		// The newMap field is shared by all helpers for the length of one save, so one instance
		// should not run two saves at once.
		newMap = map.getId() == null; //a map without an ID has not been saved yet
		long starttime = System.currentTimeMillis();
		Map alreadySavedItems = new HashMap();
		PreparedStatement stmt = null;
		PreparedStatement insertStmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement insertAttributeStmt = null;
		PreparedStatement updateAttributeStmt = null;
		int mapItemCount = map.getMapItemList().keySet().size();
		monitor.beginTask("Saving map...", mapItemCount);
		logger.debug("there are "+mapItemCount+" items ");
		try {
			// All map, item and attribute writes form one transaction; any failure rolls the whole
			// save back.
			daoController.getConnection().setAutoCommit(false);
			java.sql.Timestamp modTime = new java.sql.Timestamp(new Date()
			.getTime());
			if (!newMap) {
				updateStmt = daoController.getConnection().prepareStatement(
								"update map set modificationdate=?, contextname=?, name=?, folder=? where id=?");
				updateStmt.setTimestamp(1, modTime);
				updateStmt.setString(2, map.getContextName());
				updateStmt.setString(3, map.getName());
				updateStmt.setInt(4, map.getFolder());
				updateStmt.setString(5, map.getId());
				updateStmt.execute();
			} else {
				insertStmt = daoController.getConnection().prepareStatement(
								"insert into map (contextname, name, folder, modificationdate, id) values (?,?,?,?,?)");
				// The map ID is set on the entity before the insert, and is cleared again if the
				// transaction is later rolled back.
				UUID uuid = UUIDGenerator.getInstance()
						.generateTimeBasedUUID(
								UUIDGenerator.getInstance().getDummyAddress());
				map.setId(uuid.toString());
				insertStmt.setString(1, map.getContextName());
				insertStmt.setString(2, map.getName());
				insertStmt.setInt(3, map.getFolder());
				insertStmt.setTimestamp(4, modTime);
				insertStmt.setString(5, map.getId());
				insertStmt.execute();				
			}

			insertAttributeStmt = daoController
					.getConnection()
					.prepareStatement(
							"insert into mapitemattribute (itemid, property, value, objecttype, dirty, searcheablevalue, itemreference, imagereference, id) "
									+ "values (?,?,?,?,?,?,?,?,?)");

			updateAttributeStmt = daoController
					.getConnection()
					.prepareStatement(
							"update mapitemattribute set itemid=?, property=?, value=?, objecttype=?, dirty=?, searcheablevalue=?, itemreference=?, imagereference=? where id=?");

			if (!newMap) {
				stmt = daoController
						.getConnection()
						.prepareStatement(
								"update mapitemattribute set dirty=? where itemid in (select id from mapitem where mapid=?)");
				// Mark-and-sweep over an existing map: first clear the dirty flag on all its
				// attributes and items, then the save sets it on each row it writes, and
				// afterwards rows still not dirty are deleted.
				stmt.setBoolean(1, false);
				stmt.setString(2, map.getId());
				stmt.execute();
				stmt.close();

				stmt = daoController.getConnection().prepareStatement(
						"update mapitem set dirty=? where mapid=?");
				stmt.setBoolean(1, false);
				stmt.setString(2, map.getId());
				stmt.execute();
				stmt.close();

			}

			MapItem item = (MapItem) map.getRootItem();
			saveMapItem(item, map.getId(), map.getContextName(),
					insertAttributeStmt, updateAttributeStmt, alreadySavedItems,monitor);

			if (!newMap) {
				// Attributes go before items because attribute rows point to item rows through
				// itemid; deleting in the other order would leave attributes pointing at missing
				// items.
				stmt = daoController
						.getConnection()
						.prepareStatement(
								"delete from mapitemattribute where itemid in (select id from mapitem where mapid=?) and dirty=?");
				stmt.setString(1, map.getId());
				stmt.setBoolean(2, false);
				stmt.execute();
				stmt.close();

				stmt = daoController.getConnection().prepareStatement(
						"delete from mapitem where mapid=? and dirty=?");
				stmt.setString(1, map.getId());
				stmt.setBoolean(2, false);
				stmt.execute();
				stmt.close();

				// Reset the dirty flags after the sweep so the next save of this map starts from a
				// clean state.
				stmt = daoController.getConnection().prepareStatement(
						"update mapitem set dirty=? where mapid=?");
				stmt.setBoolean(1, false);
				stmt.setString(2, map.getId());
				stmt.execute();
				stmt.close();

				stmt = daoController
						.getConnection()
						.prepareStatement(
								"update mapitemattribute set dirty=? where itemid in (select id from mapitem where mapid=?)");
				stmt.setBoolean(1, false);
				stmt.setString(2, map.getId());
				stmt.execute();

			}
			daoController.getConnection().commit();
		} catch (InterruptedException e) {
			rollbackSave(map);
		} catch (DAOException e) {
			rollbackSave(map);
			throw e;
		} catch (SQLException e) {
			rollbackSave(map);
			// Debug for SQLStatement
			try {
				PreparedStatement stmtE = daoController
						.getConnection()
						.prepareStatement(
								"select * from map where folder = ? and name = ?");
				stmtE.setInt(1, map.getFolder());
				stmtE.setString(2, map.getName());
				ResultSet rsE = stmtE.executeQuery();
				System.err.println("Trying to get maps with same name/folder");
				while (rsE.next())
					System.err.println(rsE.getString("id") + ","+rsE.getString("name"));
				System.err.println("done");

			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new DAOException("Unexpected error on map saving : "
					+ e.getMessage(), e);
		} finally {
			// Auto-commit is turned back on in every case, including cancel and error, because the
			// connection is shared with the other DAO calls.
			enableAutoCommit();
			closeStatements(new Statement[] { stmt, insertStmt,
					updateAttributeStmt, updateStmt, insertAttributeStmt });
		}
		System.out.println("Map saved in "+(System.currentTimeMillis()-starttime));
		monitor.done();
		
	}

	
	/**
	 * Saves a Map Item an all its children to the database
	 * {the original method to save the map , which will check for the item whether it has been saved or not }
	 * 
	 * @param the item that is to be stored in the database
	 * @param the map id  
	 * @param the desired context
	 * @param add, create or populate the item in the map item table
	 * @param replace, change or modify attribute when it is saved in mapItemAttribute Table
	 * @param a variable that is used to check whether this item has been saved to the database
	 * @param the monitor that is used to show the status of the saving progress 
	 */
	protected void saveMapItem(MapItem item, String mapId, String contextName,
			PreparedStatement insertStmt, PreparedStatement updateStmt,
			Map alreadySavedItems,IProgressMonitor monitor) throws DAOException, InterruptedException {
		
		PreparedStatement stmt = null;

		// A child row stores its parent's ID, so a parent that has no ID yet, or every parent
		// under forced save or in a new map, is written first; otherwise the parent column would
		// be null or point to an unknown row.
		if (item.getParent() != null) {

			// check if we haven't load the parent object(origin
			// MapItem).
			if (((MapItem) item.getParent()).getId() == null || daoController.isForcedSave() || isNewMap()) {
				// Always save the parent before the child
				// child-parent
				// relationship in mapitem table.
				saveMapItem((MapItem) item.getParent(), mapId, contextName,
						insertStmt, updateStmt, alreadySavedItems,monitor);
			}
		}

		// Guards against cycles and shared items: an item reached again through a parent, a list
		// attribute or a reference is saved only once per saveMap call.
		if (alreadySavedItems.containsKey(item))
			return;
		alreadySavedItems.put(item, null);
		
		// Cancellation is checked once per item. The InterruptedException is caught in saveMap,
		// which rolls back again and returns without rethrowing, so the caller sees a normal
		// return.
		monitor.worked(1);
		if(monitor.isCanceled()){
			try {
				daoController.getConnection().rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally {
				closeStatements(new Statement[] { stmt});
			}
			throw new InterruptedException("Save Operation Cancelled");
		}
		
		try {
			if (!isNewMap() && item.getId() != null
					&& !daoController.isForcedSave()) {
				stmt = daoController
						.getConnection()
						.prepareStatement(
								"update mapitem set parent=?, mapid=?, objecttype=?, dirty=?, zorder=? where id=?");
			} else {
				// new map, new item or forced save: insert the item
				stmt = daoController
						.getConnection()
						.prepareStatement(
								"insert into mapitem (parent, mapid, objecttype, dirty, zorder, id) values (?,?,?,?,?,?)");
			}
			ObjectType type = ContextFactory.getContext(daoController.getDsName(),contextName)
					.getType(item.getObjectType());
			String typeID = type.getId();
			if (item.getParent() != null) {
				stmt.setString(1, ((MapItem) item.getParent()).getId());
			} else {
				stmt.setNull(1, java.sql.Types.VARCHAR);
			}
			stmt.setString(2, mapId);
			stmt.setString(3, type.getId());
			// Every row written in this pass is marked dirty so that the cleanup in saveMap can
			// tell it apart from rows that were not touched and must be removed.
			stmt.setBoolean(4, true);
			stmt.setInt(5, item.getChildPosition());
			// A new map always gets fresh item IDs, even for items that carry one, so rows
			// inserted for this map never reuse IDs taken from another map.
			if ((item.getId()) == null || isNewMap()) {
				UUID uuid = UUIDGenerator.getInstance()
						.generateTimeBasedUUID(
								UUIDGenerator.getInstance().getDummyAddress());
				item.setId(uuid.toString());
			}
			stmt.setString(6, item.getId());
			stmt.execute();
			stmt.close();
			stmt = null;

			// The shared attribute statements collect one batch per item; clearing here drops
			// anything left over from an earlier item whose batch was not run.
			if (daoController.supportsBatch()) {
				insertStmt.clearBatch();
				updateStmt.clearBatch();
			}

			Iterator attributes = item.getAttributeNames().iterator();
			while (attributes.hasNext()) {
				String attributeName = (String) attributes.next();
				MapItemAttribute attribute = item
						.getAttribute(attributeName);

				// Runtime list entries are only saved as items, with no attribute rows, while
				// reference lists also get one attribute row per entry that points to the saved
				// item.
				if (Property.RUNTIME_LIST.equals(attribute.getType())) {
					List attributeValue = (List) attribute.getValue();
					if (attributeValue == null) {
						attributeValue = new ArrayList();
						// The empty list is stored back into the attribute, so after a save this
						// property is never null.
						attribute.setValue(attributeValue);
					}
					for (int i = 0; i < attributeValue.size(); i++) {
						MapItem listItem = (MapItem) attributeValue.get(i);
						saveMapItem(listItem, mapId, contextName, insertStmt,
								updateStmt, alreadySavedItems, monitor);
					}
				} else if (Property.REFERENCES_LIST
						.equals(attribute.getType())) {
					List attributeValue = (List) (attribute.getValue());
					if (attributeValue == null) {
						attributeValue = new ArrayList();
					}
					for (int i = 0; i < attributeValue.size(); i++) {
						MapItem listItem = (MapItem) attributeValue.get(i);
						saveMapItem(listItem, mapId, contextName, insertStmt,
								updateStmt, alreadySavedItems, monitor);
						// One attribute row is written for each list entry under the same property
						// name, so a list of three references gives three mapitemattribute rows.
						MapItemAttribute tmpAttribute = new MapItemAttribute(daoController.getDsName(),attribute
								.getName(), (Object) listItem.getMapItem());
						tmpAttribute.setItem(attribute.getItem());
						saveMapItemAttribute(tmpAttribute, item, typeID,
								insertStmt, updateStmt);
						if (daoController.supportsBatch()) {
							insertStmt.executeBatch();
							updateStmt.executeBatch();
						}
					}
				} else if (Property.OFFSETS_LIST.equals(attribute.getType())) {
					Map attributeValue = (Map) attribute.getValue();
					if (attributeValue == null) {
						attributeValue = new HashMap();
					}
					Iterator entries = attributeValue.entrySet().iterator();
					while (entries.hasNext()) {
						Map.Entry entry = (Map.Entry) entries.next();
						MapItem listItem = (MapItem) entry.getKey();
						saveMapItem(listItem, mapId, contextName, insertStmt,
								updateStmt, alreadySavedItems, monitor);
						MapItemAttribute tmpAttribute = new MapItemAttribute(daoController.getDsName(),attribute
								.getName(), entry);
						tmpAttribute.setItem(attribute.getItem());
						saveMapItemAttribute(tmpAttribute, item, typeID,
								insertStmt, updateStmt);
						if (daoController.supportsBatch()) {
							insertStmt.executeBatch();
							updateStmt.executeBatch();
						}
					}
				} else if(Property.isCollection(attribute.getType())){
					//if we have a collection
					
					CollectionProperty attributeValue = (CollectionProperty)attribute.getValue();							
					Map children = attributeValue == null?new HashMap():attributeValue.getChildren();
					java.util.Iterator cIt = children.keySet().iterator();
					while(cIt.hasNext()){
						Object listItem = children.get(cIt.next());
						MapItemAttribute tmpAttribute = new MapItemAttribute(daoController.getDsName(),attribute
								.getName(), listItem);
						tmpAttribute.setItem(attribute.getItem());
						saveMapItemAttribute(tmpAttribute, item, typeID,
								insertStmt, updateStmt);
					}
					
					
				} else {
					//if the default value is not the same as the current    -- this heuristic fails when the default and the current value are the same and the property then changes but this is ok
					Object defaultValue = type.getDefaultValue(attributeName);
					Object currentValue = item.getPropertyValue(attributeName);
					// Only values that differ from the type default are stored. Both null, or a
					// non-null default equal to the current value, skips the attribute, so on an
					// existing map the old row is removed by the sweep.
					if(!(defaultValue==null && currentValue==null) && !(defaultValue!=null && defaultValue.equals(currentValue))){
						// A value that is another map item must have an ID before it can be stored
						// as itemreference, so it is saved first.
						if(currentValue instanceof AbstractMapItem){
							saveMapItem((MapItem)((AbstractMapItem)currentValue).getProxy(), mapId, contextName,
						insertStmt, updateStmt, alreadySavedItems, monitor);
						}
						saveMapItemAttribute(attribute, item, typeID,
								insertStmt, updateStmt);
					}
				}
				// Each attribute's batch is run right after it is built so the rows for nested
				// items saved during the loop go out in order.
				if (daoController.supportsBatch()) {
					insertStmt.executeBatch();
					updateStmt.executeBatch();
				}
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on item save : "
					+ e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		// Children are saved last, after their parent row exists, because each child row refers to
		// this item's ID.
		for (int i = 0; i < item.getChildrenCount(); i++) {
			MapItem child = item.getChild(i);
			saveMapItem(child, mapId, contextName, insertStmt, updateStmt,
					alreadySavedItems, monitor);
		}

	}

	/**
	 * Saves a Map Item property to database
	 * 
	 * {It will save the value of the MapItem according to the type of property}
	 * @param attribute  the attribute name of the MapItem 
	 * @param item
	 * @param typeID 
	 * @param insertStmt
	 * @param updateStmt
	 * @throws DAOException
	 */
	private void saveMapItemAttribute(MapItemAttribute attribute,
			MapItem item, String typeID, PreparedStatement insertStmt,
			PreparedStatement updateStmt) throws DAOException {

		PreparedStatement stmt = null;
		boolean isReference = false;
		boolean isImage = false;
		boolean isOffset = false;
		Map.Entry linkOffset = null;
		String itemReference = null;
		String searcheableValue = null;
		Object value;
		// Reference-list and collection entries carry their own value in the temporary attribute;
		// other properties are read live from the item.
		if (Property.REFERENCES_LIST.equals(attribute.getType())||Property.isCollection(attribute.getType())) {
			
			value = attribute.getValue();
		}
		else if (Property.OFFSETS_LIST.equals(attribute.getType())) {
			linkOffset = (Map.Entry) attribute.getValue();
			value = linkOffset.getKey();
			isOffset = true;
		} else {
			value = item.getMapItem().getPropertyValue(attribute.getName());
			if (Property.IMAGE.equals(attribute.getType()))
				isImage = true;

		}
		// References to other items are stored as their ID in itemreference with a null value
		// column; everything else is turned into a string by the mapper.
		if (value instanceof AbstractMapItem) {
			isReference = true;
			itemReference = ((MapItem) ((AbstractMapItem) value).getProxy())
					.getId();
		} else {
			PropertyDefaultValueMapper mapper = new PropertyDefaultValueMapper();
			// Styled text uses its own toString for the searchable column, while the value column
			// always gets the mapper's string.
			if( value instanceof TextProperty)
				searcheableValue = value.toString();
			else
				searcheableValue = mapper.toString(value);
			value = mapper.toString(value);
		}

		try {
			// Follows the same insert-or-update rule as the item rows in saveMapItem, and uses the
			// statements shared for the whole save.
			if (!isNewMap() && attribute.getId() != null
					&& !daoController.isForcedSave())
				stmt = updateStmt;
			else 
				stmt = insertStmt;
			
			stmt.setString(1, attribute.getItem().getId());
			
			// store old property names under their new names
			String propertyName;
			// Properties known under an old name are always written under the new name, so reads
			// only ever see current names.
			if(ContextFactory.old2new.containsKey(attribute.getName()))
				propertyName = ContextFactory.old2new.get(attribute.getName());
			else propertyName = attribute.getName();
			stmt.setString(2, propertyName);
			if (isOffset)
				stmt.setObject(3, linkOffset.getValue());
			else if (!isReference && !isImage && value != null)
				stmt.setObject(3, value);
			else
				stmt.setNull(3, java.sql.Types.VARCHAR);
			stmt.setString(4, typeID);
			stmt.setBoolean(5, true);
			// An empty searchable string is stored as null.
			stmt.setString(6, "".equals(searcheableValue) ? null
					: searcheableValue);
			if (isReference)
				stmt.setString(7, itemReference);
			else
				stmt.setNull(7, java.sql.Types.VARCHAR);
			// For image properties the value goes into imagereference and the value column stays
			// null.
			if (isImage)
				stmt.setObject(8, value);
			else
				stmt.setNull(8, java.sql.Types.INTEGER);

			if ((attribute.getId()) == null || isNewMap()) {
				UUID uuid = UUIDGenerator.getInstance()
						.generateTimeBasedUUID(
								UUIDGenerator.getInstance().getDummyAddress());
				attribute.setId(uuid.toString());
			}
			stmt.setString(9, attribute.getId());

			// In batch mode the row is only queued; the caller in saveMapItem runs executeBatch.
			if (daoController.supportsBatch())
				stmt.addBatch();
			else
				stmt.execute();			
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on attribute save : "
					+ e.getMessage(), e);
		}

	}

	// Unused as is
	private MapEntity loadMapEntity(String name, Integer folderID)
			throws DAOException {
		MapEntity map = null;
		PreparedStatement stmt = null;
		try {
			stmt = daoController
					.getConnection()
					.prepareStatement(
							"select id, contextname from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folderID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				map = new MapEntity((String) rs.getString("id"), daoController.getDsName(), name, folderID, (String) rs.getString("contextname"));
			} else {
				throw new DAOException("Map " + name + " in folder " + folderID
						+ " not found");
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on map reading : "
					+ e.getMessage(), e);
		} finally {
			closeStatements(new Statement[] { stmt });
		}
		return map;
	}

	private String getFoldersWhere(List folders) {
		if (folders.size() > 0) {
			StringBuffer tmp = new StringBuffer(" in (");
			for (int i = 0; i < folders.size(); i++) {
				if (i != 0) {
					tmp.append(",");
				}
				// Folder IDs are joined into the SQL text, for example [3, 7] gives " in (3,7)".
				tmp.append(folders.get(i));
			}
			tmp.append(")");
			return tmp.toString();
		} else {
			// An empty folder list matches every map that has a folder.
			return "is not null";
		}
	}

}
