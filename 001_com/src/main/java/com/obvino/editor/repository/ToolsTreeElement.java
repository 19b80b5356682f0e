/*
 * Models one row of the tools tree. When it has a property source, the row is that source's
 * property and reads and writes go through the source; with a null source, the row is a plain name
 * whose value is the name string itself. The constructor looks for the descriptor whose id equals
 * the property name, and the parent link lets an inner property reach the property row above it.
 */
package com.obvino.editor.repository;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ToolsTreeElement {
	private IPropertySource tool;
	private String propertyName;
	private IPropertyDescriptor descriptor;
	private ToolsTreeElement parent;
	
	public ToolsTreeElement(IPropertySource tool, String propertyName) {
		this.tool = tool;
		this.propertyName = propertyName;
		
		if (tool!=null) { 
		
			IPropertyDescriptor[] dsc=tool.getPropertyDescriptors();
			for (int i=0;i<dsc.length;i++) {
				if (propertyName.equals(dsc[i].getId())) {
					descriptor=dsc[i];
					break;
				}
			}
		}
		// A text descriptor is used both when there is no source and when no descriptor id
		// matches, so getPropertyDescriptor never returns null.
		if (descriptor==null)
			descriptor=new TextPropertyDescriptor(propertyName, propertyName);
	}
	public IPropertyDescriptor getPropertyDescriptor() {
		return descriptor;
	}
	public void setValue(Object value) {
		if (tool!=null)
			tool.setPropertyValue(propertyName, value);
		else 
			propertyName=value.toString();
	}
	public Object getValue() {
		if (tool==null)
			return propertyName;
		return tool.getPropertyValue(propertyName);
	}
	public IPropertySource getTool() {
		return tool;
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	public ToolsTreeElement getParent() {
		return parent;
	}
	public void setParent(ToolsTreeElement parent) {
		this.parent = parent;
	}
	
	
}
