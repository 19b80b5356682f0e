/*
 * Saves a map with two labelled rectangles in one data source, exports it to a file and imports it
 * into a second data source. The test then compares the texts on the two maps' top layers. The
 * export's version entry is overridden to return OK, so the export runs without that entry.
 */
package com.obvino.editor.wizards;

import static org.junit.Assert.assertEquals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.exp.ExportUtil;
import com.obvino.exp.ImportUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * A map written to a file as ExportToXMLWizard does and read into another data source as
 * ImportFromXMLWizard does.
 */
public class XmlExportImportTest extends ImportExportTestCase {

	/**
	 * A set ignores the children's order, but equal texts would collapse into one, so the test
	 * also checks the size.
	 */
	private Set texts(MapEntity map) {
		Set rc = new HashSet();
		MapItem layer = layer(map);
		for (int i = 0; i < layer.getChildrenCount(); i++)
			rc.add(layer.getChild(i).getPropertyValue("com.obvino.text").toString());
		return rc;
	}

	@Test
	public void anExportedMapIsImportedWithItsItems() throws Exception {
		String from = open();
		MapEntity map = newMap(from, Context.ROOT_CONTEXT, "glycolysis", root(from));
		Context context = ContextFactory.getContext(from, Context.ROOT_CONTEXT);
		String[] names = { "Glucose", "Pyruvate" };
		for (int i = 0; i < names.length; i++) {
			MapItem shape = (MapItem) new MapItemProxyFactory(context, ContextUtil.RECTANGLE_TYPE).getNewObject();
			shape.setPropertyValue("com.obvino.text", new TextProperty(names[i]));
			layer(map).addChild(shape);
		}
		// The map is saved before export because exportMap finds it by name and folder in the data
		// source.
		dao(from).saveMap(map);
		File file = new File(tmp.getRoot(), "glycolysis.pwz");
		// the version entry needs the running bundles
		new ExportUtil() {
			protected IStatus exportVersion() {
				return Status.OK_STATUS;
			}
		}.exportMap(from, root(from), "glycolysis", file.getPath(), new NullProgressMonitor());

		String to = open();
		// The second data source starts empty, and the imported map is looked up by the same name
		// in its root folder.
		new ImportUtil().importObject(to, root(to), file, new NullProgressMonitor(), new OverwriteQuery(null));
		MapEntity imported = dao(to).loadMap("glycolysis", root(to));
		assertEquals(texts(map), texts(imported));
		// Two shapes were added, so two distinct texts are expected after import.
		assertEquals(2, texts(imported).size());
	}
}
