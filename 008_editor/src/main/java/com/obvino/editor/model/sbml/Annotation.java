package com.obvino.editor.model.sbml;

/**
 * A single named string property. Subclasses decide how it is stored.
 */
public abstract class Annotation {
	
	/**
	 *  Safe method for setting value of property
	 */
	public abstract void setProperty(String property);
	
	/**
	 *  Safe method for getting value of property
	 */
	public abstract String getPropertyValue();
	
	/**
	 * Safe method for getting name of the property
	 */
	public abstract String getPropertyName();
	
}
