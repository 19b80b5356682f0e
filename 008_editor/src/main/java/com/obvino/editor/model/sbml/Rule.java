package com.obvino.editor.model.sbml;

/**
 * This class is a container for a rule: a formula that the model must satisfy.
 * The kinds of rules are its subclasses.
 */
public abstract class Rule extends SBase implements ModelPart {

	/**
	 * Kept as given; nothing in this class parses or checks it.
	 */
	protected String formula;

	public Rule(String formula){
		super();
		this.formula = formula;
	}

}
