/*
 * Lets a LayerModel be reached through a wrapper object of the same type: every overridden method
 * calls the wrapped layer stored in item and returns what it returns. Child management, diagram
 * assignment, geometry and properties all land on that wrapped layer. The setItem method at the
 * end must be called before any other, because item is null until then and each forwarding call
 * throws NullPointerException. Any LayerModel method not overridden here uses the wrapper's own
 * inherited state instead of item.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.LayerModel;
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
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Subclassing LayerModel lets the wrapper pass wherever a LayerModel is expected.
 */
public class LayerModelProxy extends LayerModel implements
		IAbstractMapItemProxy {

	/**
	 * The wrapped layer; it is the only field the overridden methods use.
	 */
	LayerModel item;

	/**
	 * Returns whatever item.clone() produces, so the copy is made from the wrapped layer. A
	 * CloneNotSupportedException thrown there propagates unchanged.
	 */
	public Object clone() throws CloneNotSupportedException {
		return item.clone();
	}
	/**
	 * The child is added to the wrapped layer, so getChildren below returns item's children, and
	 * removeChild works on that same collection.
	 */
	public void addChild(AbstractMapItem child) {
		item.addChild(child);
	}
	public void addLeader(IMapItemProxy leader) {
		item.addLeader(leader);
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		item.addPropertyChangeListener(listener);
	}
	public void beforeCreation(IContainer parent) {
		item.beforeCreation(parent);
	}
	/**
	 * Decided by item.equals(obj) alone, so the wrapper adds nothing to the comparison.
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
	public RGB getBackgroundColor() {
		return item.getBackgroundColor();
	}
	public Rectangle getBounds() {
		return item.getBounds();
	}
	/**
	 * Both overloads hand the source point, and the child when given, to item, so child placement
	 * follows the wrapped layer's rules.
	 */
	public Point getChildLocation(Point sourceLocation) {
		return item.getChildLocation(sourceLocation);
	}
	public Point getChildLocation(Point sourceLocation, AbstractMapItem child) {
		return item.getChildLocation(sourceLocation, child);
	}
	public List getChildren() {
		return item.getChildren();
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
	 * Shares item's hash code, in line with the forwarded equals above.
	 */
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
	public void postCreate(Set specialProps, boolean excludeFlg) {
		item.postCreate(specialProps, excludeFlg);
	}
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
	/**
	 * The diagram is stored on item, so getDiagram above reads it back from the wrapped layer.
	 */
	public void setDiagram(MapDiagram diagram) {
		item.setDiagram(diagram);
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
	/**
	 * Writes the proxy reference on item, the value getProxy above returns.
	 */
	public void setProxy(IMapItemProxy proxy) {
		item.setProxy(proxy);
	}
	public void setSize(Dimension size) {
		item.setSize(size);
	}
	public String toString() {
		return item.toString();
	}
	/**
	 * Casts to LayerModel, so any other AbstractMapItem subtype throws ClassCastException and the
	 * old target stays. A null argument is stored and makes later forwarding calls throw
	 * NullPointerException.
	 */
	public void setItem(AbstractMapItem item) {
		this.item=(LayerModel)item;
		
	}
}
