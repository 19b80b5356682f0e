/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.IMAGEALIGN_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class AlignImageLabelProvider extends ArrayLabelProvider {

    protected String[] getSource() {
        return PropertyDescriptors.IMAGEALIGN_LABELS;
    }
}
