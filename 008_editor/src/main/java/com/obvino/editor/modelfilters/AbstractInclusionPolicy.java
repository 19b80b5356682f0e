package com.obvino.editor.modelfilters;

import com.obvino.editor.model.interfaces.ISelectionPolicy;

/**
 * Base of the inclusion policies: holds the negation flag that turns the
 * policy's answer around.
 */
public abstract class AbstractInclusionPolicy implements ISelectionPolicy {

	/**
	 * False unless set, so a new policy answers as is; true turns every answer around.
	 */
	protected boolean isNegated;

	public AbstractInclusionPolicy() {
	}

	public AbstractInclusionPolicy(boolean negate) {
		isNegated = negate;
	}

	public void setNegated(boolean newNegated) {
		isNegated = newNegated;
	}

	public boolean isNegated() {
		return isNegated;
	}
}
