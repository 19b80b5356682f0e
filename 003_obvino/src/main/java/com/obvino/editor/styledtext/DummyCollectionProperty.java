package com.obvino.editor.styledtext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Collection property made from a list of values; the children keep the order of the list and
 * are also its properties.
 */
public class DummyCollectionProperty implements ICollectionProperty, IPropertySource {
	private Map children = new LinkedHashMap();

	public DummyCollectionProperty(List values) {
		for (int i = 0; i < values.size(); i++) {
			children.put("text" + (i + 1), values.get(i)); //$NON-NLS-1$
		}
	}

	public Map getChildren() {
		return children;
	}

	public Object getPropertyValue(Object id) {
		return children.get(id);
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[0];
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
