package com.obvino.dao2;

import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.Nomenclature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the data access bundle. It holds the data source manager, the DAOs
 * contributed to the "daos" extension point (one prototype per DAO name) and registers the
 * nomenclatures contributed to the "nomenclatures" extension point.
 */
public class Dao2Plugin extends Plugin {

	public static final String PLUGIN_ID = "com.obvino.dao2";

	private static Dao2Plugin plugin;

	//DAO name -> DAO
	private static Map daos = new HashMap();

	private DataSourceManager dsManager = new DataSourceManager();

	public Dao2Plugin() {
		// The platform creates the plug-in once, and getDefault returns null until then.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "daos");
		for (int i = 0; i < elements.length; i++) {
			// A contribution that fails to load throws out of start, so the bundle does not start.
			// A later DAO with the same name replaces an earlier one.
			DAO dao = (DAO) elements[i].createExecutableExtension("class");
			daos.put(dao.getName(), dao);
		}
		ModelPlugin.getDefault().setImageSource(new ImageSource());
		try {
			// A state that cannot be loaded is only logged, and start goes on with whatever the
			// manager holds.
			dsManager.loadState();
		} catch (DAOException e) {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, e.getMessage(), e));
		}
		// This runs after loadState because editable nomenclatures are collected for each known
		// data source name.
		registerNomenclatures();
	}

	public void stop(BundleContext context) throws Exception {
		// The state is saved before super.stop, while the bundle is still running.
		dsManager.saveState();
		super.stop(context);
	}

	public static Dao2Plugin getDefault() {
		return plugin;
	}

	public DataSourceManager getDsManager() {
		return dsManager;
	}

	/**
	 * DAO prototypes by name; they answer getName and getSupportedDataSourceInfo.
	 */
	public static Map getAvaliableDAO() {
		return daos;
	}

	/**
	 * A new DAO of the named kind, or null for an unknown name.
	 */
	public DAO getDao(String daoName) {
		// The stored object is only a prototype. Each call gets a new instance of its class, which
		// needs an accessible no-argument constructor.
		DAO dao = (DAO) daos.get(daoName);
		if (dao == null)
			return null;
		try {
			return (DAO) dao.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create DAO " + daoName, e);
		}
	}

	/**
	 * A "%key" string translated through the bundle's plugin.properties.
	 */
	public static String getString(String key) {
		return Platform.getResourceString(getDefault().getBundle(), key);
	}

	/**
	 * Known nomenclatures by name; those of a data source are keyed "dsName.name".
	 */
	public static Map getNomenclatures() {
		return ModelPlugin.getNomenclatures();
	}

	/**
	 * Collects the contributed nomenclatures into the model plug-in's nomenclatures map; an
	 * editable one only stands for those stored in each data source, which are collected instead.
	 */
	public void registerNomenclatures() throws DAOException {
		Map nomenclatures = new HashMap();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "nomenclatures");
		for (int i = 0; i < elements.length; i++) {
			Nomenclature nomenclature;
			try {
				nomenclature = (Nomenclature) elements[i].createExecutableExtension("class");
			} catch (CoreException e) {
				// A contribution that cannot be created stops the whole registration.
				throw new DAOException(e);
			}
			if (nomenclature.isEditable()) {
				Iterator dsNames = dsManager.getDataSourceNames().iterator();
				while (dsNames.hasNext()) {
					// Entries with an equal key overwrite earlier ones.
					nomenclatures.putAll(nomenclature.getDBNomenclatures((String) dsNames.next()));
				}
			} else
				nomenclatures.put(nomenclature.getName(), nomenclature);
		}
		// The map replaces the previous one, so a second call drops nomenclatures that are no
		// longer contributed.
		ModelPlugin.setNomenclatures(nomenclatures);
	}
}
