/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.ORIENTATION_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class OrientationLabelProvider extends ArrayLabelProvider {
    protected String[] getSource() {
        return PropertyDescriptors.ORIENTATION_LABELS;
    }
}
