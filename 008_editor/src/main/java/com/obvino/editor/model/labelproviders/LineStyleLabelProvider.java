/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.LINE_STYLE_LABELS.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class LineStyleLabelProvider extends ArrayLabelProvider {

    protected String[] getSource() {
        return PropertyDescriptors.LINE_STYLE_LABELS;
    }

}
