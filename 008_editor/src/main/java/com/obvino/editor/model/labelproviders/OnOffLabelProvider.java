/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.ONOFF_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class OnOffLabelProvider extends ArrayLabelProvider {
    protected String[] getSource() {
        return PropertyDescriptors.ONOFF_LABELS;
    }
}
