/*
 * Shows one property editor at a time in a stack-layout panel, picking the editor class from the
 * property's domain code. Editors are created lazily on first request and cached per domain.
 * Switching back to a domain reuses the earlier editor with its current contents, and the value
 * passed in is ignored. Unknown or null domains get the read-only placeholder editor.
 */
package com.obvino.editor.context.propertyeditors;

import com.obvino.dao2.entities.Property;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class DefaultsEditorComposite extends Composite {
	/**
	 * Maps a domain Integer to its editor; HashMap accepts the null key, so the placeholder for a
	 * null domain is cached too.
	 */
	private Map propertyEditors = new HashMap();;

	public DefaultsEditorComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		StackLayout slayout = new StackLayout();
		setLayout(slayout);
	}

	public void activatePropertyEditor(Property property, Object value) {
		Integer domain = null;
		if (property != null)
			domain = property.getDomain();

		activatePropertyEditor(domain, value);
	}

	public void activatePropertyEditor(Integer propertyDomain, Object value) {
		IPropertyEditor editor = (IPropertyEditor) propertyEditors
				.get(propertyDomain);
		if (editor == null) {
			editor = createPropertyEditor(propertyDomain, value);
			propertyEditors.put(propertyDomain, editor);
		}

		((StackLayout) getLayout()).topControl = editor.getComposite();
		getParent().layout();
		pack(true);
	}

	private IPropertyEditor createPropertyEditor(Integer propertyDomain,
			Object value) {
		IPropertyEditor editor = null;
		if (propertyDomain != null) {
			if (Property.TEXT.equals(propertyDomain)) {
				editor = new TextPropertyEditor(value, this);
			} else if (Property.SIZE.equals(propertyDomain)) {
				editor = new SizePropertyEditor(value, this);
			} else if (Property.RGB.equals(propertyDomain)) {
				editor = new ColorPropertyEditor(value, this);
			} else if (Property.LOCATION.equals(propertyDomain)) {
				editor = new LocationPropertyEditor(value, this);
			} else if (Property.SIMPLE_DATA.equals(propertyDomain)) {
				editor = new SimpleDataPropertyEditor(value, this);
			} else if (Property.IMAGE.equals(propertyDomain)) {
				editor = new ImagePropertyEditor(value, this);
			}
		}

		if (editor == null)
			editor = new NotImplementedEditor(value, this);

		return editor;
	}

	public IPropertyEditor getPropertyEditor(Integer propertyDomain) {
		return (IPropertyEditor) propertyEditors.get(propertyDomain);
	}
}
