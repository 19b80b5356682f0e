/*
 * Declares a named, described attribute with an Integer id, an editable string value and an
 * untyped set of sub-attributes.
 */
package com.obvino.editor.model.interfaces;

import java.util.Set;

public interface IAttribute {
	
	public Integer getId();
	public void setId(Integer id);
	public String getAttributeName();
	public String getDescription();
	public String	getValue();
	public void setValue(String value);
	public Set getSubAttributes();
	public void setSubAttributes(Set subAttributes);
}
