/*
 * Edits an x/y location through two integer text fields in a six-column composite. The constructor
 * takes the starting point from a LocationProperty and uses 0,0 for any other value, null
 * included. getValue parses both fields back into a new LocationProperty.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.context.WidgetHelper;
import com.obvino.editor.model.LocationProperty;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LocationPropertyEditor implements IPropertyEditor {
	private Composite composite;

	private Text xText;
	private Text yText;

	public LocationPropertyEditor(Object defValue, Composite parent) {
		int x = 0;
		int y = 0;

		if (defValue instanceof LocationProperty) {
			LocationProperty lp = (LocationProperty) defValue;
			Point rc = lp.getValue();
			x = rc.x;
			y = rc.y;
		}

		composite = WidgetHelper.createComposite(parent, 6);

		WidgetHelper.createLabel(composite, " x:");
		xText = WidgetHelper.createTextField(composite);
		xText.setText("" + x);

		// The cast relies on the helper giving text fields GridData; the 40-pixel hint sets the
		// field's preferred width.
		GridData wdata = (GridData) xText.getLayoutData();
		wdata.widthHint = 40;

		WidgetHelper.createLabel(composite, " y:");
		yText = WidgetHelper.createTextField(composite);
		yText.setText("" + y);

		GridData hdata = (GridData) yText.getLayoutData();
		hdata.widthHint = 40;
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * Parses on every call; text that is not a decimal integer, such as an empty field, makes new
	 * Integer throw NumberFormatException.
	 */
	public Object getValue() {

		Integer x = new Integer(xText.getText());
		Integer y = new Integer(yText.getText());

		Point val = new Point(x.intValue(), y.intValue());

		return new LocationProperty(val);
	}
}
