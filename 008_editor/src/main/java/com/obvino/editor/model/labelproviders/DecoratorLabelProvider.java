/*
 * Shows an Integer value as its entry in PropertyDescriptors.DECORATOR_LABELS, by index.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class DecoratorLabelProvider extends ArrayLabelProvider {

	protected String[] getSource() {
		return PropertyDescriptors.DECORATOR_LABELS;
	}

}
