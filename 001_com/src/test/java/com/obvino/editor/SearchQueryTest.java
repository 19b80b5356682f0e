/*
 * Builds a Derby data source in a JUnit temporary folder and saves one map in the root folder. The
 * map's top layer holds two rectangles whose texts are "Glucose" and "Pyruvate". The test then
 * runs a SearchQuery for "gluc" on the text property and walks the tree that SearchContentProvider
 * builds from the result. The DAO is closed by name after each test.
 */
package com.obvino.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.ISearchCriteria;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.SimpleSearchCriteria;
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
import com.obvino.editor.repository.RepositoryTreeTest;
import com.obvino.editor.styledtext.TextProperty;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search of the Search menu's page on a Derby data source in a temporary folder.
 */
public class SearchQueryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared with closeDataSource, which closes this data source's DAO after each test.
	 */
	private String dsName = "search";

	@After
	public void closeDataSource() {
		DBUtil.closeDAO(dsName);
	}

	/**
	 * The query puts folder, map and found item in its result, as the result page's tree shows them.
	 */
	@Test
	public void findsMapItems() throws Exception {
		// Set before the data source is created, so Derby writes its log into the temporary
		// folder.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		new ModelPlugin().setImageSource(new ImageSource());
		// A Dao2Plugin instance must exist before its static accessors are used. The Derby DAO is
		// then replaced by the test-case DAO under the same name.
		new Dao2Plugin();
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new DerbyTestCase.ClasspathDerbyDAO());
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(tmp.newFolder().getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		// The map is saved in the root folder, which is also where the search starts.
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		MapEntity map = new MapEntity(null, dsName, "glycolysis", root, Context.ROOT_CONTEXT);
		MapItem diagram = (MapItem) new MapItemProxyFactory(context, ContextUtil.MAP_TYPE).getNewObject();
		MapItem layer = (MapItem) new MapItemProxyFactory(context, ContextUtil.LAYER_TYPE).getNewObject();
		diagram.setPropertyValue("com.obvino.top layer", layer.getMapItem());
		map.setRootItem(diagram);
		// Two rectangles; only the first, "Glucose", contains "gluc".
		for (int i = 0; i < 2; i++) {
			MapItem shape = (MapItem) new MapItemProxyFactory(context, ContextUtil.RECTANGLE_TYPE).getNewObject();
			shape.setPropertyValue("com.obvino.text", new TextProperty(i == 0 ? "Glucose" : "Pyruvate"));
			((MapItem) ((AbstractMapItem) diagram.getPropertyValue("com.obvino.top layer")).getProxy()).addChild(shape);
		}
		// Saved before the query, which reads from the data source.
		DBUtil.getDao(dsName).saveMap(map);

		// The lower-case "gluc" is expected to match "Glucose" under these flags.
		SearchQuery query = new SearchQuery(new SimpleSearchCriteria(dsName, Context.ROOT_CONTEXT, root,
				ISearchCriteria.SEARCH_FOLDER_AND_CHILDREN | ISearchCriteria.SEARCH_RELAXED, null, "com.obvino.text", "gluc"));
		// Runs with a null progress monitor.
		assertEquals(IStatus.OK, query.run(null).getSeverity());
		SearchResult result = (SearchResult) query.getSearchResult();
		assertEquals(dsName, result.getDsName());
		SearchContentProvider tree = new SearchContentProvider();
		// Expects one folder, then a map entry keyed by the saved map, then one found item that
		// has children of its own.
		Object[] folders = tree.getElements(result);
		assertEquals(1, folders.length);
		Object[] maps = tree.getChildren(folders[0]);
		assertEquals(map, ((Map.Entry) maps[0]).getKey());
		Object[] items = tree.getChildren(maps[0]);
		assertEquals(1, items.length);
		assertTrue(tree.hasChildren(items[0]));
	}
}
