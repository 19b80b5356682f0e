/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.PORT_TYPE_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class PortTypeLabelProvider extends ArrayLabelProvider {
    protected String[] getSource() {
        return PropertyDescriptors.PORT_TYPE_LABELS;
    }
}
