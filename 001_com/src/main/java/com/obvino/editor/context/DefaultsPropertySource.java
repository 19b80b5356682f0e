package com.obvino.editor.context;

import com.obvino.dao2.entities.ObjectType;

import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property source of the defaults tree's root: the properties of one object type with their
 * default values, and beside each value its regexp, required flag and nomenclature mapping.
 */
public class DefaultsPropertySource implements IPropertySource {
	private ObjectType objectType;

	public DefaultsPropertySource(ObjectType objectType) {
		this.objectType = objectType;
	}

	public Object getEditableValue() {
		// The editable value is the object type itself.
		return objectType;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return objectType.getPropertyDescriptors();
	}

	public Object getPropertyValue(Object id) {
		return objectType.getPropertyValue(id);
	}

	public boolean isPropertySet(Object id) {
		return objectType.isPropertySet(id);
	}

	/**
	 * Resetting restores nothing.
	 */
	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		objectType.setPropertyValue(id, value);
	}

	public boolean isRequired(String propertyName) {
		return objectType.isRequired(propertyName);
	}

	public void setRequired(String propertyName, boolean required) {
		objectType.setRequired(propertyName, required);
	}

	public String getRegexp(String propertyName) {
		return objectType.getRegexp(propertyName);
	}

	public void setRegexp(String propertyName, String regexp) {
		objectType.setRegexp(propertyName, regexp);
	}

	/**
	 * Nomenclature names of the property, or null when it has never been mapped.
	 */
	public Set getPropertyMapping(Object id) {
		// Mappings are keyed by property id.
		return (Set) objectType.getAttributesMapping().get(id);
	}

	public void setPropertyMapping(Object id, Set mapping) {
		// The given set is stored as it is and replaces any earlier mapping.
		objectType.getAttributesMapping().put(id, mapping);
	}
}
