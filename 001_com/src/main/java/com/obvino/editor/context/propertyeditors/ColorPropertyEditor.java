/*
 * Adapts the JFace color cell editor to the property editor interface, with its control as the
 * editor panel.
 */
package com.obvino.editor.context.propertyeditors;

import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class ColorPropertyEditor extends ColorCellEditor implements
		IPropertyEditor {
	public ColorPropertyEditor(Object defValue, Composite parent) {
		super(parent);
		// A null default becomes black, RGB(0,0,0), so the color editor starts with a color.
		if (defValue == null)
			defValue = new RGB(0, 0, 0);

		setValue(defValue);
	}

	public Composite getComposite() {
		return (Composite) this.getControl();
	}
}
