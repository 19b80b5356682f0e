/*
 * Shows an Integer value as its entry in PropertyDescriptors.SHAPE_TYPE_LABELS, by index.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class ShapeTypeLabelProvider extends ArrayLabelProvider{
	
	protected String[] getSource() {
		return PropertyDescriptors.SHAPE_TYPE_LABELS;
	}

}
