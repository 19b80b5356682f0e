/*
 * Exposes a Point as two sub-properties, "X" and "Y", so a location can be edited one coordinate
 * at a time. setEditableValue accepts a Point or a LocationProperty and keeps the Point.
 * getEditableValue wraps the current Point in a new LocationProperty. The getter, setter and reset
 * first create a Point(0,0) if none is held, and reject any id other than "X" or "Y".
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.LocationProperty;
import com.obvino.editor.model.interfaces.IContextObjectPropertyDescriptor;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor for locations properties.
 */
public class LocationPropertyDescriptor
	extends PropertyDescriptor 
    implements IContextObjectPropertyDescriptor{
																
	/**
	 * A Point given to setEditableValue is stored as is, so later coordinate edits change that
	 * same object.
	 */
	private Point editableValue;		

	public LocationPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	public void setEditableValue(Object value){
		Assert.isNotNull(value);
		Assert.isLegal(value instanceof Point || value instanceof LocationProperty,"Wrong class value " + value.getClass());
		if (value instanceof LocationProperty)
			editableValue = ((LocationProperty) value).getValue();
		else
			editableValue = (Point) value;
	}
	public Object getEditableValue() {
		return new LocationProperty(editableValue);
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return LocationProperty.COORDINATE_DESCRIPTORS;
	}
	
	public Object getPropertyValue(Object id) {
	    if (editableValue == null)
	        editableValue = new Point(0,0);
		// Coordinates are returned as decimal strings; for example, x = 5 gives "5".
		if (id.equals("X"))			
			return editableValue == null ? "" :new Integer(editableValue.x).toString();
		else
			if (id.equals("Y"))
				return editableValue == null ? "" :new Integer(editableValue.y).toString();
			else
				throw new IllegalArgumentException("Wrong property id " + id); 
	}
	/**
	 * Gives the same answer for both ids: true whenever a Point is held.
	 */
	public boolean isPropertySet(Object id) {
		if (editableValue != null )
			return true;
		else
			return false;
	}
	public void resetPropertyValue(Object id) {		
	    if (editableValue == null)
	        editableValue= new Point(0,0);
		if (id.equals("X"))
			editableValue.x = 0;
		else
			if (id.equals("Y"))
				editableValue.y = 0;
			else
				throw new IllegalArgumentException("Wrong property id " + id); 
	}
	
	public void setPropertyValue(Object id, Object value) {
		// A String must parse as an int: "12" sets 12, while "1.5" or "abc" is silently ignored. A
		// Number is cut by intValue, so 3.9 becomes 3.
		Assert.isLegal(value instanceof Number || value instanceof String);
		int newValue;
		try {
			newValue = value instanceof Number ? ((Number)value).intValue() : Integer.parseInt((String)value);
		}catch(NumberFormatException exc){
			return;
		}
        if (editableValue == null)
            editableValue = new Point(0,0);
		if (id.equals("X"))
			editableValue.x = newValue;
		else
			if (id.equals("Y"))
				editableValue.y = newValue;
			else
				throw new IllegalArgumentException("Wrong property id " + id); 
	}
}
