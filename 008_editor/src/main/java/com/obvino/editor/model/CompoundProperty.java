/*
 * Groups several sub-properties of one map item under a single property, each keyed by its
 * descriptor ID. A value stored here wins, and any ID not stored is looked up on the owner.
 * Styled-text descriptors get a default text value at construction; other descriptors start with
 * no local value.
 */
package com.obvino.editor.model;

import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.styledtext.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * composite property, holds collection of properties
 * with same owner but distinguished IDs
 *
 */
public class CompoundProperty extends AbstractProperty {
    private Map properties;
    private AbstractMapItem owner;
    
    public CompoundProperty(AbstractMapItem owner, IPropertyDescriptor[] descriptors) {
        this.properties = new HashMap(); 
        this.owner = owner;
        this.descriptors = descriptors;
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i] instanceof StyledTextPropertyDescriptor) {
    			List text = new ArrayList();
    			List p1 = new ArrayList();
    			p1.add(new TextStyle("", "Arial", 10, 0, 0, new RGB(0x0, 0x0, 0x0)));
    			text.add(p1);
    			// The default text is one list holding one empty TextStyle in Arial, coloured
    			// black, with a 150x90 dimension and this property passed as the last argument.
    			properties.put(descriptors[i].getId(), new TextProperty(text, new Dimension(150, 90), this));
            }
        }
    }
    
    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (properties.containsKey(id))
            return properties.get(id);
        return owner.getPropertyValue(id);
    }

    @Override
    public boolean isPropertySet(Object id) {
        // Only local values count as set, although getPropertyValue also answers from the owner.
        return properties.containsKey(id);
    }

    /**
     * Does nothing, so a reset leaves any stored value in place.
     */
    @Override
    public void resetPropertyValue(Object id) {
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        properties.put(id, value);
    }
    
    @Override
    public String toString() {
        String rc = "";
        
        for (int i = 0; i < descriptors.length; i++) {
            // Each descriptor needs a local value here, since the stored value is dereferenced
            // directly; the result reads like [Name="value";Other="value";].
            rc += descriptors[i].getDisplayName() + "=\"" + properties.get(descriptors[i].getId()).toString() + "\";";
        }
        return "[" + rc + "]";
    }

    public Map getChildren() {
        return properties;
    }
}
