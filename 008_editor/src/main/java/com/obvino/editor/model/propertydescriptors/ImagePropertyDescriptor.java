package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.celleditors.ImageCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Descriptor of an image property (an ImageProperty value), chosen from the
 * images of the data source through the image cell editor; the image name is shown.
 */
public class ImagePropertyDescriptor extends PropertyDescriptor {

	public ImagePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// Any value other than an ImageProperty, null included, shows as empty text.
				return element instanceof ImageProperty ? ((ImageProperty)element).getName() : ""; //$NON-NLS-1$
			}
		});
	}

	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new ImageCellEditor(parent);
		// As with the other descriptors, the validator is passed on only when one is set.
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
