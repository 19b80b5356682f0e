/*
 * Wraps a Port so it can stand wherever a Port is expected, while every instance method passes its
 * arguments unchanged to another Port given through setItem. Connection lists, leaders, followers,
 * properties and listeners all live on that wrapped port. Changes made through the proxy are
 * therefore visible to anyone who holds the port directly, and the reverse. setItem must run
 * before any other call, because each forwarding method dereferences item.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Port that forwards every call to the wrapped port item.
 */
public class PortProxy extends Port implements IAbstractMapItemProxy {
	/**
	 * The wrapped port; it is null until setItem runs, and any forwarding call made before then
	 * throws NullPointerException.
	 */
	Port item;
	
	/**
	 * The cast rejects a non-Port with ClassCastException, while null is accepted and leaves the
	 * proxy throwing on every forwarded call.
	 */
	@Override
	public void setItem(AbstractMapItem item) {
		this.item=(Port)item;
	}

	/**
	 * Connection edits (adding or removing inputs and outputs) go to item, the same object whose
	 * lists getSourceConnections and getTargetConnections return.
	 */
	public void addInput(Link connection) {
		item.addInput(connection);
	}

	public void addLeader(IMapItemProxy leader) {
		item.addLeader(leader);
	}

	public void addOutput(Link connection) {
		item.addOutput(connection);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		item.addPropertyChangeListener(listener);
	}

	public void beforeCreation(IContainer parent) {
		item.beforeCreation(parent);
	}

	/**
	 * Both arguments reach item unchanged, so the answer depends only on the wrapped port's
	 * connections.
	 */
	public boolean containsTerminal(IConnectionTarget terminal, Link link) {
		return item.containsTerminal(terminal, link);
	}

	/**
	 * The result is item's judgement of obj, since obj is passed through untouched and the proxy's
	 * own identity plays no part.
	 */
	public boolean equals(Object obj) {
		return item.equals(obj);
	}



	public void firePropertyChange(String property, Object oldValue,
			Object newValue) {
		item.firePropertyChange(property, oldValue, newValue);
	}

	public void fireStructureChange(String property, Object child) {
		item.fireStructureChange(property, child);
	}

	public void follow() {
		item.follow();
	}

	public Point getAbsoluteLocation() {
		return item.getAbsoluteLocation();
	}

	public Object getAdditionalData() {
		return item.getAdditionalData();
	}



	/**
	 * getAutoCopiedProps, isAutoCopyProperty and isEnforcedProperty all ask item and pass linkType
	 * through, so their answers depend only on the wrapped port and the given link type.
	 */
	public Collection getAutoCopiedProps(IMapItemProxy linkType) {
		return item.getAutoCopiedProps(linkType);
	}

	public RGB getBackgroundColor() {
		return item.getBackgroundColor();
	}



	public Rectangle getBounds() {
		return item.getBounds();
	}

	public Point getDefaultLabelLocation(GraphicalItem follower,
			Point initialLocation, Dimension initialSize) {

		return item.getDefaultLabelLocation(follower, initialLocation,
				initialSize);
	}

	public MapDiagram getDiagram() {
		return item.getDiagram();
	}

	public Object getEditableValue() {
		return item.getEditableValue();
	}

	

	public ArrayList getFollowers() {
		return item.getFollowers();
	}

	public RGB getForegroundColor() {
		return item.getForegroundColor();
	}

	public IGrid getGrid() {
		return item.getGrid();
	}

	public Image getIcon() {
		return item.getIcon();
	}

	public String getId() {
		return item.getId();
	}

	public Point getLeaderLinkPoint(GraphicalItem follower) {
		return item.getLeaderLinkPoint(follower);
	}

	public ArrayList getLeaders() {
		return item.getLeaders();
	}

	public Integer getLineStyle() {
		return item.getLineStyle();
	}

	public Integer getLineWidth() {
		return item.getLineWidth();
	}

	public Point getLocation() {
		return item.getLocation();
	}

	public String getObjectTypeName() {
		return item.getObjectTypeName();
	}

	public Dimension getOffset() {
		return item.getOffset();
	}

	public AbstractMapItem getParent() {
		return item.getParent();
	}


	public IPropertyDescriptor[] getPropertyDescriptors() {
		return item.getPropertyDescriptors();
	}

