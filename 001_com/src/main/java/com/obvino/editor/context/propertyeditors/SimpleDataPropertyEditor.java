/*
 * Edits a value as plain text in one field, starting from the default's toString, or empty for
 * null.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.context.WidgetHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SimpleDataPropertyEditor implements IPropertyEditor {

	private Composite composite;
	private Text valueText;

	public SimpleDataPropertyEditor(Object defValue, Composite parent) {
		composite = WidgetHelper.createComposite(parent, 1);
		valueText = WidgetHelper.createTextField(composite);

		valueText.setText(defValue == null ? "" : defValue.toString());
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * The result is the field's String even when the default had another type.
	 */
	public Object getValue() {
		return valueText.getText();
	}

}
