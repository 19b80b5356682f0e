package com.obvino.editor.model;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the composite property values: a named property source whose
 * children are described by the descriptors array. It is its own editable value.
 */
public abstract class AbstractProperty implements IPropertySource {

	/**
	 * Empty by default, so a property with no children lists nothing.
	 */
	protected IPropertyDescriptor[] descriptors = new IPropertyDescriptor[0];

	protected String name;

	/**
	 * The property sheet edits this object itself.
	 */
	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/**
	 * Returns null for every id, and the setters below ignore all values; subclasses with children
	 * have to supply their own.
	 */
	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
