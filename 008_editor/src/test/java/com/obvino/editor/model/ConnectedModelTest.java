/*
 * Builds small models with TestProxy and the ModelTest helpers, without any editor. It checks
 * where a symbol puts its two anchor ports on creation and after updateAnchors, and that GraphTool
 * counts shapes as neighbours when links join their ports. The display check must come before the
 * plug-in setup.
 */
package com.obvino.editor.model;

import static org.junit.Assert.assertEquals;

import com.obvino.common.Constants;
import com.obvino.editor.model.graph.GraphTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Symbols, ports and links load their icons when their classes load, so these
 * tests need a display; without one they are skipped.
 */
public class ConnectedModelTest {

	@BeforeClass
	public static void display() {
		try {
			Display.getDefault();
		} catch (SWTError e) {
			// Throws an assumption failure, so JUnit reports the tests as skipped instead of
			// failed and the plug-in setup below is not reached.
			Assume.assumeNoException(e);
		}
		ModelTest.plugin();
	}

	private static MapDiagram map() {
		Map properties = new HashMap();
		properties.put("com.obvino.gridSize", new Dimension(10, 10));
		return new MapDiagram(null, properties, new TestProxy(new Object[0]));
	}

	private static Port port(TestProxy shape) {
		TestProxy proxy = (TestProxy) shape.createChild(Symbol.PORT_ALIAS);
		Port port = (Port) proxy.getMapItem();
		port.setLocation(new Point(40, 20));
		port.setSize(new Dimension(5, 5));
		ModelTest.item(shape).addChild(proxy);
		return port;
	}

	private static void link(Port from, Port to) {
		TestProxy proxy = new TestProxy(new Object[0]);
		Link link = new Link(null, new HashMap(), proxy);
		// Link and proxy must refer to each other, as the proxy in the port helper does.
		proxy.setMapItem(link);
		link.setSource(from);
		link.setTarget(to);
	}

	@Test
	public void symbolPortsKeepTheirOffsetsFromTheCentre() {
		TestProxy proxy = new TestProxy(new Object[0]);
		Symbol symbol = new Symbol(null, new HashMap(), proxy);
		proxy.setMapItem(symbol);
		symbol.setLocation(new Point(100, 100));
		symbol.setSize(new Dimension(20, 40));
		symbol.beforeCreation(map());
		GraphicalItem top = (GraphicalItem) symbol.getLink1().getTarget();
		GraphicalItem bottom = (GraphicalItem) symbol.getLink2().getTarget();
		// Location x went from 100 to 90, half the width of 20, while y stayed 100. The ports at
		// (10, 0) and (10, 40) sit at the middle of the top and bottom edges of the 20x40 box.
		assertEquals(new Point(90, 100), symbol.getLocation());
		assertEquals(new Point(10, 0), top.getLocation());
		assertEquals(new Point(10, 40), bottom.getLocation());
		symbol.updateAnchors(new Point(10, 20), new Point(0, 20));
		// After updateAnchors both ports moved from x 10 to x 20 and kept their y values of 0 and
		// 40.
		assertEquals(new Point(20, 0), top.getLocation());
		assertEquals(new Point(20, 40), bottom.getLocation());
	}

	@Test
	public void neighboursAreTheShapesLinkedThroughTheirPorts() {
		MapDiagram map = map();
		TestProxy a = ModelTest.shape(Constants.SHAPE_TYPE_RECTANGLE, 0, 0, 40, 40);
		TestProxy b = ModelTest.shape(Constants.SHAPE_TYPE_RECTANGLE, 100, 0, 40, 40);
		TestProxy c = ModelTest.shape(Constants.SHAPE_TYPE_RECTANGLE, 200, 0, 40, 40);
		map.addChild(a);
		map.addChild(b);
		map.addChild(c);
		Port portB = port(b);
		// Port b takes part in both links, so b is expected to have a and c as neighbours, and not
		// itself.
		link(port(a), portB);
		link(portB, port(c));
		GraphTool tool = new GraphTool(map, null);
		tool.buildGraphFromMap();
		assertEquals(new HashSet(Arrays.asList(ModelTest.item(a), ModelTest.item(c))), tool.neighboursOf(ModelTest.item(b)));
		map.dispose();
	}
}
