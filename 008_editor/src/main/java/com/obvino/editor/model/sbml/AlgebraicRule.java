package com.obvino.editor.model.sbml;

/** 
 * This class is a container for an Algebraic rule.
 * 
 *
 */
public class AlgebraicRule extends Rule {
	
	/**
	 * Constructor
	 * @param formula - algebraic rule formula
	 */
	public AlgebraicRule(String formula){
		// Formula storage is handled by Rule.
		super(formula);
	}

	/**
	 * In this class validation always fails.
	 */
	@Override
	boolean isValid() {
		// A model that contains an AlgebraicRule can never pass Model.isValid.
		return false;
	}

}
