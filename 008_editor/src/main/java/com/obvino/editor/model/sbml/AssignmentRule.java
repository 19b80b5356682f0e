package com.obvino.editor.model.sbml;

import java.util.Arrays;
import java.util.List;

/**
 * This class is a container for an assignment rule.
 * This is an abstract class. 
 *
 */
public abstract class AssignmentRule extends Rule{

	/**
	 * Holds "scalar" by default. It is replaced only with a value accepted by setType.
	 */
	protected String type;
	private List allowedTypes;
	
	
	public AssignmentRule(String formula){
		super(formula);
		allowedTypes = Arrays.asList(new String[]{"scalar","rate"});
		this.type = "scalar";
	}
	
	/**
	 * Type must be "scalar" or "rate";
	 */
	public String getType(){
		return type;
	}
	
		// we do some checking
	public boolean setType(String type){
		// The match ignores case, but the stored type keeps the caller's case, so "Rate" is stored
		// as "Rate". A null type throws NullPointerException.
		if (allowedTypes.contains(type.toLowerCase())){
			this.type = type;
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		// Only checks that a formula exists. An empty string still passes.
		if (formula != null)
			return true;
		return false;
	}
}
