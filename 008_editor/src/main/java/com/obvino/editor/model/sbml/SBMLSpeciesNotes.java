package com.obvino.editor.model.sbml;

/**
 * Species note holding the real name of a species
 *
 */
public class SBMLSpeciesNotes extends Notes{
	
	/**
	 * Null until setProperty is called.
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
		// Uses the same key as SBMLSpeciesAnnotation.
		return "realName";
	}
	
}
