package com.obvino.dao2;

import com.obvino.common.Constants;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.IDBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps per-datasource caches of contexts and properties in static maps, so every instance,
 * including one built directly, shares the same cache.
 */
public class ContextFactory {

	private static ContextFactory cf = new ContextFactory();

	private IDBUtil dbutil;

	//map which contains datasources contexts <dsName, Map<contextName, Context>>
	private static Map dsContexts = new HashMap();

	//map which contains datasources contexts with substituted context <dsName, Map<contextName, contextName>>
	private static Map dsContext2context = new HashMap();

	//map which contains datasources properties <dsName, Map<propertyName, Property>>
	private static Map dsProperties = new HashMap();

	//map which contains old->new mapping properties name
	public static final Map<String, String> old2new = new HashMap<String, String>();
	static {
		old2new.put("inputConnections", "com.obvino.inputConnections");
		old2new.put("outputConnections", "com.obvino.outputConnections");
		old2new.put("sourceDecorator", "com.obvino.sourceDecorator");
		old2new.put("targetDecorator", "com.obvino.targetDecorator");
		old2new.put("symbol anchors", "com.obvino.symbol anchors");
		old2new.put("left anchor", Constants.SYMBOL_LEFT_ANCHOR);
		old2new.put("right anchor", Constants.SYMBOL_RIGHT_ANCHOR);
		old2new.put("symbol angle", "com.obvino.symbol angle");
	}

	public ContextFactory() {
		init();
	}

	public static ContextFactory getInstance() {
		return cf;
	}

	private void init() {
		dbutil = new DBUtil();
	}

	/**
	 * Returns mapping of old property names to new ones
	 * @return old->new property names map
	 */
	public Map<String, String> getOld2New() {
		return old2new;
	}
	/**
	 * Returns flag - existes mapping for old property name
	 * @param propertyName for wich we check mapping
	 * @return true - mapping exists; false - outherwise
	 */
	public boolean hasOld2NewPropertyMapping(String propertyName) {
		return old2new.containsKey(propertyName);
	}
	/**
	 * Returns new mapped property name for old one
	 * @param propertyName old property name
	 * @return new property name
	 */
	public String getNewPropertyMapping(String propertyName) {
		return old2new.get(propertyName);
	}

	/**
	 * Creates new Context which is binded to datasource specified by dsName
	 * @param dsName DataSource Name
	 * @param name Context name
	 * @param description Context description
	 * @return created Context
	 * @throws DAOException
	 */
	public static Context createContext(String dsName, String name, String description) throws DAOException {
		Context newContext = new Context(name, description);
		//new context will clone types from root if any
		Context parentContext = null;
		try {
			// A missing or unloadable root context is not an error here: the new context then
			// simply starts with no types.
			parentContext = getContext(dsName, "root");
		}
		catch (DAOException e) {
		}
		if (parentContext!= null) {
			newContext.cloneTypes(parentContext.getTypes());
		}

		newContext.setDsName(dsName);
		return newContext;
	}
	//clone Context with all properties to new Datasource
	public static Context cloneContext(Context parentContext, String name, String description, String newDsName) throws DAOException {
		Context newContext = new Context(name, description);

		if (parentContext!= null) {
			// Each property used by a type must exist in the target datasource before the types
			// are cloned; only missing ones are created, and existing ones keep their own
			// settings.
			Iterator types = parentContext.getTypes().values().iterator();
			String oldDsName = parentContext.getDsName();
			while (types.hasNext()) {
				ObjectType tmp = (ObjectType)types.next();
				Iterator properties = tmp.getPropertyNames().iterator();
				while (properties.hasNext()) {
					String property = (String)properties.next();
					Property oldProperty = ContextFactory.getProperty(oldDsName, property);
					Property newProperty = ContextFactory.getProperty(newDsName, property);
					if (newProperty == null) {
						// oldProperty is looked up by name in the source datasource; if a type
						// names a property not registered there, this dereference fails.
						newProperty = ContextFactory.createProperty(newDsName,property, oldProperty.getDomain());
						newProperty.setLabel(oldProperty.getLabel());
						newProperty.setSearcheable(oldProperty.isSearcheable());
						newProperty.setExternal(oldProperty.isExternal());
						newProperty.setHardCoded(oldProperty.isHardCoded());
						newProperty.setHidden(oldProperty.isHidden());
						newProperty.setLabelsClass(oldProperty.getLabelsClass());
						newProperty.setTypeProperty(oldProperty.isTypeProperty());
					}
				}
			}
			newContext.cloneTypes(parentContext.getTypes());
		}
		newContext.setDsName(newDsName);
		// A clone is a new context in the target datasource, so its version count restarts at
		// zero.
		newContext.setVersion(0);
		return newContext;
	}

