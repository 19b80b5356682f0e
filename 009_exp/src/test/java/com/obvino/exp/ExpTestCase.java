/*
 * Base class of the import/export tests. Before the class runs, it creates the model, data-access
 * and exp plug-in objects, sends Derby's log to the temporary directory, and registers a classpath
 * Derby DAO under the Derby DAO name. open() registers a numbered Derby data source in a fresh
 * temporary folder and records its name. close() runs after each test and closes and removes every
 * data source that test opened. newMap builds a diagram with a top layer, and layer() retrieves
 * that layer's proxy.
 */
package com.obvino.exp;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.derby.DerbyDAO;
import com.obvino.dao2.derby.DerbyDataSourceInfo;
import com.obvino.dao2.derby.DerbyTestCase;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ModelPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the plug-ins' start does outside OSGi, and Derby data sources in a temporary folder, closed
 * after each test.
 */
public abstract class ExpTestCase {

	/**
	 * The counter is static, so data-source names stay distinct over every test in the JVM, even
	 * though each source is removed after its test.
	 */
	private static int count;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private List<String> opened = new ArrayList<String>();

	@BeforeClass
	public static void plugins() {
		// Derby writes its log to derby-test.log in java.io.tmpdir.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		new ModelPlugin().setImageSource(new ImageSource());
		new Dao2Plugin();
		new ExpPlugin();
		// This replaces the DAO registered under DerbyDAO.DAO_NAME, so Derby data sources use the
		// classpath DAO.
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new DerbyTestCase.ClasspathDerbyDAO());
	}

	/**
	 * Registers a new data source in a temporary folder, as the creation wizard does; returns its
	 * name.
	 */
	protected String open() throws Exception {
		// Pre-increment makes the first name "ds1".
		String dsName = "ds" + (++count);
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(tmp.newFolder().getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		DBUtil.getDao(dsName);
		opened.add(dsName);
		return dsName;
	}

	@After
	public void close() {
		for (String dsName : opened) {
			DBUtil.closeDAO(dsName);
			// The data source is looked up by name before it is removed.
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
		Context context = ContextFactory.getContext(dsName, contextName);
		MapEntity map = new MapEntity(null, dsName, name, folder, contextName);
		MapItem diagram = (MapItem) new MapItemProxyFactory(context, ContextUtil.MAP_TYPE).getNewObject();
		MapItem layer = (MapItem) new MapItemProxyFactory(context, ContextUtil.LAYER_TYPE).getNewObject();
		// The diagram stores the layer's model item, not its proxy, as the top-layer property;
		// layer() uses getProxy() to get the proxy back.
		diagram.setPropertyValue("com.obvino.top layer", layer.getMapItem());
		map.setRootItem(diagram);
		return map;
	}

	protected MapItem layer(MapEntity map) {
		MapItem diagram = (MapItem) map.getRootItem();
		// This is the reverse of the step in newMap: it reads the top-layer item and returns its
		// proxy as a MapItem.
		return (MapItem) ((AbstractMapItem) diagram.getPropertyValue("com.obvino.top layer")).getProxy();
	}

}
