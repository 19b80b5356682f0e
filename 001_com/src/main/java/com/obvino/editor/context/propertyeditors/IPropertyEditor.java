package com.obvino.editor.context.propertyeditors;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for custom defaults editors.
 */
public interface IPropertyEditor {
	/**
	 * Gets the custom editor window(complex control containing main widgets)
	 */
	public Composite getComposite();

	/**
	 * Returns new value of the property.
	 * 
	 * @return - returns new value of the property.
	 */
	public Object getValue();
}
