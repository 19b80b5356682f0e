package com.obvino.editor.action.interfaces;

/**
 * interface used for reaction data parsing
 *
 */
public interface ISubstanceProvider {

	/**
	 * Get substance this provider is associated with
	 * @return substance
	 */
	String getSubstance();
	
	/**
	 * Return boolean value indicating whether given substance
	 * is a currency metabolite or not.
	 * Only needed for subclass overriding @see {@link IReactionData}
	 * @return true if this substance is currency metabolite, false otherwise
	 */
	boolean isCurrencyMetabolite();
}
