/*
 * Declares a cloneable attribute of an object type: name, description, parent class, string value,
 * default value, parent IAttribute and sub-attributes. It also has a visual name and class, a
 * property type, a referenced object type, choices and a status.
 */
package com.obvino.editor.model.interfaces;

import java.util.Set;

public interface IObjectTypeAttribute extends Cloneable{
	
	public Integer getId();
	
	public String getAttributeName();
	
	/**
	 * @param attributeName
	 */
	public void setAttributeName(String attributeName);
	
	public String getDescription();
	
	/**
	 * @param attrDesc
	 */
	public void setDescription(String attrDesc);
	
	public String	getParentClass();
	
	/**
	 * @param parentClass
	 */
	public void setParentClass(String parentClass);
	
	public String	getValue();
	
	/**
	 * @param attributeName
	 */
	public void setValue(String attributeName);
	
	/**
	 * Unlike getValue, the default value is untyped.
	 */
	public Object	getDefaultValue();
	
	/**
	 * @param defaultValue
	 */
	public void setDefaultValue(Object defaultValue);
	
	/**
	 * @param parentAttribute
	 */
	public void setParentAttribute(IAttribute parentAttribute);
	
	public Set getSubAttributes();
	
	/**
	 * @param subAttributes
	 */
	public void setSubAttributes(Set subAttributes);
	
	public String getVisualAttributeName();
	
	/**
	 * @param visualAttributeName
	 */
	public void setVisualAttributeName(String visualAttributeName);
	
	public String getVisualObjectClass();
	
	/**
	 * @param attributeClass
	 */
	public void setVisualObjectClass(String attributeClass);
	
	public String getPropertyType();
	
	public void setPropertyType(String attributeType);
	
	public IObjectType getIObjectType();
	
	/**
	 * Redeclared public so callers can clone through this interface, since Object.clone is
	 * protected.
	 */
	public Object clone() throws CloneNotSupportedException;
	
	public IObjectType getReference();

	public void setReference(IObjectType referenceObjectType);
	
	/**
	 * Returns the allowed choices as a plain String array.
	 */
	public String[] getChoiceArray();
	
	public void delete();
	
    public Integer getStatus();

    public void setStatus(Integer status);

}
