package com.obvino.editor.model.labelproviders;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider is used to display the current property value in the tree,
 * when the property value is selected (but not being edited). In our implementation
 * of the IPropertySource interface we ask to display IDs, not String values.
 * Now we have to convert them to String values suitable for showing to the
 * user. That's the main role of this class.
 */
public abstract class ArrayLabelProvider
	extends LabelProvider{
 
	abstract protected String[] getSource();
 
	/**
	 * An Integer outside 0..length-1 gives an empty string rather than an exception; anything
	 * other than an Integer falls back to the default text.
	 */
	public String getText(Object element) {
		if (element instanceof Integer) {
			String rc = "";
			int value = ((Integer)element).intValue();
			// The array is fetched on every call, so a subclass may return a different array each
			// time.
			String[] lables = getSource();
			if (value >= 0 && value < lables.length) 
				rc = lables[value];
			return rc;
		}
		return super.getText(element);
	}
}
