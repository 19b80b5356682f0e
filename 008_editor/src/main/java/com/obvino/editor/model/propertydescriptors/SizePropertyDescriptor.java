/*
 * Lets a property sheet edit a Dimension as two child properties, "width" and "height".
 * getEditableValue wraps the current Dimension in a SizeProperty, and setEditableValue accepts
 * either a Dimension or a SizeProperty. Reads return each component as a string. Writes accept a
 * Number or a numeric String and change the held Dimension in place, creating a 0x0 one first if
 * none is held yet.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.interfaces.IContextObjectPropertyDescriptor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class SizePropertyDescriptor extends PropertyDescriptor
                                  implements IContextObjectPropertyDescriptor 
{
    /**
     * Null until setEditableValue or the first set or reset. A Dimension passed to
     * setEditableValue is stored without copying, so later width and height edits write into that
     * same object.
     */
    private Dimension editableValue;
    
    public SizePropertyDescriptor(Object id, String displayName) {
        super(id, displayName);
    }
    
    /**
     * A new SizeProperty is built on every call around the current Dimension, which may still be
     * null.
     */
    public Object getEditableValue() {
        return new SizeProperty(editableValue);
    }
    
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return SizeProperty.DIMENSION_DESCRIPTORS;
    }
    
    /**
     * Only "width" and "height" are known ids; any other id throws. A width of 120 comes back as
     * "120", and an empty string is returned while no Dimension is held.
     */
    public Object getPropertyValue(Object id) {
        if (id.equals("width")) {
            return editableValue == null ? "" : 
                                          new Integer(editableValue.width).
                                                         toString();
        } else if (id.equals("height")) {
            return editableValue == null ? "" :
                                          new Integer(editableValue.height).
                                                         toString();
        } else {
            throw new IllegalArgumentException("Wrong property id " + id);
        }
        
    }
    
    /**
     * The id is ignored: once any Dimension is held, both width and height report as set.
     */
    public boolean isPropertySet(Object id) {
        if (editableValue != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Reset writes 0 rather than restoring an earlier value, so resetting "width" on an empty
     * descriptor leaves a 0x0 Dimension.
     */
    public void resetPropertyValue(Object id) {
        if (editableValue == null) {
            editableValue = new Dimension(0, 0);
        }
        if (id.equals("width")) {
            editableValue.width = 0;
        } else if (id.equals("height")) {
            editableValue.height = 0;
        } else {
            throw new IllegalArgumentException("Wrong property id " + id);
        }
    }
    
    public void setPropertyValue(Object id, Object value) {
        // The assertion rejects null and every other type before any state changes.
        Assert.isLegal(value instanceof Number || value instanceof String);
        
        // Numbers are truncated by intValue, so 12.9 gives 12. Strings go through
        // Integer.parseInt, so "12" gives 12, while "12.5" or "" throws NumberFormatException.
        int intValue = value instanceof Number ? ((Number)value).intValue() : 
                       Integer.parseInt((String)value);
        
        // The Dimension is created before the id is checked, so an unknown id still leaves a 0x0
        // Dimension behind when it throws.
        if (editableValue == null) {
            editableValue = new Dimension(0, 0);
        }
        
        if (id.equals("width")) {
            editableValue.width = intValue;
        } else if (id.equals("height")) {
            editableValue.height = intValue;
        } else {
            throw new IllegalArgumentException("Wrong property id " + id);
        }
    }

    public void setEditableValue(Object value) {
        // The null check must come first, because the message passed to isLegal is built eagerly
        // and calls value.getClass().
        Assert.isNotNull(value);
        Assert.isLegal(value instanceof Dimension || 
                       value instanceof SizeProperty,
                       "Wrong class value " + value.getClass());
        if (value instanceof SizeProperty) {
            editableValue = ((SizeProperty)value).getValue();
        } else {
            editableValue = (Dimension)value;
        }
    }

	
}
