/*
 * Shows an Integer value as the label at that index, taking the labels from the given combo-box
 * descriptor's values array on each getText call.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;

public class ArrayLabelProviderExt extends ArrayLabelProvider {
   
    AdvancedComboBoxPropertyDescriptor descriptor;
    public ArrayLabelProviderExt(AdvancedComboBoxPropertyDescriptor descriptor) {
        super();
        this.descriptor=descriptor;
    }

    protected String[] getSource() {
        return descriptor.getValuesArray();
    }
   
}
