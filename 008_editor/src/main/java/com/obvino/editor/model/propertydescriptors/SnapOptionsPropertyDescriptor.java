/*
 * Exposes snap options, kept as a plain Map from property id to value, as a nested property
 * source. Values are read, tested and written straight against that map. The map is wrapped in a
 * new SnapOptionsProperty whenever the editable value is requested.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.SnapOptionsProperty;
import com.obvino.editor.model.interfaces.IContextObjectPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.util.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class SnapOptionsPropertyDescriptor extends PropertyDescriptor 
        implements IContextObjectPropertyDescriptor {
    
    /**
     * Starts as an empty HashMap. A Map given to setEditableValue replaces it without copying, so
     * later puts write into the caller's map.
     */
    private Map editableValue = new HashMap();

    public SnapOptionsPropertyDescriptor(Object id, String displayName) {
        super(id, displayName);        
    }

    public void setEditableValue(Object value) {
        Assert.isLegal(value instanceof Map || 
                value instanceof SnapOptionsProperty);
        if (value instanceof Map) {
            editableValue = (Map)value;    
        } else  if (value instanceof SnapOptionsProperty){
            editableValue = ((SnapOptionsProperty)value).getValue();
        }
        
    }

    public Object getEditableValue() {
        return new SnapOptionsProperty(editableValue);
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return SnapOptionsProperty.SNAP_OPTIONS_DESCRIPTORS;
    }

    /**
     * Returns null for an id that has never been put.
     */
    public Object getPropertyValue(Object id) {
        return editableValue.get(id);
    }

    public boolean isPropertySet(Object id) {
        return editableValue.containsKey(id);
    }

    /**
     * Reset has no effect; an entry stays until the whole map is replaced.
     */
    public void resetPropertyValue(Object id) {

    }

    /**
     * Any id and value is stored; nothing checks the id against SNAP_OPTIONS_DESCRIPTORS.
     */
    public void setPropertyValue(Object id, Object value) {
        editableValue.put(id, value);
    }

}
