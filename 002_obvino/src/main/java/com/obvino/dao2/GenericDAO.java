/*
 * Abstract JDBC data-access base that most storage operations go through: it creates its
 * DataSource from DataSourceInfo on demand and keeps one shared Connection for every statement it
 * runs. init() builds the helper action objects and the value mapper, each action receiving this
 * DAO, and must run before the many methods that forward to them. Map loading is done here
 * directly: loadMap reads the map row, creates item proxies with default values, groups attribute
 * rows by item, fills properties recursively so references resolve, links children to parents and
 * checks that exactly one root remains. Nomenclatures are kept as a row in nomenclature, a data
 * table named ndata_ plus a generated postfix, and field metadata in nomenclatureattrs; subclasses
 * supply the column DDL through getFieldSQL. Statements are closed in finally blocks, close
 * failures are only printed, and SQLExceptions are wrapped in DAOException.
 */
package com.obvino.dao2;

import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.dao2.internals.ContextDaoAction;
import com.obvino.dao2.internals.ContextModificationDaoAction;
import com.obvino.dao2.internals.FilesDaoAction;
import com.obvino.dao2.internals.FolderDaoAction;
import com.obvino.dao2.internals.HrefAction;
import com.obvino.dao2.internals.ImagesDaoAction;
import com.obvino.dao2.internals.MapDaoAction;
import com.obvino.dao2.internals.PropertyDaoAction;
import com.obvino.dao2.internals.PropertyDefaultValueMapper;
import com.obvino.dao2.internals.SearchDaoAction;
import com.obvino.dao2.internals.VersionManagerAction;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.osgi.framework.Version;

/**
 * Subclasses must implement getFieldSQL and may override the dialect hooks supportsBatch,
 * supportsHints, getFunction, getVersion, getMaxPieceSize and convertNativeError.
 */
public abstract class GenericDAO implements DAO {
	/**
	 * Opened by the first getConnection call and reused by every statement in this class; closeDB
	 * closes it but does not clear the field.
	 */
	protected Connection connection;

	protected boolean forcedSave = false;

	/**
	 * Either injected with setDs or created from dsi the first time getDs runs.
	 */
	protected DataSource ds;

	/**
	 * Set by setDataSourceInfo, which also copies the info's name into dsName.
	 */
	protected DataSourceInfo dsi;

	/**
	 * Passed to ContextFactory, FolderFactory, MapItemAttribute and the value mapper so they
	 * resolve against this data source.
	 */
	protected String dsName;

	/**
	 * This and the action fields below are created in init, each holding this DAO; the public
	 * methods forward to them, so calling one before init throws NullPointerException.
	 */
	protected ImagesDaoAction imagesDaoAction;

	protected FilesDaoAction filesDaoAction;

	protected SearchDaoAction searchDaoAction;

	protected FolderDaoAction folderDaoAction;

	protected ContextDaoAction contextDaoAction;

	protected PropertyDaoAction propertyDaoAction;

	protected MapDaoAction mapDaoAction;

	protected ContextModificationDaoAction contextModificationDaoAction;

	protected VersionManagerAction versionAction;

	protected HrefAction hrefAction;

	/**
	 * Must run before any forwarding method and before fillProperties, which uses the mapper field
	 * created at the end.
	 */
	protected void init() {

		imagesDaoAction = new ImagesDaoAction(this);
		filesDaoAction = new FilesDaoAction(this);
		searchDaoAction = new SearchDaoAction(this);
		folderDaoAction = new FolderDaoAction(this);
		contextDaoAction = new ContextDaoAction(this);
		propertyDaoAction = new PropertyDaoAction(this);
		mapDaoAction = new MapDaoAction(this);
		contextModificationDaoAction = new ContextModificationDaoAction(this);
		this.versionAction = new VersionManagerAction(this);
		this.hrefAction = new HrefAction(this);
		mapper = new PropertyDefaultValueMapper();
	}

	/**
	 * Returns null when getDs yields no data source. Otherwise the first call opens a connection
	 * and every later call returns that same object. getDs is called for its side effect of
	 * creating ds, which is then read directly.
	 */
	public Connection getConnection() throws SQLException {
		if (connection == null && getDs() != null) {
			connection = ds.getConnection();
		}
		return connection;

	}

