/*
 * Holds a numbered list of values as one editor property: a TreeMap keyed by the template
 * descriptor's ID plus a 1-based number, and a descriptor array whose entries are copies of the
 * template renamed with the same numbers. Adding rebuilds the array one entry longer. Setting an
 * empty or null value removes that entry and shifts the later values down one number. Each set is
 * reported to the parent item, when one is set, as a change of this property's name.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.propertydescriptors.NomenclatureIDPropertyDescriptor;
import com.obvino.editor.styledtext.ICollectionProperty;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Composite like object to hold collections of IDs.
 *
 */
public class CollectionProperty extends AbstractProperty implements ICollectionProperty {
    
    private Map items;
    private AbstractMapItem parent;
    /**
     * Template for every numbered descriptor; transient, so Java serialization does not restore
     * it.
     */
    private transient IPropertyDescriptor type;
    /**
     * Changed only through setEmpty; nothing here derives it from the contents.
     */
    private boolean empty = true;
    
    /**
     * Builds one descriptor more than there are values and stores newValue under the next number;
     * with two values and template ID "phone", descriptors phone1 to phone3 exist and newValue
     * goes under phone3.
     */
    public CollectionProperty(IPropertyDescriptor type, Map values, Object newValue) {
    	items = new TreeMap(values);
    	descriptors = new IPropertyDescriptor[items.values().size() + 1];
    	for (int i = 0; i <= items.values().size(); i++)
    		descriptors[i] = cloneDescriptor(type, i);
        items.put(type.getId().toString() + (items.values().size() + 1), newValue);
        this.type = type;
    }
    
    /**
     * Creates size entries, each keyed by its own descriptor ID, all holding newValue.
     */
    public CollectionProperty(IPropertyDescriptor type, int size, Object newValue) {
    	items = new TreeMap();
    	descriptors = new IPropertyDescriptor[size];
    	for (int i = 0; i < size; i++) {
    		descriptors[i] = cloneDescriptor(type, i);
    		items.put(descriptors[i].getId(), newValue);
    	}
        this.type = type;
    }

	public void addItem(Object newValue) {
		int size = items.values().size() + 1;
		descriptors = new IPropertyDescriptor[size];
    	for (int i = 0; i < size; i++)
    		descriptors[i] = cloneDescriptor(type, i);
        items.put(type.getId().toString() + (items.values().size() + 1), newValue);
	}

	/**
	 * Copies each value after index down one number and drops the last key: with keys x1, x2, x3
	 * and index 0, x1 takes x2's value, x2 takes x3's, and x3 is removed. index counts from 0
	 * while key numbers start at 1. The loop bound stays fixed because the puts only overwrite
	 * existing keys.
	 */
	public void removeItem(int index) {
		descriptors = new IPropertyDescriptor[items.size() - 1];
		for(int i = 0; i < items.size(); i++) {
			if (i > index)
				items.put(type.getId().toString() + i, items.get(type.getId().toString() + (i + 1)));
			if (i < descriptors.length)
				descriptors[i] = cloneDescriptor(type, i);
		}
        items.remove(type.getId().toString() + items.size());
	}
	
    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }

    @Override
    public Object getPropertyValue(Object id) {
        return items.get(id);
    }

    @Override
    public boolean isPropertySet(Object id) {
        return items.containsKey(id);
    }

    /*
     * An empty or null value removes the item.
     */
    @Override
    public void setPropertyValue(Object id, Object value) {
    	if (value == null || "".equals(value.toString())) {
    		// The position is counted in the TreeMap's sorted key order, which is plain string
    		// order.
    		int index = -1;
    		for (Iterator it = items.keySet().iterator(); it.hasNext();) {
    			index++;
    			if (id.equals(it.next()))
    				break;
    		}
    		if (index < items.size())
    			removeItem(index);
    	}
    	else
    		items.put(id, value);
        if (parent != null)
            parent.firePropertyChange(name, null, this);
    }
    
    public Map getChildren() {
        return items;
    }
    
	/**
	 * Matches a name ending in digits, optionally preceded by a dot, and captures the part before
	 * them.
	 */
	private static Pattern pattern = Pattern.compile("(.*?)\\.?\\d+");

    /**
     * Strips any trailing number from the template's ID and display name and appends index + 1, so
     * ID "phone.2" with index 0 becomes "phone1". Only text, nomenclature-ID and styled-text
     * descriptors are supported; any other type throws IllegalArgumentException.
     */
    private PropertyDescriptor cloneDescriptor(IPropertyDescriptor type, int index) {
    	PropertyDescriptor rc = null;
    	String newId = type.getId().toString();
    	Matcher m = pattern.matcher(newId);
    	if (m.matches())
    		newId = m.group(1);
    	String newDisplayName = type.getDisplayName();
    	m = pattern.matcher(newDisplayName);
    	if (m.matches())
    		newDisplayName = m.group(1);
    	newId = newId + (index + 1);
    	newDisplayName = newDisplayName + (index + 1);
    	if (type instanceof TextPropertyDescriptor) {
    		rc = new TextPropertyDescriptor(newId, newDisplayName);
    	} else if (type instanceof NomenclatureIDPropertyDescriptor) {
    		rc = new NomenclatureIDPropertyDescriptor(newId, 
    				newDisplayName, 
    				((NomenclatureIDPropertyDescriptor) type).getNomenclature());
    	} else if (type instanceof StyledTextPropertyDescriptor) {
    		rc = new StyledTextPropertyDescriptor(newId, newDisplayName);    		
    	} else
    		throw new IllegalArgumentException(type.getClass().getName() + " is not supported"); 
		return rc;
	}

 
    
    @Override
    public String toString() {
        // Lists the descriptor IDs, e.g. "[phone1, phone2]".
        if (descriptors == null)
            return "";
        List resultList = new ArrayList();
        for (int i = 0; i < descriptors.length; i++) {
            resultList.add(descriptors[i].getId());
        }
        return resultList.toString();
    }

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setParent(AbstractMapItem parent) {
		this.parent = parent;
	}

	/**
	 * @return Returns the name.
	 */
	@Override
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the parent.
	 */
	public AbstractMapItem getParent() {
		return parent;
	}

	public boolean isEmpty() {
		return empty;
	}
	
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
    /**
     * Reads the value stored under the first descriptor's ID.
     */
    public Object getFirstProperty(){
        IPropertyDescriptor[] descriptors =  getPropertyDescriptors();
        if(descriptors[0]!=null){
            String id = descriptors[0].getId().toString();
            return getPropertyValue(id);
        }
        return null;
    }
}
