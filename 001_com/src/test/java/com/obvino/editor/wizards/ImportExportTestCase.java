package com.obvino.editor.wizards;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.derby.DerbyDataSourceInfo;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.repository.RepositoryTreeTest;
import com.obvino.exp.ExpPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-ins' start done by hand as for the repository tree, and Derby data sources in a
 * temporary folder, closed after each test: what the import and export jobs run on.
 */
public abstract class ImportExportTestCase {

	/**
	 * Static, so every data source gets a name unique in the JVM; the manager is shared plugin
	 * state and lasts across tests.
	 */
	private static int count;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Per test, so close() removes only what this test opened.
	 */
	private List<String> opened = new ArrayList<String>();

	@BeforeClass
	public static void plugins() throws Exception {
		// The repository tree's start brings up the DAO plug-in and its data source manager.
		RepositoryTreeTest.plugins();
		new ExpPlugin();
	}

	/**
	 * Some model classes load their icons when they load; without a display a test of them is
	 * skipped.
	 */
	protected static void assumeDisplay() {
		try {
			// Throws SWTError when no display can be opened.
			Display.getDefault();
		} catch (SWTError e) {
			// Marks the test as skipped, not failed.
			Assume.assumeNoException(e);
		}
	}

	/**
	 * Registers a new data source, as the data source creation wizard does; returns its name.
	 */
	protected String open() throws Exception {
		// Names run "io1", "io2", and so on.
		String dsName = "io" + (++count);
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(tmp.newFolder().getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		// Fetching the DAO once here gives close() a DAO for every name in opened.
		DBUtil.getDao(dsName);
		opened.add(dsName);
		return dsName;
	}

	@After
	public void close() {
		for (String dsName : opened) {
			// The DAO is closed before its data source is unregistered.
			DBUtil.closeDAO(dsName);
			Dao2Plugin.getDefault().getDsManager().removeDataSource(Dao2Plugin.getDefault().getDsManager().getDataSource(dsName));
		}
	}

	protected DAO dao(String dsName) {
		return DBUtil.getDao(dsName);
	}

	protected Integer root(String dsName) throws Exception {
		return FolderFactory.getFolder(dsName, "/").getId();
	}

	/**
	 * A new map with its top layer, as the map creation wizard builds it.
	 */
	protected MapEntity newMap(String dsName, String contextName, String name, Integer folder) throws Exception {
		// The context must already exist in the data source.
		Context context = ContextFactory.getContext(dsName, contextName);
		// A null id marks the map as new.
		MapEntity map = new MapEntity(null, dsName, name, folder, contextName);
		MapItem diagram = (MapItem) new MapItemProxyFactory(context, ContextUtil.MAP_TYPE).getNewObject();
		MapItem layer = (MapItem) new MapItemProxyFactory(context, ContextUtil.LAYER_TYPE).getNewObject();
		// The property holds the layer's model item, not its proxy; layer() goes back through
		// getProxy.
		diagram.setPropertyValue("com.obvino.top layer", layer.getMapItem());
		map.setRootItem(diagram);
		return map;
	}

	protected MapItem layer(MapEntity map) {
		MapItem diagram = (MapItem) map.getRootItem();
		return (MapItem) ((AbstractMapItem) diagram.getPropertyValue("com.obvino.top layer")).getProxy();
	}

	/**
	 * The name that the context "EMP Metabolic" takes in the context editor (the default namespace).
	 */
	protected static final String METABOLIC = "default.EMP Metabolic";

	/**
	 * The metabolic context as the README makes it in the program: the properties of the glossary,
	 * then the context described "Metabolic", with compounds (shapes, which take ports), processes,
	 * and the links into and out of processes.
	 */
	protected void metabolicContext(String ds) throws Exception {
		// Each property is created once: the first six here, compound id, kegg compound id and
		// name below, and fixed on its own.
		String[] process = { "default.reaction id", "default.kegg reaction id", "default.reversible",
				"default.reaction equation", "default.enzyme", "default.synonyms", "default.name", "default.fixed" };
		String[] compound = { "default.compound id", "default.kegg compound id", "default.name", "default.synonyms",
				"default.fixed" };
		// Indexes 0 to 5 stop before name and fixed, which are made elsewhere.
		for (int i = 0; i < 6; i++)
			ContextFactory.createProperty(ds, process[i], Property.SIMPLE_COLLECTION);
		// The two ids are plain data and the name is text; synonyms already came from the process
		// loop.
		for (int i = 0; i < 3; i++)
			ContextFactory.createProperty(ds, compound[i], i < 2 ? Property.SIMPLE_DATA : Property.TEXT);
		ContextFactory.createProperty(ds, "default.fixed", Property.SIMPLE_DATA);
		// the imports switch snapping on; a fresh data source has no such property
		ContextFactory.createProperty(ds, "com.obvino.snap to grid", Property.CHOICE, "Snap to Grid", "ONOFF_LABELS");
		// The properties are saved before the context's types refer to them.
		ContextFactory.saveProperties(ds);
		Context context = ContextFactory.createContext(ds, METABOLIC, "Metabolic");
		type(context, "default.Process", ContextUtil.FREEFORM_TYPE, process);
		type(context, "default.Multiprocess", ContextUtil.FREEFORM_TYPE, process);
		type(context, "default.Unknown Process", ContextUtil.FREEFORM_TYPE, process);
		type(context, "default.Compound", ContextUtil.RECTANGLE_TYPE, compound);
		// Links carry no attributes of their own.
		type(context, "default.Process Input", ContextUtil.LINK_TYPE, new String[0]);
		type(context, "default.Process Output", ContextUtil.LINK_TYPE, new String[0]);
		ContextFactory.saveContext(context);
	}

	/**
	 * A type made like one of the root context's, with more attributes.
	 */
	private static void type(Context context, String name, String like, String[] attributes) {
		// A copy of the root type keeps its figure and defaults.
		ObjectType type = new ObjectType(context.getType(like));
		// With a null id the copy is stored as a new type instead of replacing the root one.
		type.setId(null);
		type.setName(name);
		context.setType(type);
		for (int i = 0; i < attributes.length; i++)
			type.addAttribute(attributes[i]);
	}
}
