/*
 * Shows an Integer value as the entry at that index in PropertyDescriptors.IMAGE_SHOW_TYPE.
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

public class ImageShowLabelProvider extends ArrayLabelProvider {
    protected String[] getSource() {
        return PropertyDescriptors.IMAGE_SHOW_TYPE;
    }
}
