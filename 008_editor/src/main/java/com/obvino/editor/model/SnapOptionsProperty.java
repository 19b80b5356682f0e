/*
 * Holds snap settings as a map keyed by property id, shown through three descriptors: snap type,
 * and snap location and snap size as on/off combo boxes. Options are copied in at construction and
 * copied out by getValue, so the map is not shared with callers.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.labelproviders.OnOffLabelProvider;
import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Snap options
 *
 */
public class SnapOptionsProperty extends AbstractProperty{
    
    public static final AdvancedComboBoxPropertyDescriptor snapLocationDescriptor = 
        new AdvancedComboBoxPropertyDescriptor(
            "com.obvino.snap location", 
            "Snap location",
             PropertyDescriptors.ONOFF_LABELS
        );
    static{
        // These static blocks run when the class loads, so each descriptor has its label provider
        // before the descriptor array below is built.
        snapLocationDescriptor.setLabelProvider(new OnOffLabelProvider());
    }    
    public static final AdvancedComboBoxPropertyDescriptor snapSizeDescriptor = 
        new AdvancedComboBoxPropertyDescriptor(
            "com.obvino.snap size", 
            "Snap size",
             PropertyDescriptors.ONOFF_LABELS
        );
    static {
        snapSizeDescriptor.setLabelProvider(new OnOffLabelProvider());
    }
    public static final IPropertyDescriptor[] SNAP_OPTIONS_DESCRIPTORS = new IPropertyDescriptor[]{
        PropertyDescriptors.SNAP_TYPE,
        snapLocationDescriptor,
        snapSizeDescriptor
    };
    
    private Map options = new HashMap();
    
    /**
     * A null map leaves the options empty, so every read returns 0 until something is set.
     */
    public SnapOptionsProperty(Map options){
        descriptors = SNAP_OPTIONS_DESCRIPTORS;  
        if(options != null)    
            this.options.putAll(options);
    }
    // options not set explicitly default to 0
    public Object getPropertyValue(Object propName){
        if(options.containsKey(propName))
            return options.get(propName);
        // A new Integer is returned on each call, so compare the result with equals.
        return new Integer(0);
    }      
    public Map getValue(){
        return new HashMap(options);
    }
    public boolean isPropertySet(Object property){
        // Reports false for an option that only has the default 0, even though getPropertyValue
        // returns a value for it.
        return options.containsKey(property);
    }  
    public void setPropertyValue(Object propName, Object value){
        // Values are stored as given. A null stored under a key counts as set and reads back as
        // null rather than 0.
        options.put(propName, value);
    }      
    public String toString(){
        return options.toString();
    }
    public boolean equals(Object arg0){
        if(arg0 instanceof SnapOptionsProperty){
            // Two instances are equal when their option maps are equal; hashCode follows
            // the option map.
            return options.equals(((SnapOptionsProperty)arg0).options);
        }
        return false;
    }
    public int hashCode(){
        return options.hashCode();
    }
}
