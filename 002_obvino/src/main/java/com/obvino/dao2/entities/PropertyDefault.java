/*
 * Holds the stored default of one property for one object type in a context: the value in string
 * form, an optional regular expression and a required flag. The copy constructor duplicates all
 * six fields. Equality compares property, value, regexp and the flag but not object type or
 * context, and the hash uses the property alone, so equal objects always hash alike.
 */
package com.obvino.dao2.entities;

import java.util.Objects;

/**
 * Default of one property in one object type, as stored: the value is kept in its string form.
 */
public class PropertyDefault {
	private String property;
	private String objectType;
	/**
	 * Has no setter, so it changes only through a constructor.
	 */
	private String context;
	private String defaultValue;
	private String regexp;
	private boolean required;

	public PropertyDefault(String property, String objectType, String context, String defaultValue, String regexp, boolean required) {
		this.property = property;
		this.objectType = objectType;
		this.context = context;
		this.defaultValue = defaultValue;
		this.regexp = regexp;
		this.required = required;
	}

	public PropertyDefault(PropertyDefault pd) {
		this(pd.property, pd.objectType, pd.context, pd.defaultValue, pd.regexp, pd.required);
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getContext() {
		return context;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Equal when property, value, regexp and required flag match.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof PropertyDefault)) return false;
		PropertyDefault pd = (PropertyDefault) o;
		// property is dereferenced directly, so it must be non-null here; the other strings may be
		// null because they go through Objects.equals.
		return property.equals(pd.property) && Objects.equals(defaultValue, pd.defaultValue)
				&& Objects.equals(regexp, pd.regexp) && required == pd.required;
	}

	public int hashCode() {
		return property.hashCode();
	}
}
