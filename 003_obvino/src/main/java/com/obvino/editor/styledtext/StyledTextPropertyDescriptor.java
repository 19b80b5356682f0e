package com.obvino.editor.styledtext;

import java.io.Serializable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * StyledTextPropertyDescriptor implements support for a 
 * property label provider and cell editor.
 */
public class StyledTextPropertyDescriptor extends PropertyDescriptor implements Serializable {

	/**
	 * Constructor for StyledTextPropertyDescriptor.
	 */
	public StyledTextPropertyDescriptor(Object id, String displayName) {
	    super(id, displayName);
	    // Each descriptor has its own label provider, which shows the property as its plain text
	    // with no styles.
	    setLabelProvider(new StyledTextLabelProvider());
	}

	/**
	 * @see IPropertyDescriptor#createPropertyEditor(Composite)
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		// A new cell editor is made on each call, inside the given parent.
		return new BoxCellEditor(parent);
	}



}
