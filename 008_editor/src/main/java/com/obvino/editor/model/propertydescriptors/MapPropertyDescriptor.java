/*
 * Describes a property edited as plain text that also carries a type name and an array of child
 * descriptors, so these descriptors can nest. The type defaults to the class name of String. The
 * child array starts empty rather than null.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.interfaces.IMapPropertyDescriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class MapPropertyDescriptor extends PropertyDescriptor implements IMapPropertyDescriptor {

    /**
     * Callers get an empty array, not null, until the setter replaces it.
     */
    private IMapPropertyDescriptor[] subPropertiesDescriptors = new MapPropertyDescriptor[0];
    private String attributeName;
    private String propertyType;

    public MapPropertyDescriptor(Object id, String displayName, String propertyType) {
        super(id, displayName);
        this.propertyType = propertyType;
    }

    public MapPropertyDescriptor(Object id, String displayName) {
        super(id, displayName);
        propertyType = String.class.getName();
    }

    public IMapPropertyDescriptor[] getSubPropertiesDescriptors() {
        return subPropertiesDescriptors;
    }

    public void setSubPropertiesDescriptors(IMapPropertyDescriptor[] subPropertiesDescriptors) {
        this.subPropertiesDescriptors = subPropertiesDescriptors;
    }

    public CellEditor createPropertyEditor(Composite composite) {
        // Each instance edits its value as plain text, whatever propertyType holds.
        return new TextCellEditor(composite);
    }

    public String getPropertyType() {
        return propertyType;
    }

}
