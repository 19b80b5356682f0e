/*
 * Offers a read-only combo box over two parallel arrays: values holds the labels shown, and types
 * holds the IObjectType at the same index. The inner cell editor converts between the two. It
 * turns the selected index into the matching type, and turns a type, by its id, back into an index
 * through type2Index.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.interfaces.IObjectType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor that lets the user pick one of the given object types.
 */
public class MapItemReferencePropertyDescriptor extends PropertyDescriptor{

    private class MapItemReferenceCellEditor extends ComboBoxCellEditor{

		public MapItemReferenceCellEditor(Composite parent, String[] items, int style) {
			super(parent, items, style);
		}

		protected Object doGetValue() {
			Integer value = (Integer) super.doGetValue();
			return types[value.intValue()];
		}

		protected void doSetValue(Object value) {
			Assert.isTrue(value instanceof IObjectType);
			// The type's id must be the id of one of the types given to the constructor, so that
			// an index is found.
			super.doSetValue(type2Index.get(((IObjectType) value).getId()));
		}
        protected void focusLost() {
            super.focusLost();            
        
          Control control = getControl();
          // Makes the combo visible again after focus leaves it, unless the control is gone or
          // disposed.
          if (control != null && !control.isDisposed()) {
            control.setVisible(true);
          }
        }		
    }
	
	private String [] values;
	private IObjectType [] types;
	private Map type2Index = new HashMap(); 
	
	public MapItemReferencePropertyDescriptor(String propID, String displayString, String [] values, IObjectType[] types) {
		super(propID, displayString);
		this.types = types;
		this.values = values;
		// The arrays are paired by index, so types must be at least as long as values; with a
		// repeated id, type2Index keeps the later index.
		for (int i = 0; i < values.length; i++) {
			type2Index.put(types[i].getId(), new Integer(i));
		}
	}
    /**
     * @return Returns the types.
     */
    public IObjectType[] getTypes() {
        return types;
    }
    
    public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new MapItemReferenceCellEditor(parent, values, SWT.READ_ONLY);
		// A validator set on this descriptor is passed on to each new editor.
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
