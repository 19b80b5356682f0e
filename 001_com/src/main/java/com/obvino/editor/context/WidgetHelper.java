package com.obvino.editor.context;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the widgets of the context dialogs and property editors on a grid. A label takes one
 * column and the field beside it two, so a composite of 3 columns holds one label and field per
 * row, and one of 6 columns two of them; in a grid of 2 columns a field takes one.
 */
public class WidgetHelper {

	public static Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, false));
		// FILL_BOTH lets the composite grow with its parent.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		// Callers read this GridData back to widen the label's span, as createTree does.
		label.setLayoutData(new GridData());
		return label;
	}

	/**
	 * The field's GridData can be read back to narrow its width hint.
	 */
	public static Text createTextField(Composite parent) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(createFieldData(parent));
		return text;
	}

	public static Combo createCombo(Composite parent) {
		// Read-only, so the text is always one of the entries, which getSelectedProperty relies
		// on.
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(createFieldData(parent));
		return combo;
	}

	public static Button createCheckButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = getFieldSpan(parent);
		button.setLayoutData(data);
		return button;
	}

	public static Button createPushButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		// Push buttons keep their natural size.
		button.setLayoutData(new GridData());
		return button;
	}

	private static GridData createFieldData(Composite parent) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = getFieldSpan(parent);
		// A width hint of 200 pixels.
		data.widthHint = 200;
		return data;
	}

	private static int getFieldSpan(Composite parent) {
		// The parent must have a GridLayout, or this throws ClassCastException; for example, 3
		// columns give a label 1 and its field 2, and 2 columns give each 1.
		return ((GridLayout) parent.getLayout()).numColumns > 2 ? 2 : 1;
	}
}
