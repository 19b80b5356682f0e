/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.SNAP_TYPE_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class SnapTypeLabelProvider extends ArrayLabelProvider {

    protected String[] getSource() {
        return PropertyDescriptors.SNAP_TYPE_LABELS;
    }

}
