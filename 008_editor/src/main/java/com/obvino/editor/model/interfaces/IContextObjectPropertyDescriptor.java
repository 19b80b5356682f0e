package com.obvino.editor.model.interfaces;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Sub-interface of {@link IPropertySource}.
 */

public interface IContextObjectPropertyDescriptor extends IPropertySource{
	/**
	 * Sets the editable value. 
	 * 
	 * @param value the editable value
	 */
	public void setEditableValue(Object value);
}
