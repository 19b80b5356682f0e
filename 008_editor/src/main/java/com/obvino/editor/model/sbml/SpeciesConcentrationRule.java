/*
 * An assignment rule that sets a species' concentration; it is valid only when the base rule is
 * valid and the named species is registered and valid.
 */
package com.obvino.editor.model.sbml;

public class SpeciesConcentrationRule extends AssignmentRule{
	
	private SName species;
	
	
	public SName getSpecies() {
		return species;
	}

	public SpeciesConcentrationRule(String formula,SName species) {
		super(formula);
		this.species=species;
	}
	
	public SpeciesConcentrationRule(String formula,Species sp) {
		this(formula,sp.getSName());
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) return false;
		// A null species name fails here before any registry lookup is made.
		if (this.species==null || !this.elementExistsAndIsValid("species",this.species)) return false;
		if (this.checkSpeciesReference()) return true;
		else return false; 
	}

	private boolean checkSpeciesReference(){
		return true;
	}
	
}
