/*
 * Plain property descriptor that adds no cell editor, so the value is shown but not edited in
 * place.
 */
package com.obvino.editor.model.propertydescriptors;

import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CompoundPropertyDescriptor extends PropertyDescriptor{

	public CompoundPropertyDescriptor(Object id, String displayName) {
		super(id,displayName);
	}

}
