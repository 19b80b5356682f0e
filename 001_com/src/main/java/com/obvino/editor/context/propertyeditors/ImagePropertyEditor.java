/*
 * Adapts the image cell editor to the property editor interface, loading the given default and
 * exposing the cell editor's control.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.model.celleditors.ImageCellEditor;

import org.eclipse.swt.widgets.Composite;

public class ImagePropertyEditor extends ImageCellEditor implements
		IPropertyEditor {

	public ImagePropertyEditor(Object defValue, Composite parent) {
		super(parent);
		setValue(defValue);
	}

	public Composite getComposite() {
		return (Composite) this.getControl();
	}
}
