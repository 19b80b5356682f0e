/*
 * Builds a map with two text rectangles, each with a port, and joins the ports with a link. A
 * process symbol is added to the same layer. The map is exported to a zip and imported into a
 * fresh data source. The test then checks that the item count is unchanged, that the single link
 * still runs from the shape labelled A to the one labelled B, and that two legs are present.
 */
package com.obvino.exp;

import static org.junit.Assert.assertEquals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.styledtext.TextProperty;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ports, links and process symbols load their icons when their classes load, so this test needs
 * a display; without one it is skipped.
 */
public class LinkedMapExchangeTest extends ExpTestCase {

	@BeforeClass
	public static void display() {
		try {
			// Any SWTError from creating the display is turned into a skipped test by
			// Assume.assumeNoException, instead of a failure.
			Display.getDefault();
		} catch (SWTError e) {
			Assume.assumeNoException(e);
		}
	}

	/**
	 * Adds a rectangle with the given text at (x, 10) to the layer, gives it one port at (0, 40),
	 * and returns that port for a link end.
	 */
	private static MapItem shape(Context context, MapItem layer, String text, int x) {
		MapItem shape = (MapItem) new MapItemProxyFactory(context, ContextUtil.RECTANGLE_TYPE).getNewObject();
		((GraphicalItem) shape.getMapItem()).setLocation(new Point(x, 10));
		shape.setPropertyValue("com.obvino.text", new TextProperty(text));
		layer.addChild(shape);
		// createChild only builds the port's proxy; the addChild call below is what attaches it to
		// the shape.
		MapItem port = (MapItem) shape.createChild("port");
		((GraphicalItem) port.getMapItem()).setLocation(new Point(0, 40));
		shape.addChild(port);
		return port;
	}

	@Test
	public void linksKeepTheirEndsThroughExportAndImport() throws Exception {
		String from = open();
		Context context = ContextFactory.getContext(from, Context.ROOT_CONTEXT);
		MapEntity map = newMap(from, Context.ROOT_CONTEXT, "m", root(from));
		MapItem link = (MapItem) new MapItemProxyFactory(context, ContextUtil.LINK_TYPE).getNewObject();
		((Link) link.getMapItem()).setSource((Port) shape(context, layer(map), "A", 10).getMapItem());
		((Link) link.getMapItem()).setTarget((Port) shape(context, layer(map), "B", 300).getMapItem());
		MapItem symbol = (MapItem) new MapItemProxyFactory(context, ContextUtil.SYMBOL_TYPE).getNewObject();
		((GraphicalItem) symbol.getMapItem()).setLocation(new Point(150, 200));
		((Symbol) symbol.getMapItem()).beforeCreation((MapDiagram) ((MapItem) map.getRootItem()).getMapItem());
		layer(map).addChild(symbol);
		dao(from).saveMap(map);
		File zip = new File(tmp.getRoot(), "linked.zip");
		// Uses the export subclass from XmlExchangeTest, which writes no version entry.
		new XmlExchangeTest.Export().exportMap(from, root(from), "m", zip.getPath(), new NullProgressMonitor());

		String to = open();
		// A null overwrite query is enough here because the target data source is empty.
		new ImportUtil().importObject(to, root(to), zip, new NullProgressMonitor(), null);
		MapEntity imported = dao(to).loadMap("m", root(to));
		// The expected count comes from reloading the saved source map, so both sides are counted
		// from stored state.
		assertEquals(dao(from).loadMap("m", root(from)).getMapItemList().size(), imported.getMapItemList().size());
		Map links = imported.getMapItemListByType(ContextUtil.LINK_TYPE);
		assertEquals(1, links.size());
		Link imp = (Link) ((MapItem) links.keySet().iterator().next()).getMapItem();
		// A port's parent is its shape, and the shape's text property identifies which end this
		// is.
		assertEquals("A", ((GraphicalItem) imp.getSource()).getParent().getPropertyValue("com.obvino.text").toString());
		assertEquals("B", ((GraphicalItem) imp.getTarget()).getParent().getPropertyValue("com.obvino.text").toString());
		assertEquals(2, imported.getMapItemListByType(ContextUtil.LEG_TYPE).size());
	}
}
