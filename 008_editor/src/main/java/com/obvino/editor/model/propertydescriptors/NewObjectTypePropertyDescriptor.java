/*
 * Property descriptor whose only addition is its editor: each call to createPropertyEditor returns
 * a new NewObjectTypeCellEditor on the given parent, which handles the editing.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.celleditors.NewObjectTypeCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class NewObjectTypePropertyDescriptor extends PropertyDescriptor {

	public NewObjectTypePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		return new NewObjectTypeCellEditor(parent);
	}

}
