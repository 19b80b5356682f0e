/*
 * Wraps another Symbol and forwards every overridden call to it, so the proxy can stand wherever a
 * Symbol is expected while all state, listeners and connections live in the wrapped instance.
 * setItem must run before any other instance method, because each forwarder dereferences the item
 * field and throws NullPointerException while it is still null. The inherited Symbol state of the
 * proxy itself is bypassed by every method shown here. Identity methods (equals, hashCode,
 * toString) and clone forward as well, so callers see the wrapped symbol rather than the proxy.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Symbol;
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

public class SymbolProxy
    extends Symbol implements IAbstractMapItemProxy {
  /**
   * Target of every forwarded call; package-private and assigned only through setItem in this
   * class.
   */
  Symbol item;

  public void setItem(AbstractMapItem item) {
    // The cast throws ClassCastException for any AbstractMapItem that is not a Symbol, so only
    // Symbols can be wrapped. Calling this again re-targets the proxy, and later calls then act on
    // the new item.
    this.item = (Symbol) item;
  }

  /**
   * Static, so it cannot reach the item field; it just exposes Symbol's own static descriptor
   * table under the proxy class.
   */
  public static IPropertyDescriptor[] getSymbolDescriptors() {
    return Symbol.getSymbolDescriptors();
  }

  public void addChild(AbstractMapItem child) {
    // Children are attached to the wrapped symbol, so getChildren on the proxy or the item shows
    // them alike.
    item.addChild(child);
  }

  /**
   * Connection lists are held by the wrapped symbol; adding an input here and reading
   * getTargetConnections later both go to the same object.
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
    // Listeners register on the wrapped item, so they receive whatever events that item fires,
    // including those triggered through this proxy.
    item.addPropertyChangeListener(listener);
  }

  public void beforeCreation(IContainer parent) {
    item.beforeCreation(parent);
  }

  public Object clone() throws CloneNotSupportedException {
    // Returns a clone of the wrapped symbol, not a new proxy; a caller that clones the proxy gets
    // a plain copy of the item.
    return item.clone();
  }

  public void cloneChildren(Symbol rc) throws CloneNotSupportedException {
    item.cloneChildren(rc);
  }

  public boolean containsTerminal(IConnectionTarget terminal,
                                  Link connection) {
    return item.containsTerminal(terminal, connection);
  }

  public boolean equals(Object obj) {
    // Equality is decided by the wrapped item, so a proxy compares as the item does, and two
    // proxies over one item give whatever that item's equals returns for a proxy argument.
    return item.equals(obj);
  }

  public void firePropertyChange(String property, Object oldValue,
                                 Object newValue) {
    // Fires on the wrapped item's listeners, so listeners added through this proxy receive it.
    item.firePropertyChange(property, oldValue, newValue);
  }

  public void fireStructureChange(String property, Object child) {
    item.fireStructureChange(property, child);
  }

  public void follow() {
    item.follow();
  }

  public Point getAbsoluteLocation() {
    // Location, bounds, size and centre getters all report the wrapped symbol's geometry, so
    // moving either object is visible through both.
    return item.getAbsoluteLocation();
  }

  public Object getAdditionalData() {
    // Any object stored by setAdditionalData on the proxy is returned here, since both go to the
    // wrapped item.
    return item.getAdditionalData();
  }

  public double getAngle() {
    return item.getAngle();
  }

  public Collection getAutoCopiedProps(IMapItemProxy linkType) {
    return item.getAutoCopiedProps(linkType);
  }

  public RGB getBackgroundColor() {
    return item.getBackgroundColor();
  }

  public Rectangle getBounds() {
    return item.getBounds();
  }

  public Point getCenter() {
    return item.getCenter();
  }

  public Point getChildLocation(Point sourceLocation) {
    return item.getChildLocation(sourceLocation);
  }

  public Point getChildLocation(Point sourceLocation, AbstractMapItem child) {
    return item.getChildLocation(sourceLocation, child);
  }

  public List getChildren() {
    return item.getChildren();
  }

  public Integer getDecoratorForLocation(Point location) {
    return item.getDecoratorForLocation(location);
  }

  public Point getDefaultLabelLocation(GraphicalItem follower,
                                       Point initialLocation,
                                       Dimension initialSize) {
    return item.getDefaultLabelLocation(follower, initialLocation, initialSize);
  }

  public Point getDefaultOffset() {
    return item.getDefaultOffset();
  }

  public MapDiagram getDiagram() {
    // The diagram reported is the wrapped item's; the proxy itself holds no diagram of its own.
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

  public com.obvino.editor.styledtext.TextProperty getFormula() {
    return item.getFormula();
  }

  public Point getGeomCenter() {
    return item.getGeomCenter();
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

  public Point getLeftOrthCenter() {
    return item.getLeftOrthCenter();
  }

  public Integer getLineStyle() {
    return item.getLineStyle();
  }

  public Integer getLineWidth() {
    return item.getLineWidth();
  }

  public Link getLink1() {
    return item.getLink1();
  }

  public Link getLink2() {
    return item.getLink2();
  }

  public Point getLocation() {
    return item.getLocation();
  }

  public Rectangle getMinSize() {
    return item.getMinSize();
  }

  public String getObjectTypeName() {
    return item.getObjectTypeName();
  }

  public Dimension getOffset() {
    return item.getOffset();
  }

  /**
   * Parent comes from the wrapped item, so setParent on the proxy and on the item are
   * interchangeable.
   */
  public AbstractMapItem getParent() {
    return item.getParent();
  }

  public Integer getPortType(Point location) {
    return item.getPortType(location);
  }

  public IPropertyDescriptor[] getPropertyDescriptors() {
    // Property-sheet access (descriptors, get, set, reset, isPropertySet) all go to the wrapped
    // item, so editing through the proxy changes the real symbol.
    return item.getPropertyDescriptors();
  }

  public Object getPropertyValue(Object id) {
    return item.getPropertyValue(id);
  }

  public IMapItemProxy getProxy() {
    // Returns the proxy recorded on the wrapped item, which is whatever setProxy stored there and
    // not necessarily this object.
    return item.getProxy();
  }

  public Point getRightOrthCenter() {
    return item.getRightOrthCenter();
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

  public int hashCode() {
    // Matches the wrapped item's hash, which keeps it in line with the forwarded equals.
    return item.hashCode();
  }

  public boolean isAutoCopyProperty(Object id, IMapItemProxy linkType) {
    return item.isAutoCopyProperty(id, linkType);
  }

  public boolean isCoreItem(IMapItemProxy item) {
    // The parameter named item shadows the field, so this.item is needed to reach the wrapped
    // symbol.
    return this.item.isCoreItem(item);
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

  public void postCreate() {
    // Both postCreate overloads forward separately, so the wrapped item's own overload chain
    // decides how the no-argument form relates to the two-argument one.
    item.postCreate();
  }

  public void postCreate(Set specialProps, boolean excludeFlg) {
    item.postCreate(specialProps, excludeFlg);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Lets the proxy be registered as a listener elsewhere while events are handled by the wrapped
    // item.
    item.propertyChange(evt);
  }

  public void refreshOffset() {
    item.refreshOffset();
  }

  public void removeChild(AbstractMapItem child) {
    item.removeChild(child);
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
    // The list is handed to the wrapped item as is; whether it is copied depends on
    // Symbol.setFollowers.
    item.setFollowers(list);
  }

  public void setForegroundColor(RGB color) {
    item.setForegroundColor(color);
  }

  public void setGeomCenter(Point geomCenter) {
    item.setGeomCenter(geomCenter);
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
    // Sets the proxy on the wrapped item; passing this proxy makes getProxy on either object
    // return it.
    item.setProxy(proxy);
  }

  public void setSize(Dimension size) {
    item.setSize(size);
  }

  public void setSourceConnections(List outputConnections) {
    // Replaces the wrapped item's source connection list; the proxy keeps no list of its own to
    // sync.
    item.setSourceConnections(outputConnections);
  }

  public void setTargetConnections(List inputConnections) {
    item.setTargetConnections(inputConnections);
  }

  public String toString() {
    // Prints the wrapped item, so logs do not show that a proxy is in use.
    return item.toString();
  }

  public void updateAnchors(Point oldPos, Point newPos) {
    // Anchor updates act on the wrapped item's connections, given the old and new positions.
    item.updateAnchors(oldPos, newPos);
  }
}
