/*
 * Wraps a Link so it can stand wherever a Link is expected, while all behaviour and state come
 * from another Link instance given through setItem. The class extends Link and implements
 * IAbstractMapItemProxy, and setItem from that interface supplies the target. Each instance method
 * then passes its arguments unchanged to item and returns item's result. setItem must therefore be
 * called first, because every other instance method dereferences item. Identity methods such as
 * equals, hashCode and toString also forward, so the proxy answers as the wrapped link does.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.LinkBendpoint;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Link that forwards every call to the wrapped link item.
 */
public class LinkProxy extends Link implements IAbstractMapItemProxy {
	/**
	 * The wrapped link that receives every forwarded call; it is null until setItem runs, so any
	 * forwarding method called earlier throws NullPointerException. It has package access, so
	 * classes in this package can read or replace it directly without the cast in setItem.
	 */
	Link item;
	
	/**
	 * The cast throws ClassCastException for an AbstractMapItem that is not a Link, while null
	 * passes the cast and leaves every forwarding method throwing until a real link is set.
	 */
	@Override
	public void setItem(AbstractMapItem item) {
		this.item=(Link)item;
	}

	/**
	 * A static method cannot forward through item: this one hides Link's static method of the same
	 * name and returns exactly what Link's version returns, whatever link is wrapped.
	 */
	public static IPropertyDescriptor[] getLinkDescriptors() {

		return Link.getLinkDescriptors();
	}

	/**
	 * Leader bookkeeping (add, remove, replace, getLeaders, getSingleLeader) lands on item, so
	 * leaders added through the proxy are visible to code that holds item directly, and the
	 * reverse.
	 */
	public void addLeader(IMapItemProxy leader) {
		item.addLeader(leader);
	}

	/**
	 * Listeners are registered on item rather than on the proxy, so removing one must also reach
	 * that same item, through this proxy or another one over the same link.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		item.addPropertyChangeListener(listener);
	}

	public void beforeCreation(IContainer parent) {
		item.beforeCreation(parent);
	}

	public boolean containsTerminal(IConnectionTarget terminal) {

		return item.containsTerminal(terminal);
	}

	public boolean containsTerminal(IConnectionTarget terminal,
			IConnectionTarget fork) {

		return item.containsTerminal(terminal, fork);
	}

	/**
	 * The result is item's own judgement of obj, since obj is passed through untouched and the
	 * proxy itself never takes part in the comparison.
	 */
	public boolean equals(Object obj) {
		return item.equals(obj);
	}




	/**
	 * Fires on item, the same object that holds the listeners added through this proxy.
	 */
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



	public RGB getBackgroundColor() {

		return item.getBackgroundColor();
	}

	/**
	 * Bendpoint reads and edits (get, insert, set, remove and replacing the whole list) all work
	 * on item's bendpoints, and index ranges and errors are whatever item applies.
	 */
	public LinkBendpoint getBendpoint(int index) {

		return item.getBendpoint(index);
	}

	/**
	 * Hands back item's list exactly as item returns it, with no wrapping or copying done here.
	 */
	public List getBendpoints() {
		return item.getBendpoints();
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



	public double getFollowerOffset(IMapItemProxy follower) {

		return item.getFollowerOffset(follower);
	}

	public ArrayList getFollowers() {

		return item.getFollowers();
	}

	public RGB getForegroundColor() {

		return item.getForegroundColor();
	}

	public Boolean getForksAllowed() {

		return item.getForksAllowed();
	}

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

	public Map getLinkPoints() {

		return item.getLinkPoints();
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





	/**
	 * Property access (descriptors, get, set, reset, isPropertySet and the editable value) goes to
	 * item, so any caller editing properties through the proxy changes the wrapped link.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {

		return item.getPropertyDescriptors();
	}

	public Object getPropertyValue(Object id) {

		return item.getPropertyValue(id);
	}

	/**
	 * Returns item's proxy reference, which need not be this object; setProxy likewise records the
	 * proxy on item and not on this object.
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
	 * Source and target endpoints, including unsetSource and unsetTarget, are read and changed on
	 * item.
	 */
	public IConnectionTarget getSource() {
		return item.getSource();
	}

	public IConnectionTarget getTarget() {
		return item.getTarget();
	}



	/**
	 * Uses the same hash as item, which keeps it in step with equals, since equals is also decided
	 * by item.
	 */
	public int hashCode() {
		return item.hashCode();
	}

	public void hide() {
		item.hide();
	}

	/**
	 * Inserts into item's bendpoint list, so the index refers to item's list and not to any list
	 * inherited by the proxy.
	 */
	public void insertBendpoint(int index, Bendpoint point) {
		item.insertBendpoint(index, point);
	}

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
	 * Passes the property set and exclude flag to item unchanged, and the proxy adds no creation
	 * step of its own to either overload.
	 */
	public void postCreate(Set specialProps, boolean excludeFlg) {
		item.postCreate(specialProps, excludeFlg);
	}

	/**
	 * An event delivered to the proxy as a listener is handed to item, so registering the proxy as
	 * a listener has the same effect as registering item.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		item.propertyChange(evt);
	}

	public void refreshOffset() {
		item.refreshOffset();
	}

	public void removeBendpoint(int index) {
		item.removeBendpoint(index);
	}

	public void removeLeader(IMapItemProxy leader) {
		item.removeLeader(leader);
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

	public void restore() {
		item.restore();
	}

	public void setAdditionalData(Object data) {
		item.setAdditionalData(data);

	}

	public void setBackgroundColor(RGB color) {
		item.setBackgroundColor(color);
	}

	public void setBendpoint(int index, Bendpoint point) {
		item.setBendpoint(index, point);
	}

	public void setBendpoints(List bendpoints) {
		item.setBendpoints(bendpoints);
	}

	public void setFollowerOffset(IMapItemProxy follower, double offset) {
		item.setFollowerOffset(follower, offset);
	}

	public void setFollowers(ArrayList list) {
		item.setFollowers(list);
	}

	public void setForegroundColor(RGB color) {
		item.setForegroundColor(color);
	}

	public void setForksAllowed(Boolean forksAllowed) {
		item.setForksAllowed(forksAllowed);
	}



	public void setId(String id) {
		item.setId(id);
	}

	public void setLeaderLinkPoint(GraphicalItem follower, Point point) {
		item.setLeaderLinkPoint(follower, point);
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

	public void setSource(IConnectionTarget source) {
		item.setSource(source);
	}

	public void setTarget(IConnectionTarget target) {
		item.setTarget(target);
	}

	/**
	 * Reports item's text, so logs show the wrapped link rather than anything about the proxy.
	 */
	public String toString() {
		return item.toString();
	}

	public void unsetSource() {
		item.unsetSource();
	}

	public void unsetTarget() {
		item.unsetTarget();
	}
	

}
