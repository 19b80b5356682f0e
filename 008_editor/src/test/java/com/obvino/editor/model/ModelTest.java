/*
 * Unit tests of the editor model that run without a data source. The shape helper wraps a
 * CustomShape in a TestProxy whose attributes give the shape type and turn fit to text off, then
 * sets the shape's location and size. item() reads the shape back from the proxy. Each test drives
 * the model through property setters, children, grid snapping or leaders, then checks the
 * resulting locations, fired events or inclusion answers. The plug-in object is created once
 * before the class, and only when ModelPlugin.getDefault() returns null.
 */
package com.obvino.editor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvino.common.Constants;
import com.obvino.editor.modelfilters.DefaultStaticInclusionPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModelTest {

	@BeforeClass
	public static void plugin() {
		// The null check keeps a plug-in made earlier in the same JVM, for example by another test
		// class, from being created again.
		if (ModelPlugin.getDefault() == null)
			new ModelPlugin();
	}

	static TestProxy shape(Integer type, int x, int y, int width, int height) {
		// The array alternates attribute names and values, and the TestProxy constructor reads it
		// in pairs.
		TestProxy proxy = new TestProxy(new Object[] {"com.obvino.shape type", type,
				"com.obvino.fit to text", Constants.OFF});
		// The shape gets a null first argument and an empty property map. setMapItem on the next
		// line links shape and proxy both ways, so getProxy() on the shape returns this proxy.
		CustomShape shape = new CustomShape(null, new HashMap(), proxy);
		proxy.setMapItem(shape);
		shape.setLocation(new Point(x, y));
		shape.setSize(new Dimension(width, height));
		return proxy;
	}

	static CustomShape item(TestProxy proxy) {
		return (CustomShape) proxy.getMapItem();
	}

	@Test
	public void locationEditedInPropertySheetMovesItemAndFiresEvent() {
		// The rectangle starts at (30, 40), so changing only X to 55 must leave Y at 40.
		CustomShape shape = item(shape(Constants.SHAPE_TYPE_RECTANGLE, 30, 40, 100, 60));
		final List events = new ArrayList();
		shape.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				events.add(evt.getPropertyName() + "=" + evt.getNewValue());
			}
		});
		// The location comes back as an editable property object. Its X is changed as the text
		// "55", and then the whole object is set back on the shape; that second call is what moves
		// the shape and fires the event checked below.
		LocationProperty location = (LocationProperty) shape.getPropertyValue("com.obvino.location");
		location.setPropertyValue("X", "55");
		shape.setPropertyValue("com.obvino.location", location);
		assertEquals(new Point(55, 40), shape.getLocation());
		// Each event is recorded as name=newValue, so the expected entry depends on how
		// Point.toString formats (55, 40).
		assertTrue(events.toString(), events.contains("com.obvino.location=Point(55, 40)"));
	}

	@Test
	public void boxLayoutKeepsChildOnItsEdgeWhenResized() {
		TestProxy box = shape(Constants.SHAPE_TYPE_RECTANGLE, 0, 0, 100, 60);
		// The child sits at x = 100, on the right edge of the 100-wide box. Widening the box to
		// 140 must carry the child to x = 140 while y stays 20.
		TestProxy child = shape(Constants.SHAPE_TYPE_RECTANGLE, 100, 20, 10, 10);
		item(box).addChild(child);
		item(box).setSize(new Dimension(140, 60));
		assertEquals(new Point(140, 20), item(child).getLocation());
	}

	@Test
	public void ellipseLayoutKeepsChildOnTheOutline() {
		TestProxy ellipse = shape(Constants.SHAPE_TYPE_ELLIPSE, 0, 0, 100, 60);
		// (100, 30) is the rightmost point of a 100x60 ellipse at the origin. After widening to
		// 200 the child should be at (200, 30); the assertion allows one pixel of rounding on each
		// axis.
		TestProxy child = shape(Constants.SHAPE_TYPE_RECTANGLE, 100, 30, 10, 10);
		item(ellipse).addChild(child);
		item(ellipse).setSize(new Dimension(200, 60));
		Point location = item(child).getLocation();
		assertTrue(location.toString(), Math.abs(location.x - 200) <= 1 && Math.abs(location.y - 30) <= 1);
	}

	@Test
	public void mapSnapsChildLocationsToItsGridUnlessSnapIsOff() {
		Map properties = new HashMap();
		properties.put("com.obvino.gridSize", new Dimension(20, 20));
		MapDiagram map = new MapDiagram(null, properties, new TestProxy(new Object[0]));
		// On a 20x20 grid, (29, 31) goes to (20, 40): 29/20 = 1.45 rounds to 1 and 31/20 = 1.55
		// rounds to 2. This shows snapping picks the nearest grid line and does not floor.
		assertEquals(new Point(20, 40), map.getChildLocation(new Point(29, 31)));
		map.setPropertyValue("com.obvino.snap to grid", Constants.OFF);
		assertEquals(new Point(29, 31), map.getChildLocation(new Point(29, 31)));
		// The map is disposed once both checks are done.
		map.dispose();
	}

	@Test
	public void negatedInclusionPolicyTurnsTheAnswerAround() {
		TestProxy shape = shape(Constants.SHAPE_TYPE_RECTANGLE, 0, 0, 10, 10);
		TestProxy group = new TestProxy(new Object[0]);
		// The group's proxy has no attributes and wraps a Group item that points back to it.
		group.setMapItem(new Group(null, new HashMap(), group));
		DefaultStaticInclusionPolicy policy = new DefaultStaticInclusionPolicy();
		// Casting to Object makes the compiler pick the toInclude overload that takes Object.
		assertTrue(policy.toInclude((Object) shape));
		assertFalse(policy.toInclude((Object) group));
		// Once negated, the policy reverses both earlier answers: the shape becomes excluded and
		// the group included.
		policy.setNegated(true);
		assertFalse(policy.toInclude((Object) shape));
		assertTrue(policy.toInclude((Object) group));
	}

	@Test
	public void followerRelaysOnlyItsNewLeaderAfterTheLeaderIsReplaced() {
		TestProxy oldLeader = shape(Constants.SHAPE_TYPE_RECTANGLE, 0, 0, 40, 40);
		TestProxy newLeader = shape(Constants.SHAPE_TYPE_RECTANGLE, 100, 0, 40, 40);
		TestProxy label = new TestProxy(new Object[0]);
		// The label proxy wraps the follower, and setMapItem on the next line makes the follower
		// point back to it.
		RichTextLabel follower = new RichTextLabel(null, new HashMap(), label);
		label.setMapItem(follower);
		follower.addLeader(oldLeader);
		follower.replaceLeader(oldLeader, newLeader);
		// The listener is added only after replaceLeader, so events fired by the replacement
		// itself are not recorded.
		final List events = new ArrayList();
		follower.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only events whose names start with "leader." are kept; the follower relays its
				// leaders' property changes under that prefix.
				if (evt.getPropertyName().startsWith("leader."))
					events.add(evt.getPropertyName());
			}
		});
		// Resizing the replaced leader must relay nothing, and resizing the new one must relay
		// "leader.com.obvino.size".
		item(oldLeader).setSize(new Dimension(50, 40));
		assertTrue(events.toString(), events.isEmpty());
		item(newLeader).setSize(new Dimension(60, 40));
		assertTrue(events.toString(), events.contains("leader.com.obvino.size"));
	}
}
