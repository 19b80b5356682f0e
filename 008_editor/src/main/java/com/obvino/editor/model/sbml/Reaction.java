package com.obvino.editor.model.sbml;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * A Reaction defines a reaction in a model. 
 * It consists of Reactants, Products and a kineticLaw defining the kinetics of the reaction 
 * 
 */
public class Reaction extends NamedElement{

	/**
	 * References to the reactants and products of this Reaction.
	 */
	private Set<SpeciesReference> listOfReactants=new HashSet<SpeciesReference>();
	/**
	 * Both sets are HashSets, so adding a reference equal to one already held leaves the set
	 * unchanged and the add methods return false.
	 */
	private Set<SpeciesReference> listOfProducts=new HashSet<SpeciesReference>();
	private Boolean reversible=true;
	
	/**
	 * Indicates whether this Reaction is fast. Default is false.
	 */
	private Boolean fast;
	
	/**
	 * The kinetic law associated with this Reaction.
	 */
	private KineticLaw kineticLaw;
	
	
	/**
	 *  Initializes this Reaction with its name, reactants, reversibility and products.
	 *
	 * @param  name  name associated with this Reaction
	 * @param  reactants  reactants of this Reaction, or null for none
	 * @param  isReversible  whether this Reaction is reversible
	 * @param  products  products of this Reaction, or null for none
	 */		
	public Reaction(SName name,Set<SpeciesReference> reactants,Boolean isReversible,Set<SpeciesReference> products){
		// A null reactants or products argument keeps the empty set from the field initializer, so
		// the getters never return null after construction.
		super(name);
		//default values
		this.reversible=true;
		// A non-null set is stored as given, so later changes through the caller's reference also
		// change this Reaction.
		if (products!=null) this.listOfProducts=products;
		if (reactants!=null) this.listOfReactants=reactants;
		// The earlier assignment of true is overwritten here; the stored value is whatever the
		// caller passed, null included.
		this.reversible=isReversible;
		this.fast=false;
	}	
	
	
	/**
	 * Creates a reversible, not fast Reaction with empty reactant and product sets and no kinetic
	 * law.
	 */
	public Reaction(SName name){
		this(name,null,true,null);
	}

	
	/**
	 * Gets this Reaction's associated KineticLaw which can be null
	 * @return  KineticLaw
	 */
	public KineticLaw getKineticLaw(){
		return kineticLaw;
	}
	
	/**
	 * Sets this Reaction's KineticLaw
	 * @param  klaw the KineticLaw of this Reaction
	 */
	public void setKineticLaw(KineticLaw klaw){
		kineticLaw=klaw;
	}
	

	/**
	 * Returns a Set of SpecieReferences which represent  the products of this Reaction.
	 *
	 * @return  products in this reaction
	 */
	public Set<SpeciesReference> getListOfProducts() {
			// The live set is returned, so adding to or removing from it changes this Reaction
			// directly.
			return this.listOfProducts;
	}
	
	
	/**
	 * Returns a Set of SpecieReferences which represent  the reactants of this Reaction.
	 *
	 * @return  reactants in this reaction
	 */
	public Set<SpeciesReference> getListOfReactants() {
			return this.listOfReactants;
	}
	

	/**
	 * Check whether the Reaction is reversible or irreversable. The default is reversible so if this doesn't exist in the
	 * SBML file then this Reaction will be reversible reaction. 
	 *
	 * @return  true if this reaction is reversable and false if it is not
	 */
	public Boolean getReversible() {
			// Returns the Boolean object, which is null if null was passed in; unboxing that value
			// throws.
			return this.reversible;
	}

	

	/**
	 * Adds a product represented by SpeciesReference to this Reaction.
	 *
	 * @param  sr product for this Reaction
	 */
	public boolean addProduct(SpeciesReference sr) {
		return this.listOfProducts.add(sr);
	}
	/**
	 * Adds a product represented by Species to this Reaction.
	 *
	 * @param  sp product for this Reaction
	 */
	public boolean addProduct(Species sp){
		return addProduct(new SpeciesReference(sp));
	}
	
	
	/**
	 * Adds a reactant represented by SpeciesReference to this Reaction.
	 *
	 * @param  sr reactant for this Reaction
	 */
	public boolean addReactant(SpeciesReference sr){
		return this.listOfReactants.add(sr);    
	}
	
	/**
	 * Adds a reactant represented by Species to this Reaction.
	 *
	 * @param  sp reactant for this Reaction
	 */
	public boolean addReactant(Species sp){
		return addReactant(new SpeciesReference(sp));
	}
	
	@Override
	public boolean isValid() {
		// A Reaction is valid only with a non-null name, a valid or absent kinetic law, and every
		// reactant and product reference valid.
		if (this.name!=null && KLawIsValid() && speciesAreValid()) return true;
		return false;
	}
	
	public Boolean getFast() {
		return fast;
	}


	public void setFast(Boolean fast) {
		this.fast = fast;
	}
	
	public void setReversible(Boolean reversible){
		this.reversible=reversible;
	}
	
	private boolean KLawIsValid(){
		// A missing kinetic law counts as valid.
		if (this.kineticLaw!=null) return this.kineticLaw.isValid();
		else return true;
	}
	
	private boolean speciesAreValid(){
		// Stops at the first invalid reference, reactants checked before products.
		for (SpeciesReference element : this.listOfReactants) {
			if (!element.isValid()) return false;
		}
		
		for (SpeciesReference element : this.listOfProducts) {
			if (!element.isValid()) return false;
		}
		return true;
		
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof Reaction)) return false;
		// Equality depends on the name only, so two Reactions with different species but the same
		// name are equal; hashCode is likewise based on the name only.
		return this.name.equals(((Reaction)o).getSName());
	}
	
	@Override
	public int hashCode() {
		return this.name==null ? 0 : this.name.hashCode();
	}
	
}
