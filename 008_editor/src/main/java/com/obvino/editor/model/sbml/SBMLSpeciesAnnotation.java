package com.obvino.editor.model.sbml;

/**
 * Species annotation holding the real name of a species
 *
 */
public class SBMLSpeciesAnnotation extends Annotation {
	/**
	 * Null until setProperty is called, and returned as null until then.
	 */
	private String realName;
	
	@Override
	public void setProperty(String val) {
		this.realName=val;

	}

	@Override
	public String getPropertyValue() {
		return realName;
	}

	@Override
	public String getPropertyName() {
		// Key under which the real name is stored.
		return "realName";
	}
	
	
}
