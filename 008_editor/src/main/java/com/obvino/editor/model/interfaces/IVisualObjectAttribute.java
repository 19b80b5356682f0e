/*
 * Declares a named attribute of a visual object with an Integer id, a description, a parent class,
 * a string value, sub-attributes and a stored object.
 */
package com.obvino.editor.model.interfaces;

import java.util.Set;

public interface IVisualObjectAttribute {
	
	public Integer getId();
	
	/**
	 * @param id
	 */
	public void setId(Integer id);
	
	public String getAttributeName();
	
	public String getDescription();
	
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
	
	public Set getSubAttributes();
	
	/**
	 * @param subAttributes
	 */
	public void setSubAttributes(Set subAttributes);
	
	/**
	 * Holds any Object beside the string value, so an attribute can carry data that a string
	 * cannot.
	 */
	public Object getStoredObject();
	
	/**
	 * @param object
	 */
	public void setStoredObject(Object object);
}
