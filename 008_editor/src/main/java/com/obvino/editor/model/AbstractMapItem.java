/*
 * Base for model items. Each item holds an id, a parent link, a proxy that stores its attribute
 * values, and a PropertyChangeSupport. The constructor only stashes the initial properties; they
 * reach the proxy later, when postCreate applies them through setPropertyValue, which fires
 * events. postCreate then recurses into container children and into source and target connections.
 * Property reads and writes go through the proxy, except "com.obvino.parent", which reads the
 * parent field. Listener support is rebuilt after deserialization and on clone, so listeners never
 * carry over.
 */
package com.obvino.editor.model;

import com.obvino.common.interfaces.IPropertyChangeSupport;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.ICollectionProperty;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Common abstract class for all those "map" objects representing 
 * elements of the GEF editor, whether they are contained or not in 
 * a hierarchical structure, and whether they participate actively in
 * a GEF viewer or just occupy internal representation in the model.
 */
public abstract class AbstractMapItem implements IPropertySource, Serializable, Cloneable, IPropertyChangeSupport {

    /** Property change support (transent). */
    protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    static final long serialVersionUID = 1;

    /** Element ID. */
    private String id;

    /** Parent of the current element (might be null). */
    private AbstractMapItem parent;

    /** Proxy holding the attributes of the item. */
    private IMapItemProxy proxy;

    /**
     * Set to the runtime class name of the concrete subclass, not of this abstract class.
     */
    private String objectTypeName = getClass().getName();

    public AbstractMapItem() {
        // Leaves the proxy null, so setProxy must be called before any property other than the
        // parent is read or written.
        this(null, new HashMap(), null);
    }

    /**
     * Although declared after the constructors, this initializer runs before any constructor body,
     * so the constructor can already fill the map.
     */
    private transient Map postponedProps = new HashMap();
    
