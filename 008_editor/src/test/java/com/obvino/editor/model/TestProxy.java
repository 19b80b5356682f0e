/*
 * Test proxy that keeps attributes in its own HashMap, filled from name/value pairs, and hands
 * property descriptors, property values and listener registration to the wrapped item. setMapItem
 * links proxy and item both ways. The item must be set before any delegating method runs, because
 * item stays null until then and those calls would throw NullPointerException. createChild builds
 * ports or reaction legs, each in its own new proxy.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Proxy for the tests: keeps the attributes in a map and passes property and
 * listener calls to its item, as the data-source proxy does.
 */
public class TestProxy extends AbstractMapItem implements IMapItemProxy {

	/**
	 * Attribute names map to their values; this map is separate from the wrapped item's property
	 * map.
	 */
	private final Map attributes = new HashMap();
	private AbstractMapItem item;

	public TestProxy(Object[] attributeValues) {
		// The loop steps two at a time: even indexes are names and odd indexes are values. An
		// odd-length array throws ArrayIndexOutOfBoundsException on its last name.
		for (int i = 0; i < attributeValues.length; i += 2)
			attributes.put(attributeValues[i], attributeValues[i + 1]);
	}

	public static TestProxy wrap(AbstractMapItem item, Object[] attributeValues) {
		TestProxy proxy = new TestProxy(attributeValues);
		proxy.setMapItem(item);
		return proxy;
	}

	public AbstractMapItem getMapItem() { return item; }
	/**
	 * Also sets the item's proxy to this object. A null target throws NullPointerException.
	 */
	public void setMapItem(AbstractMapItem target) { item = target; target.setProxy(this); }
	public IMapItemProxy getProxy() { return this; }
	/**
	 * The parent is set on both the proxy and its item so the two stay in agreement.
	 */
	public void setParent(AbstractMapItem parent) { super.setParent(parent); item.setParent(parent); }
	/** Children of a symbol: its ports and its legs. */
	public IMapItemProxy createChild(String alias) {
		TestProxy child = new TestProxy(new Object[0]);
		// The alias is compared with equals on the constant, so a null alias is accepted. Only
		// PORT_ALIAS gives a Port; any other alias gives a ReactionLeg.
		child.setMapItem(Symbol.PORT_ALIAS.equals(alias) ? (AbstractMapItem) new Port(null, new HashMap(), child)
				: new ReactionLeg(null, new HashMap(), child));
		return child;
	}
	/**
	 * The proxy accepts no children, offers no links and copies no properties automatically.
	 */
	public boolean isCanBeChild(IMapItemProxy mapObject) { return false; }
	public IMapItemProxy getLinkInstance(IMapItemProxy target) { return null; }
	/**
	 * The object type is the class name of the wrapped item.
	 */
	public String getObjectType() { return item.getClass().getName(); }
	public Set getAutoCopyingPropsNames(IMapItemProxy node, int mode) { return Collections.EMPTY_SET; }
	public Collection getAttributeNames() { return attributes.keySet(); }
	public Object getAttributeValue(String name) { return attributes.get(name); }
	public void setAttributeValue(String name, Object value) { attributes.put(name, value); }
	public IPropertyDescriptor[] getPropertyDescriptors() { return item.getPropertyDescriptors(); }
	public Object getPropertyValue(Object id) { return item.getPropertyValue(id); }
	public void setPropertyValue(Object id, Object value) { item.setPropertyValue(id, value); }
	public void addPropertyChangeListener(PropertyChangeListener l) { item.addPropertyChangeListener(l); }
	public void removePropertyChangeListener(PropertyChangeListener l) { item.removePropertyChangeListener(l); }
}
