package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds Reactions, species references and kinetic laws, turning name strings into SNames through
 * the inherited name creator.
 */
public class ReactionFactory extends AbstractComplexObjectFactory{
	
	/**
	 * Creates SBML Reaction objects.
	 * @param name
	 * @param reactants List of Species names
	 * @param reversible
	 * @param products List of Species names
	 * @return The newly created Reaction object
	 * @throws SBMLInvalidNameException 
	 */
	public Reaction createReaction(SName name,Set<String> reactants,boolean reversible, Set<String> products) throws SBMLInvalidNameException
	{
		// A null name set becomes a null reference set, which the Reaction constructor then
		// replaces with an empty set.
		Set reactantRefs=convert2SpeciesReferenceList(reactants);
		Set productRefs=convert2SpeciesReferenceList(products);
		return createReactionFromSpeciesReferenceList(name, reactantRefs, reversible, productRefs);
	}
	/**
	 * Creates SBML Reaction objects.
	 * @param name
	 * @param reactants List of Species names
	 * @param reversible
	 * @param products List of Species names
	 * @return The newly created Reaction object
	 * @throws SBMLInvalidNameException 
	 */
	public Reaction createReaction(String name,Set<String> reactants,boolean reversible, Set<String> products) throws SBMLInvalidNameException
	{
    	// Throws SBMLInvalidNameException before anything is built if the name is reserved or does
    	// not match the SName pattern.
    	SName sname=nameCreator.createSName(name);
    	return createReaction(sname, reactants, reversible, products);
		
	}
	
	/**
	 * Creates SBML Reaction objects.
	 * @param name
	 * @param reactants List of SpeciesReference
	 * @param reversible
	 * @param products List of SpeciesReference
	 * @return The newly created Reaction object
	 */
	public Reaction createReactionFromSpeciesReferenceList(SName name,Set<SpeciesReference> reactants,boolean reversible, Set<SpeciesReference> products) 
	{
		return new Reaction(name,reactants,reversible,products);
	
		
	}
	/**
	 * Creates SpeciesReference objects.
	 * @param speciesName
	 * @return The newly created SpeceisReference object
	 * @throws SBMLInvalidNameException 
	 */
	public SpeciesReference createSpeciesReference(String speciesName) throws SBMLInvalidNameException
	{
    	SName sname=nameCreator.createSName(speciesName);
		return createSpeciesReference(sname);
	}
	
	/**
	 * Creates SpeciesReference objects.
	 * @param speciesName
	 * @return The newly created SpeceisReference object
	 */
	public SpeciesReference createSpeciesReference(SName speciesName) 
	{
		return new  SpeciesReference(speciesName);
	}

	/**
	 * Creates SBML KineticLaw objects.
	 * @param formula
	 * @return The newly created KineticLaw object
	 */
	public KineticLaw createKineticLaw(String formula) {
		return new KineticLaw(formula);
	}

	
	/**
	 * Returns null for null input and an empty set for an empty one; the first invalid name throws
	 * and discards the references made so far.
	 */
	private Set convert2SpeciesReferenceList(Set<String> list) throws SBMLInvalidNameException{
		Set<SpeciesReference> rc=new HashSet<SpeciesReference>();
		// The empty set built above is not used when the input is null.
		if (list==null) return null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			// Duplicate names collapse only if SpeciesReference defines equality; otherwise each
			// one is kept as a separate element.
			SName element = nameCreator.createSName((String)it.next());
			SpeciesReference sp=new SpeciesReference(element);
			rc.add(sp);
		}
		
		return rc;
	}
}
