/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.ROUTER_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class RouterLabelProvider extends ArrayLabelProvider {

    protected String[] getSource() {
        return PropertyDescriptors.ROUTER_LABELS;
    }

}
