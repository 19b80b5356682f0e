/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.ALIGN_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class AlignLabelProvider extends ArrayLabelProvider {

    protected String[] getSource() {
        return PropertyDescriptors.ALIGN_LABELS;
    }
}
