/*
 * Label provider that ignores the element it is given and shows the fixed text "None" for every
 * value.
 */
package com.obvino.editor.model.labelproviders;

import org.eclipse.jface.viewers.LabelProvider;

public class NoneTypeLabelProvider extends LabelProvider {

    public NoneTypeLabelProvider() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        return "None";
    }
}
