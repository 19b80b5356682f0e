/*
 * Wraps a Dimension as a two-entry property source, "width" and "height", whose values are read
 * and written as decimal strings.
 */
package com.obvino.editor.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class SizeProperty extends AbstractProperty{
    private Dimension size = null;  
    public static transient IPropertyDescriptor[] DIMENSION_DESCRIPTORS =
        new IPropertyDescriptor[] {
            new TextPropertyDescriptor("width", "Width"),
            new TextPropertyDescriptor("height", "Height")
        };
        
    public SizeProperty (Dimension dim){
        descriptors = DIMENSION_DESCRIPTORS;
        // The given dimension is copied, so later edits here leave the caller's object unchanged.
        // The no-arg constructor leaves size null.
        size = new Dimension(dim);
    }        
    public SizeProperty(){
        descriptors = DIMENSION_DESCRIPTORS;    
    }
    /**
     * For a 40x20 size, "width" gives "40"; any other id gives null.
     */
    public Object getPropertyValue(Object propName){
        String rc = null;
        if("width".equals(propName))
            rc = new Integer(size.width).toString();
        else if("height".equals(propName))
            rc = new Integer(size.height).toString();
        return rc;
    }      
    /**
     * Returns a copy, or null when no size is held, so callers cannot change this property through
     * the result.
     */
    public Dimension getValue(){
        if(size == null)
            return null;
        return new Dimension(size);
    }
    public boolean isPropertySet(Object property){
        return ("width".equals(property) || "height".equals(property));
    }  
    /**
     * Values must be integer strings; for example, "15" for "height" turns 40x20 into 40x15.
     */
    public void setPropertyValue(Object propName, Object value){
        if("width".equals(propName))
            size.width = Integer.valueOf((String)value).intValue(); 
        if("height".equals(propName))
            size.height = Integer.valueOf((String)value).intValue(); 
    }      
    public String toString(){
        return new StringBuilder("[").append(size.width)
        .append(",").append(size.height).append("]")
        .toString();
    }
    /**
     * Equal to a Dimension of the same size, or to a SizeProperty holding an equal size or also
     * holding none; anything else is unequal.
     */
    public boolean equals(Object arg0){
        if(arg0 instanceof Dimension){
            return (arg0.equals(size));
        }else if(arg0 instanceof SizeProperty){
            if(size == null){
                return (((SizeProperty)arg0).getValue() == null);
            } 
            return (size.equals(((SizeProperty)arg0).getValue()));
        }
        return false;
    }
}
