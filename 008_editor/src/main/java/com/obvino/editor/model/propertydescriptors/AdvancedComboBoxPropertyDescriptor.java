/*
 * Combo-box property descriptor that keeps its labels array so other code can read it. If the
 * superclass gives no label provider, it builds one on first request that maps an Integer index to
 * the label at that position.
 */
package com.obvino.editor.model.propertydescriptors;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class AdvancedComboBoxPropertyDescriptor extends ComboBoxPropertyDescriptor {

    /**
     * The same array that is passed to the superclass; ArrayLabelProviderExt reads its labels from
     * it.
     */
    private String[] valuesArray = null;

    public AdvancedComboBoxPropertyDescriptor(Object id, String displayName, String[] valuesArray) {

        super(id, displayName, valuesArray);
        this.valuesArray = valuesArray;
    }

    public String[] getValuesArray() {
        return valuesArray;
    }

    public ILabelProvider getLabelProvider() {
        ILabelProvider result = super.getLabelProvider();

        if (result == null) {
            result = new LabelProvider(){
                
                public String getText(Object element) {
                    // The element must be an Integer index within valuesArray; for example, 2
                    // shows valuesArray[2].
                    Assert.isLegal(element instanceof Integer);
                    return valuesArray[((Integer)element).intValue()];
                }
            };
            
            // Stored, so later calls get this same provider instead of building another.
            setLabelProvider(result);
        }

        return result;
    }

}
