package com.obvino.editor.model.sbml;

/**
 * This is a superclass for all objects, which have name - namely 
 * the same part of an SScore object.
 * 
 * 
 */

public abstract class NamedElement extends SBase  implements ModelPart {

	/**
	 * Can be null. getName then throws, while isValid methods return false.
	 */
	protected SName	name;

	public NamedElement(SName name) {
		super();
		this.name = name;
	}
	
	
	abstract boolean isValid();

	public String getName() {
		return name.getName();
	}	
		
	public SName getSName(){
		return name;
	}

	public void setName(SName name) {
		this.name = name;
	}
	
	
}
