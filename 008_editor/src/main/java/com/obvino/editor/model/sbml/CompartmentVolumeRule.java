package com.obvino.editor.model.sbml;

/**
 * This class is a container for a compartment volume rule.
 */
public class CompartmentVolumeRule extends AssignmentRule {

	private SName compartment;

	/**
	 * A null compartment is accepted here, but then isValid returns false.
	 */
	public CompartmentVolumeRule(String formula, SName compartment) {
		super(formula);
		this.compartment = compartment;
	}

	@Override
	public boolean isValid() {
		// The base rule's checks come first; the compartment is checked only if they pass.
		if (!super.isValid()) return false;
		// The compartment whose volume is set must be registered and valid itself.
		if (this.compartment == null || !this.elementExistsAndIsValid("compartment", this.compartment)) return false;
		return true;
	}

}
