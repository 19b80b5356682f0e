/*
 * Edits a width/height pair through two 40-pixel text fields in a six-column composite. The
 * constructor reads the starting dimension from a SizeProperty and uses 0 by 0 for any other
 * value. getValue parses the fields into a new SizeProperty.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.context.WidgetHelper;
import com.obvino.editor.model.SizeProperty;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SizePropertyEditor implements IPropertyEditor {
	private Composite composite;

	private Text heightText;
	private Text widthText;

	public SizePropertyEditor(Object defValue, Composite parent) {
		int height = 0;
		int width = 0;

		if (defValue instanceof SizeProperty) {
			SizeProperty cp = (SizeProperty) defValue;
			Dimension dim = cp.getValue();
			height = dim.height;
			width = dim.width;
		}

		composite = WidgetHelper.createComposite(parent, 6);

		WidgetHelper.createLabel(composite, " width:");
		widthText = WidgetHelper.createTextField(composite);
		widthText.setText("" + width);

		// The cast relies on the helper giving text fields GridData.
		GridData wdata = (GridData) widthText.getLayoutData();
		wdata.widthHint = 40;

		WidgetHelper.createLabel(composite, " height:");
		heightText = WidgetHelper.createTextField(composite);
		heightText.setText("" + height);

		GridData hdata = (GridData) heightText.getLayoutData();
		hdata.widthHint = 40;
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * Text that is not a decimal integer, an empty field for example, makes new Integer throw
	 * NumberFormatException. Dimension takes width first, so the fields are swapped relative to
	 * the parse order.
	 */
	public Object getValue() {

		Integer height = new Integer(heightText.getText());
		Integer width = new Integer(widthText.getText());

		Dimension dim = new Dimension(width.intValue(), height.intValue());
		SizeProperty val = new SizeProperty(dim);

		return val;
	}
}
