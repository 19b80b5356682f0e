/*
 * Placeholder editor for domains without their own editor: it shows a read-only notice in a
 * one-column composite and ignores the default value.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.context.WidgetHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/*
 * This is for the property editor implementations that are not done yet.
 */
public class NotImplementedEditor implements IPropertyEditor {

	private Composite composite;
	private Text valueText;

	public NotImplementedEditor(Object defValue, Composite parent) {
		composite = WidgetHelper.createComposite(parent, 1);
		valueText = WidgetHelper.createTextField(composite);

		valueText.setText("editor is not implemented");
		valueText.setEditable(false);
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * Gives callers no new value, whatever the default was.
	 */
	public Object getValue() {
		return null;
	}

}
