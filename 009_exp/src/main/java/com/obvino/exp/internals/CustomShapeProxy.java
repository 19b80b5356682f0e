/*
 * Wraps a CustomShape and forwards every overridden method to it. The proxy can therefore stand
 * wherever a CustomShape is expected, while all reads and writes land on the wrapped object.
 * setItem must be called before any other method, because each forwarding method dereferences the
 * wrapped item. Methods of CustomShape that are not overridden here still run against the proxy's
 * own inherited state, not the wrapped shape's.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class CustomShapeProxy extends CustomShape implements IAbstractMapItemProxy{

    /**
     * Null until setItem runs; while it is null, every forwarding method throws
     * NullPointerException.
     */
    CustomShape item;

    /**
     * The argument must be a CustomShape, or the cast throws ClassCastException. Calling this
     * again redirects all later calls to the new shape.
     */
    public void setItem(AbstractMapItem item) {
        this.item = (CustomShape)item;
    }

    public void addChild(AbstractMapItem child) {
        item.addChild(child);
    }

    /**
     * Leader links are kept by the wrapped shape; addLeader, removeLeader and replaceLeader all
     * act on it.
     */
    public void addLeader(IMapItemProxy leader) {
        item.addLeader(leader);
    }

    /**
     * Listeners register on the wrapped shape, so they hear changes fired there, including those
     * sent through firePropertyChange and fireStructureChange below.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        item.addPropertyChangeListener(listener);
    }

    /**
     * Creation hooks act on the wrapped shape's state, not on the fields the proxy inherits.
     */
    public void beforeCreation(IContainer parent) {
        item.beforeCreation(parent);
    }

    /**
     * Returns a copy of the wrapped shape, not a new proxy.
     */
    public Object clone() throws CloneNotSupportedException {
        return item.clone();
    }

    /**
     * Equality and hashCode both come from the wrapped shape, which keeps them consistent with
     * each other; whether proxy.equals(proxy) holds depends on how the wrapped shape's equals
     * treats the proxy object.
     */
    public boolean equals(Object obj) {
        return item.equals(obj);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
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
     * Geometry such as bounds, location, offset and size is read from and written to the wrapped
     * shape, so setLocation on the proxy moves that shape.
     */
    public Rectangle getBounds() {
        return item.getBounds();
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

    public Point getDefaultLabelLocation(GraphicalItem follower, Point initialLocation, Dimension initialSize) {
        return item.getDefaultLabelLocation(follower, initialLocation, initialSize);
    }

    public MapDiagram getDiagram() {
        return item.getDiagram();
    }

    public Object getEditableValue() {
        return item.getEditableValue();
    }

    /**
     * Follower and leader lists are taken from the wrapped shape, so changes made through them
     * concern that shape's links.
     */
    public ArrayList getFollowers() {
        return item.getFollowers();
    }

    public RGB getForegroundColor() {
        return item.getForegroundColor();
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
     * Returns whatever proxy the wrapped shape records, which setProxy sets and which need not be
     * this object.
     */
    public IMapItemProxy getProxy() {
        return item.getProxy();
    }

    public Dimension getRawShapeSize() {
        return item.getRawShapeSize();
    }

    public Point getShapeLocation() {
        return item.getShapeLocation();
    }

    public Dimension getShapeSize() {
        return item.getShapeSize();
    }

    public ILeader getSingleLeader() {
        return item.getSingleLeader();
    }

    public Dimension getSize() {
        return item.getSize();
    }

    public PointList getTemplate() {
        return item.getTemplate();
    }

    public TextProperty getText() {
        return item.getText();
    }

    public int hashCode() {
        return item.hashCode();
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
     * Like the no-argument variant, this runs the creation step on the wrapped shape with the
     * given property set and flag.
     */
    public void postCreate(Set specialProps, boolean excludeFlg) {
        item.postCreate(specialProps, excludeFlg);
    }

    /**
     * Events delivered to the proxy as a listener are handled by the wrapped shape, as if it were
     * registered itself.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        item.propertyChange(evt);
    }

    public void refreshOffset() {
        item.refreshOffset();
    }

    public void removeChild(AbstractMapItem child) {
        item.removeChild(child);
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

    /**
     * Property-sheet access, through getPropertyValue, setPropertyValue, resetPropertyValue and
     * isPropertySet, all works on the wrapped shape's properties.
     */
    public void setPropertyValue(Object id, Object value) {
        item.setPropertyValue(id, value);
    }

    public void setProxy(IMapItemProxy proxy) {
        item.setProxy(proxy);
    }

    public void setSize(Dimension size) {
        item.setSize(size);
    }

    public void setText(List text) {
        item.setText(text);
    }

    /**
     * The proxy reports the wrapped shape's text, so printed output does not tell the two apart.
     */
    public String toString() {
        return item.toString();
    }
}
