/*
 * Stands in for an existing FreeFormProcess: the wrapper is itself a FreeFormProcess, but each
 * overridden method hands its call to the wrapped instance held in item and returns that
 * instance's result. That includes the formula, property descriptors, connection lists and
 * listener registration. setItem has to be called before anything else, since item starts out null
 * and each forwarding call would throw NullPointerException. Methods of FreeFormProcess that are
 * not overridden here run against the wrapper's own inherited fields and ignore item.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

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
 * Subclassing FreeFormProcess lets the wrapper be assigned and cast wherever that type is
 * required.
 */
public class FreeFormProcessProxy extends FreeFormProcess implements
		IAbstractMapItemProxy {
	/**
	 * Holds the wrapped process; no overridden method reads any other field of the wrapper.
	 */
	FreeFormProcess item;

	/**
	 * The cast to FreeFormProcess throws ClassCastException for any other AbstractMapItem subtype,
	 * leaving the previous target in place. Calling it again retargets every later call, and a
	 * null argument makes later calls fail with NullPointerException.
	 */
	public void setItem(AbstractMapItem item) {
		this.item = (FreeFormProcess) item;
	}

	/**
	 * The incoming link is added to the wrapped process; removeInput below takes it off the same
	 * object.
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

	/**
	 * Registration is done on item, which is also where firePropertyChange and fireStructureChange
	 * are sent, so listeners added through the wrapper are managed by item.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		item.addPropertyChangeListener(listener);
	}

	public void beforeCreation(IContainer parent) {
		item.beforeCreation(parent);
	}

	public boolean containsTerminal(IConnectionTarget terminal,
			Link visitedConnection) {
		return item.containsTerminal(terminal, visitedConnection);
	}

	/**
	 * The answer comes from item.equals(obj) alone, so it depends only on how the wrapped process
	 * compares the argument.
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
	 * The link type is passed straight through, so auto-copy and enforced-property answers here
	 * and in isAutoCopyProperty and isEnforcedProperty are item's answers for that type.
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

	/**
	 * Returns the wrapped process's formula object as item hands it back.
	 */
	public TextProperty getFormula() {
		return item.getFormula();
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
	 * Reads the proxy reference kept by item, the value setProxy below stores, so it equals this
	 * wrapper only if that was stored.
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

	public List getSourceConnections() {
		return item.getSourceConnections();
	}

	public List getTargetConnections() {
		return item.getTargetConnections();
	}

	/**
	 * Taken from item, so the wrapper and the wrapped process share one hash code, consistent with
	 * equals above.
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

	public boolean isPropertySet(Object id) {
		return item.isPropertySet(id);
	}

	public boolean isSnapToGrid() {
		return item.isSnapToGrid();
	}

	/**
	 * Both postCreate overloads call the matching overload on item; the special property set and
	 * the exclude flag reach item unchanged.
	 */
	public void postCreate() {
		item.postCreate();
	}

	public void postCreate(Set specialProps, boolean excludeFlg) {
		item.postCreate(specialProps, excludeFlg);
	}

	/**
	 * Allows the wrapper to be registered as a listener somewhere else while item handles each
	 * event it receives.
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

	/**
	 * The list is handed to item as given; the wrapper keeps no follower list of its own in these
	 * methods.
	 */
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

	/**
	 * Sets the parent on item, so getParent above and getAbsoluteLocation read the value stored on
	 * the wrapped process.
	 */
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
	 * The given list replaces item's list; null or empty lists reach item unchecked.
	 */
	public void setSourceConnections(List outputConnections) {
		item.setSourceConnections(outputConnections);
	}

	public void setTargetConnections(List inputConnections) {
		item.setTargetConnections(inputConnections);
	}

	/**
	 * Shows the wrapped process's text, so the wrapper is indistinguishable from it in logs.
	 */
	public String toString() {
		return item.toString();
	}
}
