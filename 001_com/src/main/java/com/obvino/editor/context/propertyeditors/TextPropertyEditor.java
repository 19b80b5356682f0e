/*
 * Edits styled text through a read-only summary field and a "..." button that opens a styled-text
 * dialog. A StyledTextViewer holds the working source. The size and model of the starting
 * TextProperty are kept, handed to the dialog, and copied into every TextProperty this editor
 * returns. After the dialog closes, the summary is refreshed from the viewer.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.editor.context.WidgetHelper;
import com.obvino.editor.styledtext.StyledTextEditDialog;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertySource;

public class TextPropertyEditor implements IPropertyEditor {
	private Composite composite;
	private Text valueText;
	private StyledTextViewer viewer;
	private Dimension size;
	private IPropertySource model;

	public TextPropertyEditor(Object defValue, Composite parent) {
		TextProperty value = null;
		if (defValue instanceof TextProperty) {
			value = (TextProperty) defValue;
		} else {
			// Any other default, null included, starts from a new default-constructed
			// TextProperty.
			value = new TextProperty();
		}

		composite = WidgetHelper.createComposite(parent, 2);

		viewer = new StyledTextViewer();
		viewer.setText(value.getValue());
		size = value.getSize();
		model = value.getModel();

		valueText = WidgetHelper.createTextField(composite);
		valueText.setText(viewer.getReadableText());
		valueText.setEditable(false);

		Button btn = WidgetHelper.createPushButton(composite, "...");

		btn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				openDialogBox(valueText);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	protected Object openDialogBox(Control cellEditorWindow) {

		StyledTextEditDialog dialog = new StyledTextEditDialog(cellEditorWindow
				.getShell(), viewer, size, model);
		// Bottom-right corner of the field in parent coordinates, location plus size: a field at
		// (10,5) sized 200x20 gives (210,25). toDisplay then converts it to screen coordinates to
		// place the dialog.
		org.eclipse.swt.graphics.Point bottomRight = new org.eclipse.swt.graphics.Point(
				cellEditorWindow.getLocation().x
						+ cellEditorWindow.getSize().x, cellEditorWindow
						.getLocation().y
						+ cellEditorWindow.getSize().y);
		dialog.setLocation(cellEditorWindow.getParent().toDisplay(bottomRight));
		dialog.open();
		valueText.setText(viewer.getReadableText());
		return new TextProperty(viewer.getSource(), size, model);
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * Reads the viewer's current source, so edits made in the dialog show up here.
	 */
	public Object getValue() {
		return new TextProperty(viewer.getSource(), size, model);
	}
}
