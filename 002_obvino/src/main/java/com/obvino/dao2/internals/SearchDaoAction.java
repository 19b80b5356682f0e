/*
 * Runs one SQL search over map item attribute values, or over object-type default values for unset
 * properties, and groups the rows into nested maps. The outer keys are folders, nested along the
 * parent chain below the start folder; inside sit maps keyed by map entity, and inside those, item
 * IDs mapped to MapItems. search builds the WHERE fragments first, and two of those builders leave
 * their results in the folders and searchValue fields. fillPlaceHolders then reads those fields,
 * so the fragment builders must run before binding and must add placeholders in the same order the
 * binder fills them. Because this state lives on the instance, each search overwrites the previous
 * one's.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.GenericDAO;
import com.obvino.dao2.ISearchCriteria;
import com.obvino.dao2.SimpleSearchCriteria;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.Property;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchDaoAction extends AbstractDAOAction {

	private List folders = null;

	String searchValue = null;

	public SearchDaoAction(DAO dao){
		super(dao);
	}

	public Map search(ISearchCriteria criteria)	throws DAOException {
		Map rc = new HashMap();
		// Criteria of any other kind produce an empty result map.
		if (criteria instanceof SimpleSearchCriteria){
			SimpleSearchCriteria ss = (SimpleSearchCriteria)criteria;
			// The start folder is the root entry; getFolder stops its walk up the parent chain
			// when it reaches a folder already present here.
			rc.put(FolderFactory.getFolder(daoController.getDsName(), ss.getStartFolder()), new HashMap());

			// first start with folders
			String foldersWhere = getFoldersWhere(ss);
			
			// This must be set before getSearchValueWhere, which reads it and may rewrite it
			// (lowercased and/or wrapped in %) for binding.
			searchValue = (String) ss.getValue();
			// now search criteria
			String searchValueWhere = getSearchValueWhere(ss);

			String typeWhere = getTypeWhere(ss);

			String contextWhere = getContextWhere(ss);

			String propertyWhere = getPropertyWhere(ss);

			String searchSQL = generateSearchSQL(ss, foldersWhere, searchValueWhere, typeWhere, contextWhere, propertyWhere);
			long startTime = System.currentTimeMillis();

			PreparedStatement stmt = null;
			try{
				stmt = daoController.getConnection().prepareStatement(searchSQL);
				// Binding order: 1 is the searchable flag, 2 the search value, then one slot per
				// folder, then context, property and type when present. This matches the order the
				// fragments are concatenated in generateSearchSQL.
				fillPlaceHolders(ss, folders, searchValue, stmt);
				ResultSet rs = stmt.executeQuery();
				while (rs.next()){
					String itemID = rs.getString("itemid");
					String propertyName = rs.getString("property");
					MapItem mapItem = new MapItem(
							itemID, 
							rs.getString("objecttype")
					);
					// The property's domain selects the conversion of the stored string; no
					// nomenclature is passed, so simple collections get a plain text descriptor.
					Property property = ContextFactory.getProperty(daoController.getDsName(), propertyName);
					Object value = new PropertyDefaultValueMapper().fromString(
							rs.getString("value"),
							property.getDomain(),
							daoController.getDsName(), null
					);
					MapItemAttribute attribute = new MapItemAttribute(daoController.getDsName(), propertyName, value);
					mapItem.setAttribute(attribute);
					mapItem.setContext(ContextFactory.getContext(daoController.getDsName(), rs.getString("contextname")));
					
					MapEntity mapEntity = new MapEntity(
							rs.getString("mapid"),
							daoController.getDsName(),
							rs.getString("mapname"),
							new Integer(rs.getInt("folder")),
							rs.getString("contextname")
					);
					Map map = getMap(rc, mapEntity);
					// A new MapItem carrying only this row's attribute is stored under its ID, so
					// a later row for the same item replaces the earlier one in this map.
					map.put(itemID, mapItem);
				}
				System.out.println("Search is done in " + (System.currentTimeMillis() - startTime) + " ms");
			}catch (Exception e){
				e.printStackTrace();
				// Any failure, including SQL and conversion errors, is rethrown as DAOException;
				// the statement is still closed in the finally block.
				throw new DAOException("Unexpected error on search : " + e.getMessage(), e);
			}finally{
				closeStatements(new Statement[]{stmt});
			}
		}
		return rc;
	}

	private String getPropertyWhere(SimpleSearchCriteria ss) {
		String propertyWhere = "";
		if (ss.getPropertyName() != null){
			propertyWhere = " and m1.property=? ";
		}
		return propertyWhere;
	}

	
	private String getContextWhere(SimpleSearchCriteria ss) {
		String contextWhere = "";
		if (ss.getContext() != null){
			contextWhere = " and m2.contextname=? ";
		}
		return contextWhere;
	}

	private String getTypeWhere(SimpleSearchCriteria ss) {
		String typeWhere = "";
		if (ss.getTypeName() != null){
			typeWhere = " and m0.objecttype=?";
		}
		return typeWhere;
	}

	/**
	 * Each WHERE fragment adds exactly one placeholder for the value, one per folder, and one for
	 * each non-null context, property or type. For two folders with a context and no property or
	 * type, that gives slots 1..5: flag, value, folder, folder, context.
	 */
	private void fillPlaceHolders(SimpleSearchCriteria ss,
			List folders, String searchValue,
			PreparedStatement stmt) throws SQLException {
		stmt.setBoolean(1, true);
		if (searchValue != null && !"".equals(searchValue)){
			stmt.setObject(2, searchValue);
		}else{
			// An empty search value binds NULL; since in SQL a comparison with NULL is never
			// true, the fragment also tests "m1.searcheablevalue is null".
			stmt.setNull(2, Types.VARCHAR);
		}
		for (int i = 0; i < folders.size(); i++){
			stmt.setObject(3 + i, folders.get(i));
		}
		int offset = 3 + folders.size();
		if (ss.getContext() != null){
			stmt.setString(offset, ss.getContext());
			offset++;
		}
		if (ss.getPropertyName() != null){
			stmt.setString(offset, ss.getPropertyName());
			offset++;
		}
		if (ss.getTypeName() != null){
			stmt.setString(offset, ss.getTypeName());	
		}
	}

	private String generateSearchSQL(SimpleSearchCriteria ss, String foldersWhere, String searchValueWhere, String typeWhere, String contextWhere, String propertyWhere) {
		String searchSQL;
		// option 0x40: search the object type default values of properties not set on the item
		if ((ss.getSearchOptions() & 0x40) != 0){
			searchSQL =
				"select m0.id itemid, " +
				"m0.mapid mapid, " +
				"o1.name objecttype, " +
				"-1 attributeid, " +
				"m1.property property, " +
				"m1.defaultvalue value," +
				"m2.name mapname, " +
				"m2.folder folder, " +
				"m2.contextname contextname " +
				"from mapitem m0, property2objecttype m1, map m2, objecttype o1, property p1 " +
				"where o1.id=m0.objecttype " +
				"and o1.id=m1.objecttype and m0.mapid=m2.id " +
				"and not exists (select id from mapitemattribute m3 where m3.itemid=m0.id and m3.property=m1.property) " +
				"and p1.name=m1.property " +
				"and p1.searcheable=? "+
				searchValueWhere +
				foldersWhere	+
				contextWhere +
				propertyWhere + 
				typeWhere
			;
			// The shared value fragments name m1.value and m1.searcheablevalue, which this table
			// lacks, so both are rewritten to m1.defaultvalue. The select's own m1.defaultvalue is
			// unaffected because it does not contain either pattern.
			searchSQL = searchSQL.replaceAll("m1.value", "m1.defaultvalue"); 
			searchSQL = searchSQL.replaceAll("m1.searcheablevalue", "m1.defaultvalue"); 
		}else{
			searchSQL =
				"select m0.id itemid, " +
				"m0.mapid mapid, " +
				"o1.name objecttype, " +
				"m1.id attributeid, " +
				"m1.property property, " +
				"m1.value value," +
				"m2.name mapname, " +
				"m2.folder folder, " +
				"m2.contextname contextname " +
				"from mapitem m0, mapitemattribute m1, map m2, objecttype o1, property p1 " +
				" where o1.id=m0.objecttype " +
				"and m0.id=m1.itemid " +
				"and m0.mapid=m2.id " +
				"and p1.name=m1.property " +
				"and p1.searcheable=? "+
				searchValueWhere +
				foldersWhere	+
				contextWhere +
				propertyWhere + 
				typeWhere
			;
		}
		System.out.println(searchSQL);
		return searchSQL;
	}

	private String getSearchValueWhere(SimpleSearchCriteria ss) {
		String searchValueWhere = "";
		if (searchValue == null || "".equals(searchValue)){
			// One placeholder is kept even here so the binding positions stay fixed.
			searchValueWhere = " and (m1.searcheablevalue is null or m1.searcheablevalue = ?) "; //i.e. we search for null
		}else{
			// option 0x20: compare case sensitively, otherwise both sides are lowercased
			if ((ss.getSearchOptions() & 0x20) != 0){
				searchValueWhere = " and m1.searcheablevalue ";
			}else{
				searchValueWhere = " and " + ((GenericDAO)daoController).getFunction("LOWERCASE", "m1.searcheablevalue") + " ";
				searchValue = searchValue.toLowerCase();
			}
			// option 0x10: exact match, option 8: substring match
			if ((ss.getSearchOptions() & 0x10) != 0){
				searchValueWhere += "=? ";
			}else if ((ss.getSearchOptions() & 8) != 0){
				searchValueWhere += " like ? ";
				searchValue = "%" + searchValue + "%";
			}else{
				// With neither match option set, the fragment is rebuilt to compare m1.value
				// instead of m1.searcheablevalue. For example, "Foo" with options 0 becomes a
				// lowercase-function comparison of m1.value like ?, bound to "%foo%".
				if ((ss.getSearchOptions() & 0x20) != 0){
					searchValueWhere = " and m1.value like ? ";
				}else{
					searchValueWhere = " and " + ((GenericDAO)daoController).getFunction("LOWERCASE", "m1.value") + " like ? ";
				}
				searchValue = "%" + searchValue + "%";
			}
		}
		return searchValueWhere;
	}

	private String getFoldersWhere(SimpleSearchCriteria ss)	throws DAOException {
		String foldersWhere = "";
		// unless option 2 is set, the start folder and all of its subfolders are searched
		if ((ss.getSearchOptions() & 2) == 0){
			// A start folder 5 with children 6 and 7 gives folders [5,6,7] and "and m2.folder in
			// (?,?,?)".
			folders = getAllFolderChildren(ss.getStartFolder());
			foldersWhere = "and m2.folder in (";
			for (int i = 0; i < folders.size(); i++){
				if (i != 0){
					foldersWhere = foldersWhere +",";
				}
				foldersWhere = foldersWhere +"?";
			}
			foldersWhere = foldersWhere + ")";
			return foldersWhere;
		}else{
			folders = new ArrayList();
			folders.add(ss.getStartFolder());
			foldersWhere = "and m2.folder = ?";
		}
		return foldersWhere;
	}

	/**
	 * Depth-first preorder: the folder itself comes first, then each child's whole subtree, using
	 * only the keys of the children map.
	 */
	private List getAllFolderChildren(Integer folder) throws DAOException {
		List rc = new ArrayList();
		rc.add(folder);
		// recursively
		Iterator children = daoController.getFolderChildren(folder).keySet().iterator();
		while (children.hasNext()){
			rc.addAll(getAllFolderChildren((Integer)children.next()));
		}
		return rc;
	}

	/**
	 * Returns the item map for one map entity inside its folder's map, creating it the first time
	 * that entity is seen.
	 */
	private Map getMap(Map searchResult, MapEntity mapEntity) throws DAOException {
		Map folderMap = getFolder(searchResult, mapEntity.getFolder());
		Map rc = (Map)folderMap.get(mapEntity);
		if (rc == null){
			rc = new HashMap();
			folderMap.put(mapEntity, rc);
		}
		return rc;
	}

	/**
	 * Walks up the parent chain until it finds a folder already present, then creates empty maps
	 * on the way back down. This relies on every result folder lying under the start folder, which
	 * the folder filter ensures.
	 */
	private Map getFolder(Map searchResult, Integer folderID) throws DAOException {
		Folder folder = FolderFactory.getFolder(daoController.getDsName(), folderID);
		Map rc;
		if ( searchResult.containsKey(folder)){
			rc = (Map)searchResult.get(folder);
		}else{
			Map parentMap = getFolder(searchResult, folder.getParent());
			rc = (Map)parentMap.get(folder);
			if (rc == null){
				rc = new HashMap();
				parentMap.put(folder, rc);
			}
		}
		return rc;
	}

}
