/*
 * Points a reaction to a species by SName, with an integer stoichiometry and denominator that both
 * start at 1.
 */
package com.obvino.editor.model.sbml;

public class SpeciesReference extends SBase{

	private SName species;
	private Integer stoichiometry;
	private Integer denominator;
	
	public SpeciesReference(SName species){
		this.species=species;
		this.stoichiometry=new Integer(1);
		this.denominator=new Integer(1);
		
	}
	
	public SpeciesReference(Species sp){
		this(sp.getSName());
	}
	
	public SName getSpeciesSName(){
		return species;
	}
	
	public Integer getStoichiometry(){
		return this.stoichiometry;
	}
	
	@Override
	public boolean isValid() {
		// A zero or negative value, for example after setStoichiometry(0), is stored but makes the
		// reference invalid, as does a species name that is not registered.
		if (species==null || denominator.intValue()<=0 || stoichiometry.intValue()<=0 ||
				!this.elementExistsAndIsValid("species",species)) return false;
		return true;
	}

	public Integer getDenominator() {
		return denominator;
	}

	public void setDenominator(Integer denominator) {
		// A null argument is ignored, so both counts stay non-null and isValid can unbox them.
		if (denominator!=null) this.denominator =  denominator;
	}

	public void setStoichiometry(Integer stoichiometry) {
		if (stoichiometry!=null) this.stoichiometry = stoichiometry;
	}
}
