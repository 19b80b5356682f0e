/*
 * Round-trips maps through ExportUtil into a zip and back through ImportUtil into a second data
 * source. Helpers build maps of text rectangles with distinct widths, export a whole folder, and
 * collect each layer's text-to-size pairs for comparison. The tests cover item preservation, how
 * overwrite answers apply to several existing maps, merging of imported context types into an
 * existing context, and whether a required attribute stays required.
 */
package com.obvino.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.styledtext.TextProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.junit.Test;

/**
 * Maps written to a zip of XML entries by ExportUtil and read back by ImportUtil into another data
 * source.
 */
public class XmlExchangeTest extends ExpTestCase {

	/**
	 * Export without the version entry: the versions of the running bundles need the OSGi
	 * framework.
	 */
	static class Export extends ExportUtil {
		/**
		 * Returning OK here means the export writes no version entry.
		 */
		protected IStatus exportVersion() {
			return Status.OK_STATUS;
		}
	}

	private File export(String ds, Integer folder) throws Exception {
		// The file name is fixed, so a second export in the same test would overwrite this file.
		File zip = new File(tmp.getRoot(), "export.zip");
		new Export().exportFolder(ds, folder, zip.getPath(), new NullProgressMonitor());
		return zip;
	}

	private MapEntity map(String ds, Integer folder, String name, String[] texts) throws Exception {
		return map(ds, Context.ROOT_CONTEXT, folder, name, texts);
	}

	private MapEntity map(String ds, String contextName, Integer folder, String name, String[] texts) throws Exception {
		MapEntity map = newMap(ds, contextName, name, folder);
		Context context = ContextFactory.getContext(ds, contextName);
		for (int i = 0; i < texts.length; i++) {
			MapItem shape = (MapItem) new MapItemProxyFactory(context, ContextUtil.RECTANGLE_TYPE).getNewObject();
			shape.setPropertyValue("com.obvino.text", new TextProperty(texts[i]));
			// Widths are 30 + i, so the second item is 31x20, which the first test checks
			// directly.
			shape.setPropertyValue("com.obvino.size", new SizeProperty(new Dimension(30 + i, 20)));
			layer(map).addChild(shape);
		}
		dao(ds).saveMap(map);
		return map;
	}

	private Map items(MapEntity map) {
		// Items are keyed by their text, so two items with the same text would collapse into one
		// entry; the tests use distinct texts for this reason.
		Map rc = new HashMap();
		MapItem layer = layer(map);
		for (int i = 0; i < layer.getChildrenCount(); i++) {
			MapItem item = layer.getChild(i);
			rc.put(item.getPropertyValue("com.obvino.text").toString(), ((SizeProperty) item.getPropertyValue("com.obvino.size")).getValue());
		}
		return rc;
	}

	@Test
	public void mapExportedToXmlIsImportedWithItsItems() throws Exception {
		String from = open();
		// The map goes into a "glycolysis" folder, which the import recreates, so the imported map
		// is loaded from "/glycolysis".
		Integer folder = FolderFactory.createFolder(from, "glycolysis", Context.ROOT_CONTEXT, root(from)).getId();
		MapEntity map = map(from, folder, "hexokinase", new String[] {"Glucose", "Glucose 6-phosphate"});
		File zip = export(from, folder);

		String to = open();
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), null);
		MapEntity imported = dao(to).loadMap("hexokinase", FolderFactory.getFolder(to, "/glycolysis").getId());
		// A size of 2 shows both items arrived. The equality check then compares text and size for
		// each item.
		assertEquals(2, items(imported).size());
		assertEquals(items(map), items(imported));
		assertEquals(new Dimension(31, 20), items(imported).get("Glucose 6-phosphate"));
	}

	/**
	 * Answers the overwrite question always the same way and counts how often it is asked.
	 */
	static class Query implements IOverwriteQuery {
		/**
		 * The same answer is returned for every question, and each queried path is recorded.
		 */
		String answer;
		List asked = new ArrayList();

		Query(String answer) {
			this.answer = answer;
		}

		public String queryOverwrite(String path) {
			asked.add(path);
			return answer;
		}
	}

	@Test
	public void anAllOrNoAllAnswerHoldsForEveryExistingMap() throws Exception {
		String from = open();
		map(from, root(from), "a", new String[] {"A"});
		map(from, root(from), "b", new String[] {"B"});
		File zip = export(from, root(from));
		String to = open();
		// The first import into the empty source creates maps a and b. The id of a is kept so the
		// test can tell a kept map from a replaced one.
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), null);
		String a = dao(to).loadMap("a", root(to)).getId();

		// With NO_ALL the query is asked once even though both maps exist, and a keeps its id.
		Query query = new Query(IOverwriteQuery.NO_ALL);
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), query);
		assertEquals(1, query.asked.size());
		assertEquals(a, dao(to).loadMap("a", root(to)).getId());

		// With ALL the query is also asked once. Map a gets a new id, yet the root folder still
		// holds two maps, so existing maps are replaced and not duplicated.
		query = new Query(IOverwriteQuery.ALL);
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), query);
		assertEquals(1, query.asked.size());
		assertFalse(a.equals(dao(to).loadMap("a", root(to)).getId()));
		assertEquals(2, dao(to).getFolderMaps(root(to)).size());
	}

	@Test
	public void typesOfAnImportedContextAreAddedToTheExistingOne() throws Exception {
		String from = open();
		Context context = ContextFactory.createContext(from, "enzymes", "Enzyme maps");
		context.setType(new ObjectType("my.Enzyme", null, CustomShape.class.getName(), null, true, new HashMap()));
		ContextFactory.saveContext(context);
		map(from, "enzymes", root(from), "kinases", new String[] {"HK1"});
		File zip = export(from, root(from));

		String to = open();
		// The target already has an empty "enzymes" context; the import must add my.Enzyme to it.
		ContextFactory.saveContext(ContextFactory.createContext(to, "enzymes", "Enzyme maps"));
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), null);
		// The cache is cleared so the context is read again from the database, not from a copy
		// cached before the import.
		ContextFactory.clearCache(to);
		assertNotNull(ContextFactory.getContext(to, "enzymes").getType("my.Enzyme"));
		// The imported map keeps its context name.
		assertEquals("enzymes", dao(to).loadMap("kinases", root(to)).getContextName());
	}

	@Test
	public void aRequiredAttributeOfAnExportedContextStaysRequired() throws Exception {
		String from = open();
		Context context = ContextFactory.createContext(from, "enzymes", "Enzyme maps");
		ObjectType type = new ObjectType("my.Enzyme", null, CustomShape.class.getName(), null, true, new HashMap());
		context.setType(type);
		type.addAttribute("com.obvino.text");
		// The attribute is added before it is marked required.
		type.setRequired("com.obvino.text", true);
		ContextFactory.saveContext(context);
		map(from, "enzymes", root(from), "kinases", new String[] {"HK1"});
		File zip = export(from, root(from));

		String to = open();
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), null);
		// The required flag must survive the export and import.
		assertTrue(ContextFactory.getContext(to, "enzymes").getType("my.Enzyme").isRequired("com.obvino.text"));
	}
}
