/*
 * Declares a named, described context with two identifiers, an Integer id and an untyped context
 * ID, plus a set of object types and its own hash code value.
 */
package com.obvino.editor.model.interfaces;

import java.util.Set;

public interface IMapContext {

	public Integer getId();

	public Object getContextID();
	
	public Set getObjectTypes();
	
	/**
	 * @param objectTypes
	 */
	public void setObjectTypes(Set objectTypes);
	
	public String getName();
	
	/**
	 * @param contextName
	 */
	public void setName(String contextName);
	
	public String getDescription();
	
	/**
	 * @param contextDesc
	 */
	public void setDescription(String contextDesc);
	
	public int getCtxHashCode();
}
