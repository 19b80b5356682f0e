/*
 * Creates Species from names; the String overload validates both names through the inherited
 * nameCreator, so a bad species or compartment name throws SBMLInvalidNameException before
 * anything is built or registered.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

public class SpeciesFactory extends AbstractComplexObjectFactory{
	
	public Species createSpecies(String def, String comp) throws SBMLFormationException,SBMLInvalidNameException 
	{

		SName sname=nameCreator.createSName(def);
		SName scomp=nameCreator.createSName(comp);
		return createSpecies(sname, scomp);
	}
	
	public Species createSpecies(SName def, SName comp) throws SBMLFormationException 
	{
		Species rc = new Species(def, comp);

		return rc;
	}
}
