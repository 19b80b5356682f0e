package com.obvino.editor.model.interfaces;

import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property source for the properties of an object type.
 */
public interface IObjectTypeProperty extends IPropertySource{
	
    /**
     * Gets the editable value.
     *
     * @return the editable value
     */
	public Object getEditableValue();
	
	/**
	 * Returns the descriptors for all of the editable properties.
	 * 
	 * @return the property descriptors
	 */
	public IPropertyDescriptor[] getPropertyDescriptors();
	
	/**
	 * Resets the property with the given id back to its default value.
	 * 
	 * @param propName the id of the property to reset
	 */

	public void resetPropertyValue(Object propName);
	
	/**
	 * Returns the value of the property with the given id to
	 * be used to populate the properties table.
	 * 
	 * @param propName the id of the property
	 * @return the current value of the specified property
	 */
	public Object getPropertyValue(Object propName);
	
	public boolean isPropertySet(Object propName);
	
    /**
     * Used by property sheet to alter the named property's value
     * to newValue
     */
    public void setPropertyValue(Object id, Object tp);
    
	public IObjectType getObjectType();
	
	public String toString();
	
	/**
	 * Map of all the properties of the type.
	 */
	public Map getProperties();
	
}
