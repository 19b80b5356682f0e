package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.exceptions.EditorDAOSysException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class SimpleDataPropertyDescriptor extends TextPropertyDescriptor {
	
	/**
	 * The editor converts the edited text back to the type of the value
	 * it was given, using that type's String constructor.
	 */
	
	public CellEditor createPropertyEditor(Composite parent) {
		// The edited text is converted back to the type of the value it was given, using that
		// type's constructor taking a String.
		CellEditor editor= new TextCellEditor(parent) {
			
			private Object savedValue;
			
			protected void doSetValue(Object value) {
				// A null value fails here, since its type is needed later to rebuild the result.
				Assert.isTrue(value != null);
				savedValue = value;
				super.doSetValue(value.toString());
			}
			
			protected Object doGetValue() {
				String result = (String)super.doGetValue();
				// Strings pass through unchanged; other types, e.g. a Double holding 2.5, get new
				// Double("2.5").
				if(savedValue instanceof String) {
					return result;
				}
				try {
					// A type without a public String constructor, or text it rejects such as "abc"
					// for Integer, ends in EditorDAOSysException.
					Constructor constructor = savedValue.getClass().getConstructor(new Class[] {String.class});
					return (Object) constructor.newInstance(new Object[] {result});
				} catch (SecurityException e) {
					throw new EditorDAOSysException("Error", e);
				} catch (NoSuchMethodException e) {
					throw new EditorDAOSysException("Error", e);
				} catch (IllegalArgumentException e) {
					throw new EditorDAOSysException("Error", e);
				} catch (InstantiationException e) {
					throw new EditorDAOSysException("Error", e);
				} catch (IllegalAccessException e) {
					throw new EditorDAOSysException("Error", e);
				} catch (InvocationTargetException e) {
					throw new EditorDAOSysException("Error", e);
				}
			}
			
		};
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}

	/**
	 * @param id the ID of the property (may not be <code>null</code>)
	 * @param displayName the name to display for the property
	 */
	public SimpleDataPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

}
