/*
 * Declares one reaction's data: reactants and products added as ISubstanceProvider objects, text
 * info set before and after the equation, an auxiliary object, the equation string and whether it
 * is reversible.
 */
package com.obvino.editor.action.interfaces;

import java.util.List;

//TODO javadoc
public interface IReactionData {
	
	/**
	 * Raw List, so callers must cast the elements.
	 */
	List getReactants();
	
	List getProducts();
	
	/**
	 * Returns Object although the setter takes a String.
	 */
	Object getPreReactionInfo();
	
	Object getPostReactionInfo();
	
	boolean addProduct(ISubstanceProvider product);
	
	boolean addReactant(ISubstanceProvider reactant);
	
	void setPreReactionInfo(String info);
	
	void setPostReactionInfo(String info);
	
	String getPrimaryReactant();
	
	String getPrimaryProduct();
	
	void clearReaction();
	
	List<ISubstanceProvider> getNonCurrencyReactants();
	
	List<ISubstanceProvider> getNonCurrencyProducts();
	
	void setAuxiliaryInfo(Object info);
	
	Object getAuxiliaryInfo();
	
	String getReactionEquation();
	
	void setReactionEquation(String newReaction);
	
	boolean isReversible();
}
