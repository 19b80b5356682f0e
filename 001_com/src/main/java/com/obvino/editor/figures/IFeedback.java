package com.obvino.editor.figures;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Any Figure that incorporates an EdgeLayout on itself could implement this
 * interface. This minimal interface allows the EdgeLayout to provide feedback
 * to the Edit Part of a figure.
 */
public interface IFeedback {

	/**
	 * set the property model
	 * 
	 * @param model
	 */
	public void setModel(IPropertySource model);

	/**
	 * Provides dynamic feedback. This is typically called <em>during</em> a
	 * layout() to communicate new position info.
	 * 
	 * @param id
	 *            the property id
	 * @param value
	 *            the property value
	 */
	public void setModelProperty(Object id, Object value);

}