	/**
	 * Treats the schema as present when the driver metadata lists a table named CONTEXT. With no
	 * connection it returns false instead of throwing.
	 */
	public boolean isDBCreated() throws DAOException {
		boolean rc = false;
		try {
			if (getConnection() == null) {
				return rc;
			}
			DatabaseMetaData meta = getConnection().getMetaData();
			ResultSet rs = meta.getTables(null, null, "CONTEXT",
					new String[] { "TABLE" });
			if (rs.next()) {
				rc = true;
			}
			rs.close();

		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on metadata reading : " + e.getMessage(),
					e);
		}
		return rc;
	}

	public boolean supportsBatch() {
		return true;
	}

	/**
	 * getMapAttributes picks its SQL text by this flag; returning false drops the optimizer
	 * comment from that query.
	 */
	protected boolean supportsHints() {
		return true;
	}

	/**
	 * The base form applies no function at all: functionName is ignored and the column name comes
	 * back unchanged.
	 */
	public String getFunction(String functionName, String columnName) {
		return columnName;
	}

	public void setForcedSave(boolean forcedSave) {
		this.forcedSave = forcedSave;
	}

	public boolean isForcedSave() {
		return forcedSave;
	}

	public void setDataSourceInfo(DataSourceInfo dsInfo) {
		// The assert only runs with assertions enabled; without them a null argument fails on
		// getDsName. Replacing the info does not reset a ds or connection already created.
		assert (dsInfo != null);
		this.dsi = dsInfo;
		this.dsName = dsi.getDsName();
	}

	public String getDsName() {
		return dsName;
	}

	public DataSource getDs() {
		if (ds == null && getDataSourceInfo() != null) {
			ds = getDataSourceInfo().createDataSource();
		}
		return ds;
	}

	public void setDs(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * Closes only a connection that is still open; any failure, including one from isClosed, is
	 * wrapped in DAOException.
	 */
	public void closeDB() throws DAOException {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (Exception e) {
			throw new DAOException("Unexpected error while closingDB: "
					+ e.getMessage(), e);
		}
	}

	public DataSourceInfo getDataSourceInfo() {
		return dsi;
	}

	/**
	 * Context operations forward to contextDaoAction unchanged.
	 */
	public Context loadContext(String name) throws DAOException {
		return contextDaoAction.loadContext(name);
	}

	public boolean isContextValid(Context context) throws DAOException {
		return contextDaoAction.isContextValid(context);
	}

	public void saveContext(Context context) throws DAOException {
		contextDaoAction.saveContext(context);

	}

	public Map<String, String> listContexts() throws DAOException {
		return contextDaoAction.listContexts();
	}

	public Map loadProperties() throws DAOException {
		return propertyDaoAction.loadProperties();
	}

	public void saveProperties(Map properties) throws DAOException {
		propertyDaoAction.saveProperties(properties);
	}

	public void renameProperty(Property property, String newName)
			throws DAOException {
		propertyDaoAction.renameProperty(property, newName);

	}

	public Folder loadFolder(Integer id, String fullPath) throws DAOException {
		return folderDaoAction.loadFolder(id, fullPath);
	}

	/**
	 * The public form always passes false to the private overload, so it never asks for hidden
	 * children.
	 */
	public Map getFolderChildren(Integer id) throws DAOException {
		return this.getFolderChildren(id, false);
	}

	private Map getFolderChildren(Integer id, boolean hidden)
			throws DAOException {
		return folderDaoAction.getFolderChildren(id, hidden);

	}

	public Map getFolderMaps(Integer id) throws DAOException {
		return folderDaoAction.getFolderMaps(id);
	}

	public Map getFolderMaps(Integer id, String fromAddition,
			String whereAddition) throws DAOException {
		return folderDaoAction.getFolderMaps(id, fromAddition, whereAddition);
	}

	public Version getVersion() throws DAOException {
		// OSGi Version.emptyVersion is 0.0.0; subclasses override this to report a real version.
		return Version.emptyVersion;
	}

	/**
	 * Runs the same item query as getMapItems for one map id, ordered by parent, zorder and id.
	 */
	private ResultSet loadDBMapItems(String MapId) throws DAOException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = getConnection()
					.prepareStatement(
							"select m1.id id, m1.parent parent, o1.name objecttype from mapitem m1, objecttype o1 where m1.mapid=? and m1.objecttype=o1.id order by parent, zorder, id");
			stmt.setString(1, MapId);
			rs = stmt.executeQuery();
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map items reading : " + e.getMessage(),
					e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return rs;
	}

	/**
	 * Keeps one MapItemProxyFactory per object type name in the caller's factories map. For
	 * example, three rows of type T create the factory once and call getNewObject three times.
	 */
	private MapItem CreateMapItemObject(String objectType, Map factories,
			Context context) {
		MapItem mapItem = null;

		MapItemProxyFactory factory = (MapItemProxyFactory) factories
				.get(objectType);
		if (factory == null) {
			factory = new MapItemProxyFactory(context, objectType);
			factories.put(objectType, factory);
		}
		mapItem = (MapItem) factory.getNewObject();

		return mapItem;

	}

	/**
	 * Gives the item one MapItemAttribute for each property its ObjectType declares, holding that
	 * type's default value. This way properties with no stored row still carry a value and an
	 * attribute under their name.
	 */
	private void SetDefaultProperties(MapItem mapItem, Context context)
			throws DAOException {
		ObjectType type = context.getType(mapItem.getObjectType());
		Iterator iI = type.getPropertyNames().iterator();
		while (iI.hasNext()) {
			String propertyName = (String) iI.next();
			Object defaultValue = type.getDefaultValue(propertyName);
			MapItemAttribute defaultAttribute = new MapItemAttribute(dsName,
					propertyName, defaultValue);
			mapItem.setAttribute(defaultAttribute);
		}
	}

	/**
	 * Fills three caller-owned collections while reading rows. id2item maps id to item, and
	 * orderedItems keeps ids in query order (parent, zorder, id). item2parent holds each item that
	 * has a parent id, plus the com.obvino.Map root under a null value. No parent links are made
	 * here; loadMap does that later through setMapItemParent.
	 */
	public List getMapItems(String MapId, Context context, Map id2item,
			Map item2parent, List orderedItems) throws DAOException {
		List mapItems = new ArrayList();
		ResultSet rs = null;
		Map factories = new HashMap();
		PreparedStatement stmt = null;

		try {
			stmt = getConnection()
					.prepareStatement(
							"select m1.id id, m1.parent parent, o1.name objecttype from mapitem m1, objecttype o1 where m1.mapid=? and m1.objecttype=o1.id order by parent, zorder, id");
			stmt.setString(1, MapId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String parentId = rs.getString("parent");
				if (rs.wasNull()) {
					parentId = null;
				}
				String objectType = rs.getString("objecttype");
				MapItem mapItem = CreateMapItemObject(objectType, factories,
						context);

				mapItem.setId(rs.getString("id"));
				SetDefaultProperties(mapItem, context);
				// A parentless item is kept only when it is the com.obvino.Map root, so that after
				// linking removes all children it is the one entry left. For example, rows (1,
				// null, com.obvino.Map) and (2, 1, X) put both items in; linking removes 2 and
				// leaves 1.
				if ((parentId != null)
						|| (mapItem.getObjectType()
								.equals("com.obvino.Map"))) {
					item2parent.put(mapItem, parentId);

				}
				id2item.put(mapItem.getId(), mapItem);
				orderedItems.add(mapItem.getId());
				mapItems.add(mapItem);

			}

			return mapItems;
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map items reading : " + e.getMessage(),
					e);
		} catch (DAOException e) {
			throw new DAOException(
					"Unexpected error on map items reading : " + e.getMessage(),
					e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Resolves the named context through ContextFactory for this data source, then delegates to
	 * the overload taking a Context.
	 */
	public List getMapItems(String MapId, String ContextName, Map id2item,
			Map item2parent, List orderedItems) throws DAOException {
		try {
			Context context = ContextFactory.getContext(dsName, ContextName);
			return getMapItems(MapId, context, id2item, item2parent,
					orderedItems);

		} catch (DAOException e) {
			throw new DAOException(
					"Unexpected error on map items reading : " + e.getMessage(),
					e);
		}
	}

	/**
	 * Unlike the overloads above, this one owns its working maps, skips default properties and
	 * links children itself, returning a flat list with one item per row. fromAddition is spliced
	 * into the FROM list right after the objecttype table and whereAddition after the built-in
	 * conditions, so both must be valid SQL in those positions.
	 */
	public List getMapItems(String mapName, Integer mapFolder,
			String mapContext, String fromAddition, String whereAddition)
			throws DAOException {
		List mapItems = new ArrayList();
		PreparedStatement stmt = null;

		try {
			// Null additions become empty strings so the concatenation adds nothing.
			fromAddition = fromAddition == null ? "" : fromAddition;
			whereAddition = whereAddition == null ? "" : whereAddition;
			String sql = "select i.id id, i.parent parent, o.name objecttype from map m1, mapitem i, objecttype o "
					+ fromAddition
					+ " where m1.name=? and m1.folder=? and m1.id=i.mapid and o.id=i.objecttype "
					+ whereAddition + " order by i.parent, i.zorder, i.id";
			stmt = getConnection().prepareStatement(sql);
			stmt.setString(1, mapName);
			// A null mapFolder throws NullPointerException here, after the statement is prepared
			// but before the query runs.
			stmt.setInt(2, mapFolder.intValue());
			ResultSet rs = stmt.executeQuery();
			Context context = ContextFactory.getContext(dsName, mapContext);

			List orderedItems = new ArrayList();
			Map id2item = new HashMap();
			Map item2parent = new HashMap();
			Map factories = new HashMap();

			while (rs.next()) {
				String parentId = rs.getString("parent");
				if (rs.wasNull()) {
					parentId = null;
				}
				String objectType = rs.getString("objecttype");
				MapItemProxyFactory factory = (MapItemProxyFactory) factories
						.get(objectType);
				if (factory == null) {
					factory = new MapItemProxyFactory(context, objectType);
					factories.put(objectType, factory);
				}
				MapItem item = (MapItem) factory.getNewObject();
				item.setId(rs.getString("id"));
				if ((parentId != null)
						|| (item.getObjectType()
								.equals("com.obvino.Map"))) {
					item2parent.put(item, parentId);

				}
				id2item.put(item.getId(), item);
				orderedItems.add(item.getId());
				mapItems.add(item);

			}
			// Walks items in query order and attaches each to its parent when the parent row is
			// also in the result. If the parent is absent, the item is not attached but is still
			// removed from item2parent, so only parentless map roots remain.
			Iterator items = orderedItems.iterator();
			while (items.hasNext()) {
				Object id = items.next();
				MapItem item = (MapItem) id2item.get(id);
				String parent = (String) item2parent.get(item);
				if (parent != null) {
					MapItem parentItem = (MapItem) id2item.get(parent);
					if (parentItem != null) {
						parentItem.addChild(item);
					}
					item2parent.remove(item);

				}
			}
			if ((item2parent.size() != 1)
					&& (fromAddition == null && whereAddition == null)) {
				throw new DAOException("Map is broken, no root element found");
			}
			return mapItems;
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map items reading : " + e.getMessage(),
					e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Same linking as the loop in getMapItems, but every parent id must be present in id2item.
	 * Removing map entries during the loop is fine because the iteration runs over the list, not
	 * the map.
	 */
	private void setMapItemParent(List orderedItems, Map id2item, Map item2parent) {
		Iterator items = orderedItems.iterator();
		while (items.hasNext()) {
			Object id = items.next();
			MapItem item = (MapItem) id2item.get(id);
			String parent = (String) item2parent.get(item);
			if (parent != null) {
				MapItem parentItem = (MapItem) id2item.get(parent);
				parentItem.addChild(item);
				item2parent.remove(item);

			}
		}

	}

	/**
	 * Groups the map's attribute rows by item id into lists of plain maps with keys itemid, type,
	 * itemreference, imagereference, value, name and id. The type is the property's domain from
	 * the property table. An item with no attribute rows gets no entry.
	 */
	public Map getMapAttributes(String MapId) throws DAOException {
		Map attributes = new HashMap();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql;
			if (supportsHints()) {
				sql = "select /*+ordered use_nl(m0 m1) use_nl(p0 m1)*/ m0.id id, m0.itemid itemid, m0.property name, m0.value value, m0.itemreference itemreference, m0.imagereference imagereference, p0.domain type from mapitem m1, mapitemattribute m0, property p0 where m1.id=m0.itemid and m0.property=p0.name and m1.mapid=? order by p0.domain";
			} else {
				sql = "select m0.id id, m0.itemid itemid, m0.property name, m0.value value, m0.itemreference itemreference, m0.imagereference imagereference, p0.domain type from mapitem m1, mapitemattribute m0, property p0 where m1.id=m0.itemid and m0.property=p0.name and m1.mapid=? order by p0.domain";
			}
			stmt = getConnection().prepareStatement(sql);
			stmt.setString(1, MapId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String itemId = rs.getString("itemid");
				List itemAttrs = (List) attributes.get(itemId);
				if (itemAttrs == null) {
					itemAttrs = new ArrayList();
					attributes.put(itemId, itemAttrs);
				}
				Map attribute = new HashMap();
				attribute.put("itemid", itemId);
				attribute.put("type", new Integer(rs.getInt("type")));
				attribute.put("itemreference", rs.getString("itemreference"));
				String imageReference = rs.getString("imagereference");

				attribute.put("imagereference", imageReference);
				attribute.put("value", rs.getString("value"));
				attribute.put("name", rs.getString("name"));
				attribute.put("id", rs.getString("id"));
				itemAttrs.add(attribute);
			}
			return attributes;
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map reading : " + e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

	}

	public List getMapItemAttributes(String mapItemId, String fromAddition,
			String whereAddition) throws DAOException {
		List attrs = new ArrayList();
		fromAddition = fromAddition == null ? "" : fromAddition;
		whereAddition = whereAddition == null ? "" : whereAddition;
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(
					"select a.id id from mapitemattribute a, mapitem i "
							+ fromAddition + " where i.id=a.itemid and i.id=? "
							+ whereAddition);
			stmt.setString(1, mapItemId);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				attrs.add(rs.getString("id"));
			}
			return attrs;
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map reading : " + e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

	}

	public List<Integer> getFolders(String fromAddition, String whereAddition)
			throws DAOException {

		return folderDaoAction.getFolders(fromAddition, whereAddition);
	}

	/**
	 * Returns the map's id and context name wrapped in MapEntity; no matching row raises
	 * DAOException, and if several rows match, the first one returned is used.
	 */
	private MapEntity loadMapEntity(String name, Integer folderID)
			throws DAOException {
		MapEntity map = null;
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(
					"select id, contextname from map where name=? and folder=?");
			stmt.setString(1, name);
			stmt.setInt(2, folderID.intValue());
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				map = (new MapEntity(rs.getString("id"), dsName, name,
						folderID, rs.getString("contextname")));

			} else {
				throw new DAOException("Map " + name + " in folder " + folderID
						+ " not found");
			}
		} catch (SQLException e) {
			throw new DAOException(
					"Unexpected error on map reading : " + e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return map;
	}

	/**
	 * Builds the whole editor model in a fixed order: map row, items with defaults, attribute
	 * rows, property filling, then parent linking and the root check. Filling must come after
	 * every item is in id2item because reference rows are resolved through it.
	 */
	public MapEntity loadMap(String name, Integer folder) throws DAOException {
		long starttime = System.currentTimeMillis();
		MapEntity map = null;
		PreparedStatement stmt = null;
		Map attributes = null;
		try {
			map = this.loadMapEntity(name, folder);
			Map id2item = new HashMap();
			Map item2parent = new HashMap();
			List orderedItems = new ArrayList();
			getMapItems(map.getId(), map.getContextName(), id2item, item2parent,
					orderedItems);
			attributes = getMapAttributes(map.getId());
			// fillProperties removes each row it applies, so rows already used through another
			// item's recursion are not applied again when this loop reaches their item.
			Iterator aI = attributes.keySet().iterator();
			while (aI.hasNext()) {
				String itemId = (String) aI.next();
				List properties = (List) attributes.get(itemId);
				MapItem item = (MapItem) id2item.get(itemId);
				fillProperties(item, properties, id2item, attributes);

			}
			setMapItemParent(orderedItems, id2item, item2parent);
			// Exactly one entry must survive linking: the root kept with a null parent. Zero
			// entries, or several (for example two com.obvino.Map rows), are reported as a broken
			// map.
			if (item2parent.size() != 1) {
				throw new DAOException("Map is broken, no root element found");
			}

			// The only remaining key is the root; its model object is cast to MapDiagram and given
			// the context and data source names.
			MapItem root = (MapItem) item2parent.keySet().iterator().next();
			MapDiagram diagram = (MapDiagram) root.getMapItem();
			diagram.setContextName(map.getContextName());
			diagram.setDsName(dsName);

			map.setRootItem(root);
			item2parent.clear();
			id2item.clear();

		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		// Prints the elapsed milliseconds to standard output.
		System.out.println("Map \"" + name + "\" loaded in "
				+ (System.currentTimeMillis() - starttime));
		return map;
	}

	/**
	 * Applies an item's attribute rows to its model object, walking the list from the end and
	 * removing each row. A value comes from one of three sources. If itemreference is set, it is
	 * the referenced item's model. If imagereference is set, it is the decoded image id. Otherwise
	 * it is the stored text, decoded by the mapper with the property type and the type's
	 * nomenclature. A null list means the item has nothing to fill.
	 */
	private void fillProperties(MapItem item, List properties, Map id2item,
			Map attributes) {
		if (properties == null)
			return;
		ObjectType objectType = item.getContext().getType(item.getObjectType());
		for (int i = properties.size() - 1; i >= 0; i--) {
			// Recursive calls can reach this same list again, for example through a
			// self-reference, and shrink it, so an index past the current end is skipped.
			if (i >= properties.size())
				continue;
			Map attribute = (Map) properties.remove(i);
			Object value = null;
			String imageID = null;
			Integer type = (Integer) attribute.get("type");
			String referenceID = (String) attribute.get("itemreference");
			String attributeName = (String) attribute.get("name");
			if (referenceID == null) {
				imageID = (String) attribute.get("imagereference");
				if (imageID == null) {
					value = mapper.fromString(
							(String) attribute.get("value"), type, dsName,
							objectType.getNomenclature(attributeName));
				} else {
					value = mapper.fromString(imageID, type, dsName, null);
				}

			} else {
				// Needs the referenced item in id2item, which is why every item of the map is
				// loaded before any filling starts.
				value = ((MapItem) id2item.get(referenceID)).getMapItem();
			}
			// Each row of a reference-list property holds one element. The referenced proxy is
			// filled first, then appended to the list already on the model, or to a new list when
			// none exists; two rows therefore leave a two-element list.
			if (Property.REFERENCES_LIST.equals(type)) {
				List oldValue = (List) item.getMapItem().getPropertyValue(
						attributeName);
				if (oldValue == null) {
					oldValue = new ArrayList();
				}

				MapItem proxy = ((MapItem) ((AbstractMapItem) value).getProxy());
				String itemId = proxy.getId();
				List tmp = (List) attributes.get(itemId);
				fillProperties(proxy, tmp, id2item, attributes);
				oldValue.add(proxy);

				value = oldValue;

			} else if (Property.OFFSETS_LIST.equals(type)) {
				Map oldValue = (Map) item.getMapItem().getPropertyValue(
						attributeName);
				if (oldValue == null) {
					oldValue = new HashMap();
				}

				MapItem proxy = ((MapItem) ((AbstractMapItem) value).getProxy());
				String itemId = proxy.getId();
				List tmp = (List) attributes.get(itemId);
				fillProperties(proxy, tmp, id2item, attributes);

				Object tmpValue = Double
						.valueOf((String) attribute.get("value"));
				oldValue.put(proxy, tmpValue);

				value = oldValue;

			} else if (Property.isCollection(type)) {
				CollectionProperty oldValue = (CollectionProperty) item
						.getMapItem().getPropertyValue(attributeName);
				if (oldValue != null && !oldValue.isEmpty()) {
					Object tmpValue = mapper.fromString((String) attribute
							.get("value"), Property.getRealDomain(type), dsName,
							objectType.getNomenclature(attributeName));
					oldValue.addItem(tmpValue);
					value = oldValue;
				} else {
					((CollectionProperty) value).setEmpty(false);
				}
			}
			// A single reference points at another item, whose own rows are filled before it is
			// stored here.
			if (value instanceof AbstractMapItem) {
				String itemId = ((MapItem) ((AbstractMapItem) value).getProxy())
						.getId();
				List tmp = (List) attributes.get(itemId);
				fillProperties((MapItem) ((AbstractMapItem) value).getProxy(),
						tmp, id2item, attributes);
			}

			item.getMapItem().setPropertyValue(attributeName, value);
			// Copies the row's database id onto the item's attribute of that name;
			// SetDefaultProperties has already created one for each property the type declares.
			item.getAttribute(attributeName).setId((String) attribute.get("id"));

		}
	}

	public void saveMap(IMapEntity map) throws DAOException {
		// Forwards with a null progress monitor.
		saveMap(map, null);
	}

	public void saveMap(IMapEntity map, IProgressMonitor monitor)
			throws DAOException {
		mapDaoAction.saveMap(map, monitor);
	}

	public void updateTempHref(String oldIdRef, String newIdRef)
			throws DAOException {
		this.hrefAction.replaceTempReference(oldIdRef, newIdRef);
	}

	/**
	 * Returns one PropertyDefault per object type carrying the named property, with its context
	 * name, object type name, default text, regexp and required flag. The list is empty when no
	 * type has the property.
	 */
	public List<PropertyDefault> getPropertyDefaults(String propertyName)
			throws DAOException {
		PreparedStatement stmt = null;
		List types = new ArrayList();
		try {
			stmt = getConnection()
					.prepareStatement(
							"select o1.contextname contextname, o1.name objecttype, p1.defaultvalue defaultvalue, p1.regexp regexp, p1.required required from property2objecttype p1, objecttype o1 where p1.objecttype=o1.id and property=?");
			stmt.setString(1, propertyName);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String objecttype = rs.getString("objecttype");
				String contextname = rs.getString("contextname");
				String defval = rs.getString("defaultvalue");
				String regexp = rs.getString("regexp");
				boolean required = rs.getBoolean("required");

				PropertyDefault propertyDefault = new PropertyDefault(
						propertyName, objecttype, contextname, defval, regexp,
						required);
				types.add(propertyDefault);
			}
			return types;
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on propery defaults reading : "
					+ e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	public Map<String, ImageItem> loadRawImages() throws DAOException {
		return imagesDaoAction.loadRawImages();
	}

	public Map<String, ImageItem> loadImages() throws DAOException {
		return imagesDaoAction.loadImages();
	}

	public void removeImage(String id) throws DAOException {
		imagesDaoAction.removeImage(id);
	}

	/**
	 * Map deletion and renaming are done by mapDaoAction.
	 */
	public void deleteMap(String name, Integer folder) throws DAOException {
		mapDaoAction.deleteMap(name, folder);

	}

	public void renameMap(String name, Integer folder, String newName)
			throws DAOException {
		mapDaoAction.renameMap(name, folder, newName);

	}

	public void deleteFolder(Integer folder, IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException,
			DAOException {

		folderDaoAction.deleteFolder(folder, monitor);

	}

	/**
	 * Turns the interruption and invocation exceptions the folder action can throw into
	 * DAOException, so callers of this overload handle one type.
	 */
	public void deleteFolder(Integer folder) throws DAOException {

		try {
			folderDaoAction.deleteFolder(folder);
		} catch (InterruptedException e) {
			throw new DAOException(e);
		} catch (InvocationTargetException e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Searches, file operations and map lookups below forward to their action objects unchanged.
	 */
	public Map search(ISearchCriteria criteria) throws DAOException {

		return searchDaoAction.search(criteria);
	}

	public Date getLastMapModification(String name, Integer folder)
			throws DAOException {
		return mapDaoAction.getLastMapModification(name, folder);
	}

	public List<ContextModification> getContextModifications(String contextname)
			throws DAOException {

		return contextModificationDaoAction
				.getContextModifications(contextname);
	}

	public void importFile(Integer folder, String fileName,
			InputStream is, String mapId) throws DAOException {

		filesDaoAction.importFile(folder,fileName,is, mapId);

	}

	public Map<String, String> getFolderFiles(Integer id) throws DAOException {
		return filesDaoAction.getFolderFiles(id);
	}

	public void deleteFile(String id) throws DAOException {
		filesDaoAction.deleteFile(id);

	}

	
	public InputStream getFile(String id) throws DAOException {
		return filesDaoAction.getFile(id);
		
	}
	public MapEntity getMapByID(String mapID) throws DAOException {
		return mapDaoAction.getMapByID(mapID);
	}

	public MapEntity getMapByChildID(String itemID) throws DAOException {
		return mapDaoAction.getMapByChildID(itemID);

	}

	/**
	 * Splits a slash path into its last segment as map name and the rest as folder path. For
	 * example, "/a/b/m" gives name "m" and folder "/a/b", while "/m" gives folder "/".
	 */
	public MapEntity getMapByPath(String fullPath) throws DAOException {

		String name = getMapName(fullPath);

		Integer folderID = getFolderId(fullPath, name);
		return this.getMapByNameAndFolder(name, folderID);
	}

	public MapEntity getMapByNameAndFolder (String name, Integer folderID)
			throws DAOException {

		return mapDaoAction.getMapByNameAndFolder(name, folderID);
	}
	/**
	 * Tries the folder path as given first. On DAOException it retries after removing a recognized
	 * leading prefix: "/root", "/obvino/root", or a slash followed by the data source name,
	 * checked in that order. If none matches, the original exception is rethrown; a failing retry
	 * throws its own exception.
	 */
	private Integer getFolderId(String fullPath, String name)
			throws DAOException {
		String folderPath = fullPath
				.substring(0, fullPath.length() - name.length());
		// The root path "/" keeps its slash; any other path loses its trailing one.
		if (!"/".equals(folderPath) && folderPath.endsWith("/")) {
			folderPath = folderPath.substring(0, folderPath.length() - 1);
		}
		Integer folderID = null;
		try {
			folderID = FolderFactory.getFolder(this.dsName, folderPath).getId();
		} 
		
		catch (DAOException e1) {
			if (folderPath.startsWith("/root")) {
				folderID = FolderFactory.getFolder(this.dsName,
						folderPath.substring(5)).getId();
			} else if (folderPath.startsWith("/obvino/root")) {
				folderID = FolderFactory.getFolder(this.dsName,
						folderPath.substring(16)).getId();
			}
			else if (folderPath.startsWith("/" + this.dsName)) {

				// With dsName "db", "/db/x" is retried as "/x", and "/db" alone strips to "" and
				// becomes "/".
				String folderPathStripped = folderPath.substring(this.dsName
						.length() + 1);
				if ("".equals(folderPathStripped)) {
					folderPathStripped = "/";
				}
				folderID = FolderFactory.getFolder(this.dsName,
						folderPathStripped).getId();
			}
			else {
				throw e1;}
		}
		return folderID;
	}

	/**
	 * Keeps the last non-empty token between slashes, since StringTokenizer skips empty ones; an
	 * empty or all-slash path yields "".
	 */
	private String getMapName (String fullPath) {
		StringTokenizer tmp = new StringTokenizer(fullPath, "/");
		String name = "";
		while (tmp.hasMoreTokens()) {
			name = (String) tmp.nextElement();

		}
		return name;
	}
	public List<Integer> getFoldersTree(Integer root)
	throws DAOException {
		return folderDaoAction.getFoldersTree(root);
}

	public void moveFolder(Integer id, Integer newDestination) throws DAOException {
	  folderDaoAction.moveFolder(id, newDestination);
	  // The stored paths of the folder and the folders below it follow the new parent.
	  FolderFactory.clearCache(dsName);
	  FolderFactory.saveFolder(dsName, loadFolder(id, null));
		
	}

	/**
	 * Rewrites the folder column of the map matched by name and old folder; an update that matches
	 * no row is not reported.
	 */
	public void moveMap(String mapName, Integer folderID, Integer newDestination) throws DAOException {
		PreparedStatement stmt = null;
		try {
			Connection connection = getConnection();
			stmt = connection
					.prepareStatement("update map set folder=? where name=? and folder=?");
			stmt.setInt(1, newDestination.intValue());
			stmt.setString(2, mapName);
			stmt.setInt(3, folderID.intValue());
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOException("Error moving map: "+e.toString(), e);
		}
	}

	public List <String> getMapForFolders(List folders) throws DAOException {
		
		return mapDaoAction.getMapForFolders(folders);
	}

	public void deleteContext(String contextName) throws DAOException {
		contextDaoAction.deleteContext(contextName);
	}

	protected int getMaxPieceSize() {
		return 2000;
	}

	/**
	 * The base implementation prints the code to standard output and returns it unchanged;
	 * subclasses can map driver-specific codes.
	 */
	public int convertNativeError(int nativeError) {
		System.out.println("nativeError=" + nativeError);
		return nativeError;
	}

	/**
	 * Package-private; created at the end of init and used by fillProperties.
	 */
	PropertyDefaultValueMapper mapper; //init in init() method
	
	/**
	 * Re-encodes every stored value of the property, then every per-object-type default, from the
	 * old type's element domain to the new one. Each text is decoded with the old domain, turned
	 * into text, decoded with the new domain, and written back through mapper.toString. A null
	 * decode becomes "" before the second step. A local mapper hides the field, so this method
	 * does not depend on init.
	 */
	public void convertProperty(String property, Integer oldType, Integer newType) throws DAOException {
		Integer oldDomain = Property.getRealDomain(oldType);
		Integer newDomain = Property.getRealDomain(newType);
		PropertyDefaultValueMapper mapper = new PropertyDefaultValueMapper(); 
		PreparedStatement stmt=null, updStmt=null;
		try {
			// The update statement is prepared once and reused for every row of the select.
			updStmt = getConnection().prepareStatement("update mapitemattribute set value=? where id=?");
			stmt = getConnection().prepareStatement("select id, value from mapitemattribute where property=?");
			stmt.setString(1, property);
			ResultSet rs = stmt.executeQuery(); 
			while (rs.next()) {
				String id = rs.getString("id");
				String oldValue = rs.getString("value");
				Object oldData = mapper.fromString(oldValue,oldDomain, getDsName(), null);
				Object newData = mapper.fromString((oldData == null ? "" : oldData.toString()), newDomain, getDsName(), null);
				String newValue = mapper.toString(newData);
				updStmt.setString(1,newValue);
				updStmt.setString(2,id);
				updStmt.execute();
			}
			// The first pair is closed before the fields are reassigned, so the finally block only
			// has the second pair left to close.
			stmt.close();
			updStmt.close();
			updStmt = getConnection().prepareStatement("update property2objecttype set defaultvalue=? where property=? and objecttype=?");
			stmt = getConnection().prepareStatement("select objecttype, defaultvalue from property2objecttype where property=?");
			stmt.setString(1, property);
			rs = stmt.executeQuery(); 
			while (rs.next()) {
				String objectType = rs.getString("objecttype");
				String defaultValue = rs.getString("defaultvalue");
				Object oldData = mapper.fromString(defaultValue, oldDomain, getDsName(), null);
				Object newData = mapper.fromString((oldData == null ? "" : oldData.toString()), newDomain, getDsName(), null);
				String newValue = mapper.toString(newData);
				updStmt.setString(1,newValue);
				updStmt.setString(2, property);
				updStmt.setString(3, objectType);
				updStmt.execute();
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on property conversion : "+e.getMessage(), e);
		} finally {
			try {
				if (updStmt != null) {
					updStmt.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns nomenclature names in the order the database returns them; the list is empty when
	 * none exist.
	 */
	public List<String> getNomenclatures() throws DAOException {
		List rc = new ArrayList();
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement("select name from nomenclature");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				rc.add(rs.getString("name"));
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting internal nomenclatures", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return rc;

	}

	/**
	 * Runs three steps. It inserts the nomenclature row with a fresh postfix, creates the ndata_
	 * table from the default fields, then records those fields in nomenclatureattrs. No commit or
	 * rollback is issued here, so whether earlier steps stay after a later failure depends on the
	 * connection's auto-commit setting.
	 */
	public void createNomenclature(String name, String description)
			throws DAOException {

		String postfix = generateTablesPostfix();
		PreparedStatement stmt = null;
		try {
			 stmt = getConnection().prepareStatement("insert into " +
							"nomenclature (name,description,table_postfix) " +
							"values (?,?,?)");
					stmt.setString(1, name);
					stmt.setString(2, description);
					stmt.setString(3, postfix);
					stmt.execute();
					// For an insert, execute returns false, so the row count comes from
					// getUpdateCount; a count below 1 means no row was added.
					if (stmt.getUpdateCount()<1) {
						throw new DAOException("No rows created/updated");
					}
			// Closed here because stmt is reassigned to the create-table statement next.
			stmt.close();
			
// nomenclature added. Now create data table
			
			List<FieldData> metaData = getDefaultNomenclatureFields();
			String createTableSQL = this.getNomenclatureTableSQL(metaData, postfix);
			stmt = getConnection().prepareStatement(createTableSQL);
			stmt.execute();

// insert meta-data
			createMetaData(name, metaData);	
		} catch (SQLException e) {
			throw new DAOException("Error creating nomenclature: "+e.getMessage(), e);
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
	}
	
	/**
	 * Replaces the whole field list. It deletes every row for the nomenclature, then inserts one
	 * per FieldData in list order. Callers must therefore pass the complete list, as addField
	 * does; an empty list leaves no metadata.
	 */
	public void createMetaData(String nomenclatureName, List metaData) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement("delete from nomenclatureattrs where nomenclature=?");
			stmt.setString(1, nomenclatureName);
			stmt.execute();
			stmt.close();
			stmt = getConnection().prepareStatement("insert into nomenclatureattrs " +
													"(nomenclature,attrname,description,datatype,datalength,nullable,ispk) " +
													"values (?,?,?,?,?,?,?)");
			for (int i=0;i<metaData.size();i++) {
				FieldData field = (FieldData)metaData.get(i);
				stmt.setString(1, nomenclatureName);
				stmt.setString(2, field.fieldName);
				stmt.setString(3, field.description);
				stmt.setInt(4, field.dataType.intValue());
				stmt.setInt(5, field.dataLength);
				stmt.setBoolean(6, field.nullable);
				stmt.setBoolean(7, field.pk);
				stmt.execute();
			}
			stmt.close();

		} catch (SQLException e) {
			throw new DAOException("Error creating nomenclature: "+e.getMessage(), e);
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
	}


	/**
	 * Builds one create statement from the subclass's column clauses. For example, postfix p and
	 * fields id and parent give "create table ndata_p(<id clause>,<parent clause>)".
	 */
	protected String getNomenclatureTableSQL(List<FieldData> fieldData, String postfix) throws DAOException  {
		StringBuffer tmp = new StringBuffer("create table ndata_"+postfix+"(");
		for (int i=0;i<fieldData.size();i++) {
			FieldData fd = fieldData.get(i);
			if (i>0) {
				tmp.append(",");
			}
			tmp.append(getFieldSQL(fd));
		}
		tmp.append(")");
		return tmp.toString(); 
	}
	
	/**
	 * Alters the data table first, then rewrites the metadata as the existing fields plus the new
	 * one. If the alter fails, the metadata is left unchanged.
	 */
	public void addField(String nomenclatureName, FieldData fd) 
			throws DAOException {
		PreparedStatement stmt=null;
		String postfix = getTablesPostfix(nomenclatureName);
		String createTableSQL = 
			"alter table ndata_"+postfix+" add "+this.getFieldSQL(fd);

		try {
			stmt = getConnection().prepareStatement(createTableSQL);
			stmt.execute();
// insert meta-data
			List metaData = getNomenclatureMetaData(nomenclatureName);
			metaData.add(fd);
			createMetaData(nomenclatureName,metaData);
		} catch (SQLException e) {
			throw new DAOException("Error adding field : ", e);
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * The clause is used both inside create table and after alter table ... add, so it must
	 * describe a single column.
	 */
	protected abstract String getFieldSQL(FieldData fd);

	/**
	 * Takes the last ten digits of the current millisecond clock as the postfix; a reading of
	 * 9876543210987 gives "6543210987". If a nomenclature already uses that value, the method
	 * calls itself again until the clock gives an unused one.
	 */
	private String generateTablesPostfix() throws DAOException {
		String tmp = new Long(System.currentTimeMillis()).toString();
		String postfix = tmp.substring(tmp.length()-10);
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement("select name from nomenclature where table_postfix=?");
			stmt.setString(1, postfix);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				return postfix;
			}
			return generateTablesPostfix();
		} catch (SQLException e) {
			throw new DAOException("Error getting nomenclature postfix", e);
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
	}
	
	/**
	 * Every new nomenclature starts with these three columns: id as the non-null key, and nullable
	 * parent and value. getNomenclatureData reads them by these exact names.
	 */
	protected List<FieldData> getDefaultNomenclatureFields() {
		List<FieldData> rc = new ArrayList<FieldData>();
		rc.add(new FieldData("id",
				"ID",
				Property.SIMPLE_DATA,
				32,
				false,
				true));
		rc.add(new FieldData("parent",
				"Parent ID",
				Property.SIMPLE_DATA,
				32,
				true,
				false));
		rc.add(new FieldData("value",
				"Value",
				Property.SIMPLE_DATA,
				200,
				true,
				false));
		return rc;
	}

	/**
	 * Builds a tree under a synthetic root with id "0". Descriptors come from the metadata: simple
	 * data gets a text editor, TEXT gets styled text, and other types get none. Each row becomes
	 * an item holding id, parent and value, with its other columns as custom fields. A null or
	 * empty parent means top level; a parent id with no matching row throws DAOException.
	 */
	public NomenclatureItem getNomenclatureData(String nomenclatureName) throws DAOException {
		NomenclatureItem rc = new NomenclatureItem("0","Root");
        rc.setCustomFields(new HashMap());
		Map tmp = new HashMap();
		String tableName = "ndata_"+this.getTablesPostfix(nomenclatureName);
		PreparedStatement stmt = null;
		List<FieldData> metaData = getNomenclatureMetaData(nomenclatureName);
		List descriptorsTmp = new ArrayList();
		for (int i=0;i<metaData.size();i++) {
			IPropertyDescriptor descriptor = null;
			FieldData fd = metaData.get(i);
			if (Property.SIMPLE_DATA.equals(fd.dataType)) {
				descriptor = new TextPropertyDescriptor(fd.fieldName,fd.description);
			} else if (Property.TEXT.equals(fd.dataType)) {
				descriptor = new StyledTextPropertyDescriptor(fd.fieldName,fd.description);
			}
			
			if (descriptor != null) {
				descriptorsTmp.add(descriptor);
			}
			
		}
		// The same descriptor array is shared by the root and every item.
		IPropertyDescriptor[] descriptors = (IPropertyDescriptor[])descriptorsTmp.toArray(new IPropertyDescriptor[0]);
		rc.setPropertyDescriptors(descriptors);
		try {
			stmt = getConnection().prepareStatement("select * from "+tableName);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				NomenclatureItem item = new NomenclatureItem(rs.getString("id"),rs.getString("parent"),rs.getString("value"));
				Map customFields = new HashMap();
				for (int i=0;i<metaData.size();i++) {
					FieldData fd = metaData.get(i);
					if (!("id".equals(fd.fieldName) || "parent".equals(fd.fieldName)||"value".equals(fd.fieldName))) {
						customFields.put(fd.fieldName, rs.getString(fd.fieldName));
					}
				}
				item.setCustomFields(customFields);
		        item.setPropertyDescriptors(descriptors);
				// Items are keyed by id, so a duplicate id keeps only the last row read.
				tmp.put(item.id, item);
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting nomenclature data : "+e.getMessage());
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Children are attached in HashMap iteration order, so sibling order does not follow the
		// table order.
		Iterator items = tmp.values().iterator();
		while (items.hasNext()) {
			NomenclatureItem item = (NomenclatureItem)items.next();
			
			if ((item.parent==null)||("".equals(item.parent))) {
				rc.addChild(item);
			} else { 
				NomenclatureItem parent = (NomenclatureItem)tmp.get(item.parent);
				if (parent != null) {
					parent.addChild(item);
				} else {
					throw new DAOException("Item with ID="+item.parent+" (parent of "+item.id+") not found");
				}
			}
		}
		return rc;
	}
	
	/**
	 * An unknown name raises DAOException inside the try; it is not an SQLException, so it passes
	 * through the catch unchanged.
	 */
	private String getTablesPostfix(String nomenclatureName) throws DAOException {
		PreparedStatement stmt = null;
		String postfix = null; 
		try {
			stmt = getConnection().prepareStatement("select table_postfix from nomenclature where name=?");
			stmt.setString(1, nomenclatureName);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new DAOException("Nomenclature not found :"+nomenclatureName);
			} 
			postfix = rs.getString(1);
		} catch (SQLException e) {
			throw new DAOException("Error getting nomenclature postfix", e);
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
		return postfix;
	}

	/**
	 * Prepares one insert over the given column names and executes it once per row, binding every
	 * value as a string in column order. For example, columns [id, value] and row ["5", "Red"]
	 * bind "5" and "Red". A row shorter than the column list throws IndexOutOfBoundsException.
	 */
	public void createNomenclatureData(String nomenclatureName, List columns, List data) throws DAOException {
		String tableName = "ndata_"+this.getTablesPostfix(nomenclatureName);
		PreparedStatement stmt = null;
		String colNames = "";
		String placeholders = "";
		for (int i=0;i<columns.size();i++) {
			if (i!=0) {
				colNames += ",";
				placeholders += ",";
			}
			colNames += columns.get(i);
			placeholders += "?";
		}
		try {
			stmt = getConnection().prepareStatement("insert into "+tableName+"("+colNames+") values ("+placeholders+")");
			for (int i=0;i<data.size();i++) {
				List row = (List)data.get(i);
				for (int j=0;j<columns.size();j++) {
					stmt.setString((j+1), (String)row.get(j));
				}
				stmt.execute();
			}
		} catch (SQLException e) {
			throw new DAOException("Error creating nomenclature data : "+e.getMessage());
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
	}

	/**
	 * Replaces the table contents. It creates ndata_<postfix>_bck from the current metadata,
	 * copies the listed columns into it, drops and recreates the data table, then inserts the new
	 * rows. The backup table stays in place afterwards and is dropped at the start of the next
	 * call.
	 */
	public void saveNomenclatureData(String nomenclatureName, List columns, List data) throws DAOException {
		String tablePostfix = getTablesPostfix(nomenclatureName);
		String tableName = "ndata_"+tablePostfix;
		PreparedStatement stmt = null;
		String tmpTableName = tableName+"_bck";
		try {
			stmt = getConnection().prepareStatement("drop table "+tmpTableName);
			stmt.execute();
		} catch (SQLException e) {
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
		StringBuffer columnList = new StringBuffer();
		for (int i=0;i<columns.size();i++) {
			if (i!=0) {
				columnList.append(",");
			}
			columnList.append(columns.get(i));
		}
		try {
			List metaData = getNomenclatureMetaData(nomenclatureName);
			String createTableSQL = this.getNomenclatureTableSQL(metaData, tablePostfix+"_bck");
			stmt = getConnection().prepareStatement(createTableSQL);
			stmt.execute();
			stmt = getConnection().prepareStatement("insert into "+tmpTableName+"("+columnList+") select "+columnList+" from "+tableName);
			stmt.execute();
			stmt = getConnection().prepareStatement("drop table "+tableName);
			stmt.execute();
			createTableSQL = this.getNomenclatureTableSQL(metaData, tablePostfix);
			stmt = getConnection().prepareStatement(createTableSQL);
			stmt.execute();
			createNomenclatureData(nomenclatureName, columns, data);
		} catch (SQLException e) {
			throw new DAOException("Error creating nomenclature data : "+e.getMessage());
		} finally  {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}		
	}

	/**
	 * Fields come back in the order the database returns them; datatype is boxed so it can be
	 * compared with the Property constants through equals.
	 */
	public List<FieldData> getNomenclatureMetaData(String nomenclatureName) throws DAOException {
		List<FieldData> rc = new ArrayList<FieldData>();
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement("select * from nomenclatureattrs where nomenclature=?");
			stmt.setString(1, nomenclatureName);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				FieldData fd = new FieldData(rs.getString("attrname"),
						rs.getString("description"),
						new Integer(rs.getInt("datatype")),
						rs.getInt("datalength"),
						rs.getBoolean("nullable"),
						rs.getBoolean("ispk"));
				rc.add(fd);
			}
		} catch (SQLException e) {
			throw new DAOException("Error getting nomenclature metadata : "+e.getMessage());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}			
		}
		return rc;
	}
	/**
	 * MD5 over the name bytes followed by the raw image data, written as 32 lowercase hex digits;
	 * %032x keeps leading zeros. getBytes uses the platform default charset, so a name with
	 * non-ASCII characters can hash differently on another platform.
	 */
	protected String getImageID(ImageItem item) throws DAOException {
		String digest = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(item.getName().getBytes());
			digester.update(item.getRawData());
			digest = String.format("%032x", new BigInteger(1, digester.digest()));
		} catch (NoSuchAlgorithmException e1) {
			throw new DAOException(e1);
		}
		return digest;
	}
	
	/**
	 * Schema version queries, updates and table creation or removal are handled by versionAction.
	 */
	public Long getDBVersion() throws DAOException {
	   return versionAction.getVersion();
	}
	
	public boolean updateSchema() throws DAOException {	    
	    return  versionAction.executeUpdates();
	}

	public void dropDB() throws SQLException {
	    versionAction.executeDropTables();
	}
	public void createDB() throws  DAOException{
	   try {
	       versionAction.executeCreate();
	   } catch (DAOException e) {
	      // Only the message of the failure is kept in the new exception, behind a fixed prefix.
	      throw new DAOException ("Cannot create the database :"
	      		+"SQL EC "+ e.getMessage());
	   }
	}
}