	public Object getPropertyValue(Object id) {
		return item.getPropertyValue(id);
	}

	/**
	 * Returns item's proxy reference, which need not be this object; setProxy stores the proxy on
	 * item, not here.
	 */
	public IMapItemProxy getProxy() {
		return item.getProxy();
	}

	public ILeader getSingleLeader() {
		return item.getSingleLeader();
	}

	public Dimension getSize() {
		return item.getSize();
	}

	/**
	 * Returns item's list exactly as item hands it back; nothing here copies or filters it.
	 */
	public List getSourceConnections() {
		return item.getSourceConnections();
	}

	public List getTargetConnections() {
		return item.getTargetConnections();
	}



	/**
	 * Uses item's hash, which keeps it consistent with equals, since equals is also decided by
	 * item.
	 */
	public int hashCode() {
		return item.hashCode();
	}

	public boolean isAutoCopyProperty(Object id, IMapItemProxy linkType) {
		return item.isAutoCopyProperty(id, linkType);
	}

	public boolean isEnforcedProperty(Object id, IMapItemProxy linkType) {
		return item.isEnforcedProperty(id, linkType);
	}

	/**
	 * Property access (descriptors, get, set, reset and this check) is answered by item, so
	 * property edits made through the proxy change the wrapped port.
	 */
	public boolean isPropertySet(Object id) {
		return item.isPropertySet(id);
	}

	public boolean isSnapToGrid() {
		return item.isSnapToGrid();
	}

	public void postCreate() {
		item.postCreate();

	}

	/**
	 * Passes the property set and exclude flag to item unchanged; neither postCreate overload adds
	 * steps of its own.
	 */
	public void postCreate(Set specialProps, boolean excludeFlg) {
		item.postCreate(specialProps, excludeFlg);
	}

	/**
	 * Events received by the proxy as a listener are handed to item.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		item.propertyChange(evt);
	}

	public void refreshOffset() {
		item.refreshOffset();
	}

	public void removeInput(Link connection) {
		item.removeInput(connection);
	}

	public void removeLeader(IMapItemProxy leader) {
		item.removeLeader(leader);
	}

	public void removeOutput(Link connection) {
		item.removeOutput(connection);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		item.removePropertyChangeListener(listener);
	}

	public void replaceLeader(IMapItemProxy oldLeader, IMapItemProxy newLeader) {
		item.replaceLeader(oldLeader, newLeader);
	}

	public void resetPropertyValue(Object id) {
		item.resetPropertyValue(id);
	}

	public void setAdditionalData(Object data) {
		item.setAdditionalData(data);
	}

	public void setBackgroundColor(RGB color) {
		item.setBackgroundColor(color);
	}



	public void setFollowers(ArrayList list) {
		item.setFollowers(list);
	}

	public void setForegroundColor(RGB color) {
		item.setForegroundColor(color);
	}



	public void setId(String id) {
		item.setId(id);
	}



	public void setLineStyle(Integer lineStyle) {
		item.setLineStyle(lineStyle);
	}

	public void setLineWidth(Integer lineWidth) {
		item.setLineWidth(lineWidth);
	}

	public void setLocation(Point location) {
		item.setLocation(location);
	}


	public void setObjectTypeName(String objectTypeName) {
		item.setObjectTypeName(objectTypeName);
	}

	public void setOffset(Dimension offset) {
		item.setOffset(offset);
	}

	public void setParent(AbstractMapItem parent) {
		item.setParent(parent);
	}

	public void setPropertyValue(Object id, Object value) {
		item.setPropertyValue(id, value);
	}

	public void setProxy(IMapItemProxy proxy) {
		item.setProxy(proxy);
	}



	public void setSize(Dimension size) {
		item.setSize(size);
	}
	
	/**
	 * Replaces the list held by item, so later getSourceConnections calls through any proxy over
	 * the same port return it.
	 */
	public void setSourceConnections(List outputConnections) {
		item.setSourceConnections(outputConnections);
	}

	public void setTargetConnections(List inputConnections) {
		item.setTargetConnections(inputConnections);
	}

	/**
	 * Returns item's text, so logs show the wrapped port rather than the proxy.
	 */
	public String toString() {
		return item.toString();
	}
	

}
