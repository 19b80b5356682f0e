package com.obvino.editor.model.interfaces;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * A descriptor for an object property to be displayed by a property sheet,
 * with a property type and optional sub-property descriptors.
 */
public interface IMapPropertyDescriptor extends IPropertyDescriptor{
	
	public String getPropertyType();
	
	public IMapPropertyDescriptor[] getSubPropertiesDescriptors();
	
    /**
     * Replaces the whole array of sub-descriptors.
     */
    public void setSubPropertiesDescriptors(IMapPropertyDescriptor[] subDescriptors);
}
