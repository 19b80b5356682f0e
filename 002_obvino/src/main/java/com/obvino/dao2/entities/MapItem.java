/*
 * A MapItem serves as its own proxy and wraps a separate AbstractMapItem, which setMapItem sets.
 * Property values, editable values, listeners and change events all pass through to the wrapped
 * item, so setMapItem has to be called before any of them. Children come from the wrapped item
 * when it is an IContainer, and otherwise from a local list. Named MapItemAttribute values are
 * kept alongside. The context supplies the ObjectType used for property descriptors and the
 * data-source name used to create attributes, so setContext must come before setAttributeValue.
 */
package com.obvino.dao2.entities;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LinkBendpoint;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class MapItem extends AbstractMapItem implements IMapItemProxy {
	private static final long serialVersionUID = 8633006418856726217L;
	/**
	 * Transient, and left null for new or cloned items until an id is assigned.
	 */
	private transient String id;
	private String objectType;
	@Override
	public IMapItemProxy getProxy() {
		return this;
	}
	/**
	 * Holds extra property descriptors, by name, for attributes that the object type does not
	 * declare. setAttributeValue fills it, and getPropertyDescriptors appends it.
	 */
	private Map descriptors = new HashMap();
	private Map attributes = new HashMap();
	private boolean saved = false;
	/**
	 * Maps a child alias to an object type name. createChild looks up aliases here, and
	 * isCanBeChild checks the type names.
	 */
	private Map possibleChildren;
	private Context context;
	private String contextName;
	/**
	 * Used only when the wrapped item is not an IContainer.
	 */
	private List children;
	/**
	 * Maps a link's object type to a map from an Integer kind to a Set of property names.
	 */
	private Map autoCopyMapping;
	private AbstractMapItem mapItem;
	
	public MapItem() {
		
	}
	public MapItem(String objectType) {
		this(null, objectType);
	}
	
	public MapItem(String id, String objectType) {
		this.id = id;
		this.objectType = objectType;
	}

	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	@Override
	public AbstractMapItem getParent() {
		if (super.getParent() != null){
			// Returns the parent's proxy, so callers get the MapItem side rather than the parent's
			// wrapped item.
			return (AbstractMapItem) super.getParent().getProxy();
		}
		
		return null;
	}
	
	@Override
	public void setParent(AbstractMapItem parent) {
		super.setParent(parent);
		// Keeps this item and the wrapped item in step, which requires setMapItem to have been
		// called first.
		this.mapItem.setParent(parent);
	}
	
	public int getChildrenCount() {
		if (mapItem instanceof IContainer) {
			return ((IContainer)mapItem).getChildren().size();
		} else {
			return 0;
		}
	}
	
	public void addChild(MapItem child) {
		if (mapItem instanceof IContainer) {
			((IContainer)mapItem).addChild(child);
		}
	}
	
	public void removeChild(MapItem child) {
		if (mapItem instanceof IContainer) {
			((IContainer)mapItem).removeChild(child);
		}
	}

	public MapItem getChild(int i) {
		// Valid for indices from 0 to getChildrenCount()-1, and that count is zero for items that
		// are not containers.
		return (MapItem) ((IContainer)mapItem).getChildren().get(i);
	}

	public List getChildren() {
		if (mapItem instanceof IContainer) {
			return ((IContainer)mapItem).getChildren();
		} else {
			return children;
		}
	}
	
	public int getChildPosition() {
		AbstractMapItem parent = getParent(); 
		if (null != parent && ((IMapItemProxy)parent).getMapItem() instanceof IContainer) {
			// Gives the position among the wrapped children of the parent's container. It is 0
			// when there is no parent or the parent is not a container, and -1 when this item is
			// not in that list.
			return ((IContainer)((IMapItemProxy)parent).getMapItem()).getChildren().indexOf(this);
		} else { 
			return 0;
		}
	}
	
	public void setChildren(List children) {
		if (mapItem instanceof IContainer) {
			// For a container, the given children are added after the existing ones. For an item
			// that is not a container, the list is kept only while no wrapped item is set.
			for (int i = 0; i < children.size(); i++) {
				MapItem child = (MapItem) children.get(i);
				((IContainer)mapItem).addChild(child);
			}
		} else {
			if (mapItem == null)
				this.children = children;
		}
	}
	
	public void setAttribute(MapItemAttribute attribute) {
		// An attribute with the same name replaces the old one, and the attribute is linked back
		// to this item.
		this.attributes.put(attribute.getName(), attribute);
		attribute.setItem(this);
	}
	
	public MapItemAttribute getAttribute(String name) {
		return (MapItemAttribute) this.attributes.get(name);
	}
	
	public Collection getAttributeNames() {
		return attributes.keySet();
	}
	
	public Object getAttributeValue(String name) {
		Object rc = null;
		MapItemAttribute attribute = getAttribute(name);
		if (attribute != null) {
			rc = attribute.getValue();
		}
		return rc;
	}
	
	public void setAttributeValue(String name, Object value) {
		
		MapItemAttribute attribute = getAttribute(name);
		// A new attribute looks up the property in the context's data source. An unknown property
		// name raises a DAOException, which is rethrown unchecked.
		if(attribute == null) {
			try {
				attribute = new MapItemAttribute(context.getDsName(),name, value);
				setAttribute(attribute);
			} catch (DAOException e) {
				throw new RuntimeException(e);
			}
		} else {
			attribute.setValue(value);
		}
		
		// Requires the context to hold a type for objectType. Attributes that the type does not
		// declare get a descriptor, so they still show up among the property descriptors.
		ObjectType tmpType = context.getType(objectType);
		if(!tmpType.containsProperty(name)) {
			IPropertyDescriptor descriptor = ObjectType.getDescriptor(name, context.getDsName(),false, tmpType.getAttributesMapping());
			if (descriptor != null)
				descriptors.put(name, descriptor);
		}
	}
	
	public IMapItemProxy createChild(String objectTypeAlias) {
		IMapItemProxy rc = null;
		// An unknown alias yields a null result.
		String objectType = (String)this.possibleChildren.get(objectTypeAlias);
		if( objectType != null) {
			MapItemProxyFactory factory = new MapItemProxyFactory(context, objectType);
			rc = (IMapItemProxy) factory.getNewObject();
		}
		return rc;
	}
	
	/**
	 * Returns the set stored in the mapping itself, or a new empty set. With the mapping {"L" ->
	 * {1 -> {"x"}}}, a link of type "L" gives {"x"} for type 1 and an empty set for type 2.
	 */
	public Set getAutoCopyingPropsNames(IMapItemProxy link, int type) {
		Set rc = new HashSet();
		if (this.autoCopyMapping != null) {
			Map tmp = (Map) this.autoCopyMapping.get(link.getObjectType());
			if (tmp != null) {
				Set tmpSet = (Set) tmp.get(new Integer(type));
				if (tmpSet != null ) {
					rc = tmpSet;
				}
			}
		}
		return rc;
	}
	
	public IMapItemProxy getLinkInstance(IMapItemProxy candidate) {
		return null;
	}

	@Override
	public AbstractMapItem getMapItem() {
		return mapItem;
	}

	/**
	 * Returns true if the candidate can be used as child
	 */
	public boolean isCanBeChild(IMapItemProxy candidate) {
		// Compares the candidate's object type with the type names, not with the aliases.
		return (possibleChildren == null)?false: possibleChildren.values().contains(candidate.getObjectType());
	}
	
	@Override
	public Object getEditableValue() {
		return mapItem.getEditableValue();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The type's descriptors come first, followed by the extras. With no extras, the type's
		// own array is returned.
		if (this.descriptors != null && this.descriptors.size() > 0) {
			List tmp = new ArrayList();
			tmp.addAll(Arrays.asList(this.context.getType(objectType).getPropertyDescriptors()));
			tmp.addAll(this.descriptors.values());
			return (IPropertyDescriptor[]) tmp.toArray(new IPropertyDescriptor[0]);
		}
		return context.getType(objectType).getPropertyDescriptors();
	}

	@Override
	public Object getPropertyValue(Object id) {
		return mapItem.getPropertyValue(id);
	}

	@Override
	public boolean isPropertySet(Object id) {
		return mapItem.isPropertySet(id);
	}

	@Override
	public void resetPropertyValue(Object id) {
		mapItem.resetPropertyValue(id);			
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		mapItem.setPropertyValue(id, value);
	}

	public void setMapItem(AbstractMapItem mapItem) {
		this.mapItem = mapItem;
		mapItem.setProxy(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields; the wrapped item is then cloned separately and rebound to
		// the new proxy, and the id is cleared.
		MapItem rc = (MapItem)super.clone();
		rc.mapItem = (AbstractMapItem) mapItem.clone();
		rc.mapItem.setProxy(rc);
		rc.setId(null);
		//new attributes
		rc.attributes = new HashMap();
		Iterator attNames = attributes.keySet().iterator();
		while (attNames.hasNext()) {
			MapItemAttribute attribute = (MapItemAttribute) attributes.get(attNames.next());
			Object value;
			// Connection lists start empty in the clone. Bendpoints are rebuilt from their two
			// relative dimensions, and all other values are shared by reference.
			if ("com.obvino.outputConnections".equals(attribute.getName()) || "com.obvino.inputConnections".equals(attribute.getName())) {
				value = new ArrayList();
			} else if ("com.obvino.bendpoints".equals(attribute.getName())) {
				value = new ArrayList();
				List oldValue = (List)attribute.getValue();
				for (int i = 0; i < oldValue.size(); i++) {
					LinkBendpoint bendpoint = (LinkBendpoint) oldValue.get(i);
					LinkBendpoint newBendpoint = new LinkBendpoint();
					newBendpoint.setFirstRelativeDimension(bendpoint.getFirstRelativeDimension());
					newBendpoint.setSecondRelativeDimension(bendpoint.getSecondRelativeDimension());
					((List)value).add(newBendpoint);
				}					
			} else if ("com.obvino.leaders".equals(attribute.getName())) {
				// Leaders come from the wrapped item, not the stored attribute value; a label read
				// back without leaders has none stored.
				value = new ArrayList();
				((ArrayList)value).addAll(((GraphicalItem)mapItem).getLeaders());
			} else {
				value = attribute.getValue();
			}			
			rc.setAttributeValue(attribute.getName(), value);
		}
		// Copies the children of a Symbol into the cloned Symbol.
		if (rc.getMapItem() instanceof Symbol) {
			((Symbol)mapItem).cloneChildren((Symbol)rc.getMapItem());
		}
		return rc;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		mapItem.addPropertyChangeListener(listener);
	}
	
	@Override
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		mapItem.firePropertyChange(property, oldValue, newValue);
	}
	
	@Override
	public void fireStructureChange(String property, Object child) {
		mapItem.fireStructureChange(property, child);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		mapItem.removePropertyChangeListener(listener);
	}
	
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	
	public void setPossibleChildren(Map possibleChildren) {
		this.possibleChildren = possibleChildren;
	}
	
	public Map getPossibleChildren() {
		return possibleChildren;
	}
	
	public void setContext(Context context) {
		this.context = context;
		// contextName follows the context's name. A null context leaves the previous contextName
		// as it was.
		if (context != null)
			contextName = context.getName();
	}
	
	@Override
	public String toString() {
		// Returns "" when no type is set, and otherwise the type name with its namespace removed.
		return (objectType==null)?"":NamespaceHelper.removeNamespace(objectType);
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		// The map is stored as given, and its attributes are not linked back to this item.
		this.attributes = attributes;
	}

	public Context getContext() {
		return context;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	@Override
	public MapDiagram getDiagram() {
		// A wrapped MapDiagram is its own diagram. Any other item uses the lookup from the
		// superclass.
		if (mapItem instanceof MapDiagram) {
			return (MapDiagram) mapItem;
		} else {
			return super.getDiagram();
		}
	}

	public Map getAutoCopyMapping() {
		return autoCopyMapping;
	}

	public void setAutoCopyMapping(Map autoCopyMapping) {
		this.autoCopyMapping = autoCopyMapping;
	}

}