	/**
	 * Returns context specified by name and dsName of dao
	 * @param dao
	 * @param name
	 * @return Context or null if not found
	 * @throws DAOException
	 */
	public Context getContext(DAO dao, String name) throws DAOException {
		String dsName = dao.getDsName();
		// Cache first; on a miss the DAO is asked, and a null result is returned without being
		// cached, so the next call asks the DAO again.
		Context rc = (Context)getContexts(dsName).get(name);
		if (rc == null) {
			//context is not cached, load from DB
			rc = dao.loadContext(name);
			// A fresh load replaces any recorded substitution for this name.
			getContext2Context(dsName).remove(name);
			if (rc != null) {
				getContexts(dsName).put(name, rc);
				// A context just loaded matches the datasource, so it starts clean.
				rc.setDirty(false);
			}
		}
		return rc;
	}

	/**
	 * Returns context specified by name and dsName
	 * @param dsName
	 * @param name
	 * @return Context or null if not found
	 * @throws DAOException
	 */
	public static Context getContext(String dsName, String name) throws DAOException {
		// Same lookup as the DAO-based overload, but the DAO is resolved from dsName.
		Context rc = (Context)getContexts(dsName).get(name);
		if (rc == null) {
			//context is not cached, load from DB
			rc = DBUtil.getDao(dsName).loadContext(name);
			getContext2Context(dsName).remove(name);
			if (rc != null) {
				getContexts(dsName).put(name, rc);
				rc.setDirty(false);
			}
		}
		return rc;
	}

