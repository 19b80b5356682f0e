/*
 * Keeps the links of a port or fork on the item itself. addInput and addOutput store the link's
 * proxy, not the link, in the list under the input or output connection id, then fire a structure
 * change naming that id and proxy; the remove methods do the same with removal. The getters create
 * a missing list and store it through the setters, so every later call sees the same list.
 * Auto-copy questions go to the item's proxy, and label placement starts from the centre of the
 * item's absolute bounds.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Graphical item that links attach to (ports and forks). The incoming and
 * outgoing links are kept as lists of link proxies in the item's properties.
 */
public abstract class ConnectionTargetItem extends GraphicalItem implements IConnectionTarget, ILeader {

	/**
	 * One array is shared by every instance and returned as is by getPropertyDescriptors, so
	 * changing it changes the property sheet of all these items.
	 */
	private static IPropertyDescriptor[] targetDescriptors = new IPropertyDescriptor[] {
			new LocationPropertyDescriptor("com.obvino.location", "Location"),
			new SizePropertyDescriptor("com.obvino.size", "Size"),
			PropertyDescriptors.FOREGROUND_COLOR,
			PropertyDescriptors.BACKGROUND_COLOR,
			PropertyDescriptors.LINE_WIDTH,
			PropertyDescriptors.PORT_TYPE,
			PropertyDescriptors.STOICHIOMETRIC_COEFFICIENT,
			PropertyDescriptors.TEXT};

	public ConnectionTargetItem(String id, Map properties, IMapItemProxy proxy) {
		super(id, properties, proxy);
	}

	public ConnectionTargetItem() {
		super();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return targetDescriptors;
	}

	public List getTargetConnections() {
		// Created on first use and stored, so callers can add to the returned list.
		List inputConnections = (List) super.getPropertyValue("com.obvino.inputConnections");
		if (inputConnections == null) {
			inputConnections = new ArrayList();
			setTargetConnections(inputConnections);
		}
		return inputConnections;
	}

	/**
	 * Same lazy creation as the input list, under the output connection id.
	 */
	public List getSourceConnections() {
		List outputConnections = (List) super.getPropertyValue("com.obvino.outputConnections");
		if (outputConnections == null) {
			outputConnections = new ArrayList();
			setSourceConnections(outputConnections);
		}
		return outputConnections;
	}

	public void setTargetConnections(List connections) {
		super.setPropertyValue("com.obvino.inputConnections", connections);
	}

	public void setSourceConnections(List connections) {
		super.setPropertyValue("com.obvino.outputConnections", connections);
	}

	public void addInput(Link connection) {
		getTargetConnections().add(connection.getProxy());
		fireStructureChange("com.obvino.inputConnections", connection.getProxy());
	}

	public void addOutput(Link connection) {
		getSourceConnections().add(connection.getProxy());
		fireStructureChange("com.obvino.outputConnections", connection.getProxy());
	}

	public void removeInput(Link connection) {
		// List.remove drops the first proxy equal to the link's. If none is there, the list is
		// unchanged but the change event is still fired.
		getTargetConnections().remove(connection.getProxy());
		fireStructureChange("com.obvino.inputConnections", connection.getProxy());
	}

	public void removeOutput(Link connection) {
		getSourceConnections().remove(connection.getProxy());
		fireStructureChange("com.obvino.outputConnections", connection.getProxy());
	}

	/**
	 * Ids of this item's properties that are copied over the given link; they
	 * come from this item's proxy.
	 */
	public Collection getAutoCopiedProps(IMapItemProxy link) {
		return getProxy().getAutoCopyingPropsNames(link, IMapItemProxy.ALL_AUTO_COPY);
	}

	public boolean isAutoCopyProperty(Object propertyId, IMapItemProxy link) {
		// Asks the proxy again on each call; nothing is cached on this item.
		return getAutoCopiedProps(link).contains(propertyId);
	}

	public boolean isEnforcedProperty(Object propertyId, IMapItemProxy link) {
		// Uses FORCE_AUTO_COPY rather than ALL_AUTO_COPY, so only ids the proxy reports under that
		// mode count.
		return getProxy().getAutoCopyingPropsNames(link, IMapItemProxy.FORCE_AUTO_COPY).contains(propertyId);
	}

	/**
	 * The centre of this item in absolute coordinates.
	 */
	public Point getLeaderLinkPoint(GraphicalItem follower) {
		return new Rectangle(getAbsoluteLocation(), getSize()).getCenter();
	}

	/**
	 * Puts the label right of the item, vertically centred on it.
	 */
	public Point getDefaultLabelLocation(GraphicalItem follower, Point initialLocation, Dimension labelSize) {
		Point linkPoint = getLeaderLinkPoint(follower);
		// E.g. absolute location (0, 0), size 20x10 and label height 8: the centre is (10, 5), and
		// the shift (10 + 2, -4) gives (22, 1). That is two pixels past the right edge, with the
		// label's middle on the item's centre line.
		return linkPoint.getTranslated(getSize().width / 2 + 2, -labelSize.height / 2);
	}
}