    /**
     * Creates a new map item.
     * @param id the ID of the item/target object
     * @param properties the initial properties of the item
     * @param proxy the proxy of the item/target object
     */
    @SuppressWarnings({"unchecked"})
    public AbstractMapItem(String id, Map properties, IMapItemProxy proxy) {
        this.id = id;
        this.proxy = proxy;
        // Register properties but then require postCreate to be set
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            Object propertyID = it.next();
            Object value = properties.get(propertyID);
            // Entries are copied into this item's own map, so later changes to the caller's map
            // are not seen; the proxy is untouched and no event fires here.
            postponedProps.put(propertyID, value);
        }
    }

    public void postCreate() {
        // With an empty special set and excludeFlg true, no id counts as special, so every
        // postponed property is applied.
        postCreate(Collections.EMPTY_SET, true);
    }

    /**
     * Records each id once it is applied, so a property is set at most once even across several
     * postCreate calls or when shared connections are visited twice.
     */
    private transient Set alreadyHandledProps = new HashSet();
    
	public void postCreate(Set specialProps, boolean excludeFlg) {
        Iterator it = postponedProps.keySet().iterator();
        while (it.hasNext()) {
            Object propertyID = it.next();
            boolean isInSpecialProps = specialProps.contains(propertyID);
            // With excludeFlg true, ids in specialProps are skipped; with false, only they are
            // applied. Example: with specialProps {"a"}, a call with false applies just "a", and a
            // later call with true applies the rest.
            if (isInSpecialProps == excludeFlg) {
                continue;
            }
            if (alreadyHandledProps.contains(propertyID)) {
            	continue;
            }
			alreadyHandledProps.add(propertyID);
            Object value = postponedProps.get(propertyID);
            // Applying through setPropertyValue fires events, so listeners registered by this
            // point see the initial values.
            setPropertyValue(propertyID, value);
        }
        // iterate over all contained objects and request them to do that
        if (this instanceof IContainer) {
            // Only list elements that are AbstractMapItem instances are visited; any others are
            // skipped.
            List children = ((IContainer) this).getChildren();
            if (children != null) {
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    Object child = children.get(i);
                    if (child instanceof AbstractMapItem) {
                        ((AbstractMapItem) child).postCreate(specialProps, excludeFlg);
                    }
                }
            }
        }
        // Connections get the same pass, so their postponed properties are applied together with
        // those of the items they join.
        if (this instanceof ConnectionTargetItem) {
            List source = ((ConnectionTargetItem) this).getSourceConnections();
            int size = source.size();
            for (int i = 0; i < size; i++) {
                Object child = source.get(i);
                if (child instanceof AbstractMapItem) {
                    ((AbstractMapItem) child).postCreate(specialProps, excludeFlg);
                }
            }
            List target = ((ConnectionTargetItem) this).getTargetConnections();
            int targetSize = target.size();
            for (int i = 0; i < targetSize; i++) {
                Object child = target.get(i);
                if (child instanceof AbstractMapItem) {
                    ((AbstractMapItem) child).postCreate(specialProps, excludeFlg);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
     */
    public Object getEditableValue() {
        return getProperties();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object id) {
        if ("com.obvino.parent".equals(id)) {
            return getParent();
        } else {
            return proxy.getAttributeValue(id.toString());
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
     */
    public boolean isPropertySet(Object id) {
        // True only when the proxy lists the attribute name and its value is non-null.
        if (getProperties().containsKey(id) && proxy.getAttributeValue(id.toString()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
     */
    public void resetPropertyValue(Object id) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object id, Object value) {
        // The old value is read before the write so the event can carry both values.
        Object oldValue = proxy.getAttributeValue(id.toString());
        proxy.setAttributeValue(id.toString(), value);
        // The cast requires property ids to be Strings; any other id fails here with a
        // ClassCastException.
        firePropertyChange((String) id, oldValue, value);
    }

    /**
     * Returns the ID of the current element.
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * Changes the ID of the element.
     * @param id new ID
     */
    public void setId(String id) {
        this.id = id;
    }

    public void fireStructureChange(String property, Object child) {
        // A null old value means the event is never suppressed as unchanged.
        if (listeners != null) {
            listeners.firePropertyChange(property, null, child);
        }
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        // For collection properties the old value is sent as null, so an event still fires when
        // the same collection object is set again. Other values use the usual rule: equal non-null
        // old and new values fire nothing.
        if (newValue instanceof ICollectionProperty) {
            listeners.firePropertyChange(property, null, newValue);
        } else {
            listeners.firePropertyChange(property, oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Listener support is transient, so it is rebuilt here; a restored item starts with no
        // listeners.
        listeners = new PropertyChangeSupport(this);
    }

    protected static IPropertyDescriptor[] combineDescriptors(IPropertyDescriptor d1[],
            IPropertyDescriptor d2[]) {
        // Puts d1 first, then d2. Example: lengths 2 and 3 give 5 entries, with d2[0] at index 2.
        IPropertyDescriptor[] dc = new IPropertyDescriptor[d1.length + d2.length];
        for (int i = 0; i < d1.length; i++) {
            dc[i] = d1[i];
        }

        for (int i = 0; i < d2.length; i++) {
            dc[i + d1.length] = d2[i];
        }
        return dc;
    }

    public AbstractMapItem getParent() {
        return parent;
    }

    public void setParent(AbstractMapItem parent) {
        this.parent = parent;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }

    public IMapItemProxy getProxy() {
        return proxy;
    }

    public void setProxy(IMapItemProxy proxy) {
        this.proxy = proxy;
    }

    protected Object getItem(Object o) {
        if (o instanceof IMapItemProxy) {
            return ((IMapItemProxy) o).getMapItem();
        } else {
            return o;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so parent, proxy and postponed properties are
        // shared with the original. The id is cleared, and a fresh listener support gives the copy
        // no listeners and makes it the source of its own events.
        AbstractMapItem rc = (AbstractMapItem) super.clone();
        rc.id = null;
        rc.listeners = new PropertyChangeSupport(rc);
        return rc;
    }

    public MapDiagram getDiagram() {
        // Climbs the parent chain: a MapDiagram parent is returned directly, a LayerModel parent
        // is asked for its diagram, and a missing parent yields null.
        if (parent == null) {
            return null;
        } else if (parent instanceof MapDiagram) {
            return (MapDiagram) parent;
        } else if (parent instanceof LayerModel) {
            return ((LayerModel) parent).getDiagram();
        } else {
            return parent.getDiagram();
        }
    }

    private Map getProperties() {
        // Builds a fresh snapshot from the proxy with string keys, so edits to the returned map,
        // including through getEditableValue, do not reach the proxy.
        Map rc = new HashMap();
        Iterator keys = proxy.getAttributeNames().iterator();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            rc.put(key, proxy.getAttributeValue(key));
        }
        return rc;
    }

	public boolean isRootItem() {
		return false;
	}

}