	/**
	 * Save modified context to datasource
	 * @param context
	 * @throws DAOException
	 */
	public static void saveContext(Context context) throws DAOException {
		String dsName = context.getDsName();
		// Only dirty contexts are written; the version is bumped and the flag cleared only after
		// the DAO save returns without throwing.
		if (context.isDirty()) {
			DBUtil.getDao(dsName).saveContext(context);
			context.setVersion(context.getVersion() + 1);
			context.setDirty(false);
			IPreferenceStore ps;
			// Recording who saved and when is secondary: any failure here is printed and does not
			// undo or fail the save itself.
			try {
				ps = PlatformUI.getPreferenceStore();
				String userName = (ps.getString("username"));
				// Falls back to the OS account name when no username preference is set.
				if (userName == null || "".equals(userName)) {
					userName = System.getProperty("user.name");
				}
				ContextModification cm = new ContextModification(context.getName(), userName, new Date());
				DBUtil.getDao(dsName).saveContextModification(cm);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Deletes context specified by dsName and contextName
	 * @param dsName DataSource Name
	 * @param contextName context name
	 * @throws DAOException
	 */
	public static void deleteContext(String dsName, String contextName) throws DAOException {
		DBUtil.getDao(dsName).deleteContext(contextName);
		// The cache entry is dropped only after the DAO delete succeeds.
		getContexts(dsName).remove(contextName);
	}

	/**
	 * Drops every cached context, substitution and property for the datasource; the next access
	 * reloads from the DAO.
	 */
	public static void clearCache(String dsName) {
		dsContexts.remove(dsName);
		dsContext2context.remove(dsName);
		dsProperties.remove(dsName);
	}

	public Property getPropertyNS(String dsName, String name, DAO dao) throws DAOException {
		// Legacy names are translated first, so "left anchor" resolves to the property stored
		// under Constants.SYMBOL_LEFT_ANCHOR.
		if (old2new.containsKey(name))
			name = old2new.get(name);
		Property property = (Property)getPropertiesNS(dsName, dao).get(name);
		return property;
	}
	public static Property getProperty(String dsName, String name) throws DAOException {
		if (old2new.containsKey(name))
			name = old2new.get(name);
		Property property = (Property)getProperties(dsName).get(name);
		return property;
	}

	/**
	 * Returns all properties keys/names for datasource specified by dsName
	 * @param dsName
	 * @throws DAOException
	 */
	public static Set getPropertiesKeys(String dsName) throws DAOException {
		return getProperties(dsName).keySet();
	}

	/**
	 * Creates new hidden property.<br>
	 * Note: hidden property is created locally!
	 * @param dsName DataSource Name
	 * @param name property name
	 * @param type domain of property
	 * @return created property
	 * @throws DAOException
	 */
	public static Property createHiddenProperty(String dsName, String name, Integer type) throws DAOException {
		Property rc = createProperty(dsName, name, type, name);
		rc.setHidden(true);
		return rc;
	}

	/**
	 * Creates new hardcoded property.<br> Note: hardcoded property is created locally!
	 *
	 * @param dsName DataSource Name
	 * @param name property name
	 * @param type domain of property
	 * @return created property
	 * @param label
	 * @throws DAOException
	 */
	public static Property createHardcodedProperty(String dsName, String name, Integer type, String label) throws DAOException {
		Property rc = createProperty(dsName, name, type, label, null);
		rc.setHardCoded(true);
		return rc;
	}

	public static Property createHardcodedProperty(String dsName, String name, Integer type, String label, String labelsClass) throws DAOException {
		Property rc = createProperty(dsName, name, (String)null, type, label, labelsClass);
		rc.setHardCoded(true);
		return rc;
	}
	public static Property createProperty(String dsName, String name, Integer type) throws DAOException {
		return createProperty(dsName, name, type, name);
	}

	public static Property createProperty(String dsName, String name, Integer type, String label) throws DAOException {
		return createProperty(dsName, name, type, label, null);
	}

	public static Property createProperty(String dsName, String name, Integer type, String label, String labelsClass) throws DAOException {
		return createProperty(dsName, name, (String)null, type, label, labelsClass);
	}
	public static Property createProperty(String dsName, String name, String parent, Integer type) throws DAOException {
		return createProperty(dsName, name, parent, type, null, null);
	}
	public Property createPropertyNS(String dsName, String name, String parent, Integer type, String label, String labelsClass) throws DAOException {
		return ContextFactory.createProperty(dsName, name, parent, type, label, labelsClass);
	}
	/**
	 * Creates the property only in the in-memory cache under its translated name, replacing any
	 * entry of that name; nothing reaches the datasource until saveProperties is called.
	 */
	public static Property createProperty(String dsName, String name, String parent, Integer type, String label, String labelsClass) throws DAOException {
		if (old2new.containsKey(name))
			name = old2new.get(name);
		Property property = new Property(name, parent, type, label, labelsClass);
		getProperties(dsName).put(name, property);
		return property;
	}

	/**
	 * No legacy-name translation is applied here, unlike getProperty and createProperty.
	 */
	public static void removeProperty(String dsName, String name) throws DAOException {
		getProperties(dsName).remove(name);
	}
	/**
	 * Changes name of Property
	 * @param dsName datasource name
	 * @param oldName old property name
	 * @param newName new property name
	 * @throws DAOException
	 */
	public static void renameProperty(String dsName, String oldName, String newName) throws DAOException {
		// Refuses to overwrite an existing property; the check uses newName as given, without
		// legacy-name translation.
		if (getProperties(dsName).containsKey(newName)) {
			throw new DAOException("Property with name \"" + newName +"\" already exists");
		}
		// The cache entry is removed before the DAO rename, so if the DAO throws, the property is
		// no longer in the cache.
		Property oldProperty = (Property)getProperties(dsName).remove(oldName);
		DBUtil.getDao(dsName).renameProperty(oldProperty, newName);
		oldProperty.setName(newName);
		getProperties(dsName).put(newName, oldProperty);
		// Only contexts already cached are updated; contexts loaded later come from the datasource
		// with whatever it holds.
		Iterator contexts = getContexts(dsName).values().iterator();
		while (contexts.hasNext()) {
			Context context = (Context)contexts.next();
			Iterator types = context.getTypes().values().iterator();
			while (types.hasNext()) {
				ObjectType objectType = (ObjectType)types.next();
				// Re-keys each type's default for the property under the new name.
				PropertyDefault oldDefault = (PropertyDefault)objectType.removePropertyDefault(oldName);
				if (oldDefault != null) {
					oldDefault.setProperty(newName);
					objectType.setPropertyDefault(oldDefault);
				}
			}
		}
	}

	public void savePropertiesNS(String dsName, DAO dao) throws DAOException {
		dao.saveProperties(getPropertiesNS(dsName, dao));
	}
	/**
	 * Save properties to DB
	 * @param dsName DataSource Name
	 */
	public static void saveProperties(String dsName) throws DAOException {
		DBUtil.getDao(dsName).saveProperties(getProperties(dsName));
	}

	//contexts <name, context>
	private static Map getContexts(String dsName) {
		Map contexts = (Map)dsContexts.get(dsName);
		if (contexts == null) {
			contexts = new HashMap();
			dsContexts.put(dsName, contexts);
		}
		return contexts;
	}
	/**
	 * Reloads every context from the DAO and replaces the whole cached context map for the
	 * datasource; a DAO failure is passed on and leaves the cache as it was.
	 */
	public static List getContextsAsList(String dsName) throws DAOException  {
		Map contexts = new HashMap();
		Iterator contextNames = DBUtil.getDao(dsName).listContexts().keySet().iterator();
		while(contextNames.hasNext()) {
			String contextName = (String)contextNames.next();
			contexts.put(contextName, DBUtil.getDao(dsName).loadContext(contextName));
		}
		dsContexts.put(dsName, contexts);
		return new ArrayList(contexts.values());
	}

	//map of requested context to contexts substituted
	private static Map getContext2Context(String dsName) {
		Map context2context = (Map)dsContext2context.get(dsName);
		if (context2context == null) {
			context2context = new HashMap();
			dsContext2context.put(dsName, context2context);
		}
		return context2context;
	}

	//properties <name, property>
	private Map getPropertiesNS(String dsName, DAO dao) throws DAOException {
		Map properties = (Map)dsProperties.get(dsName);
		if (properties == null) {
			properties = dao.loadProperties();
			dsProperties.put(dsName, properties);
		}
		return properties;
	}
	/**
	 * Properties are loaded from the DAO once per datasource and then served from the cache until
	 * clearCache.
	 */
	private static Map getProperties(String dsName) throws DAOException {
		Map properties = (Map)dsProperties.get(dsName);
		if (properties == null) {
			properties = DBUtil.getDao(dsName).loadProperties();
			dsProperties.put(dsName, properties);
		}
		return properties;
	}

	public static final void convertProperty(String dsName, String property, Integer oldDomain, Integer newDomain) throws DAOException {
		DBUtil.getDao(dsName).convertProperty(property, oldDomain, newDomain);
	}

	public void setDBUtil(IDBUtil util) {
		this.dbutil = util;
	}

}
