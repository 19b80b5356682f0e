/*
 * Builds Compartment objects, either from an SName or from a string that is first turned into an
 * SName.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

public class CompartmentFactory extends AbstractComplexObjectFactory {
	
	public CompartmentFactory(){
	}

	/**
	 * Exceptions from createSName propagate, so no Compartment is made for a rejected string.
	 */
	public Compartment createCompartment(String def) throws SBMLFormationException, SBMLInvalidNameException{
		SName sname = nameCreator.createSName(def);
		return createCompartment(sname);
	}

	/**
	 * Each call builds a new Compartment, and its constructor sets the volume to 1 and calls
	 * addElement.
	 */
	public Compartment createCompartment(SName def){
		Compartment com1 = new Compartment(def);
		return com1;
	}

}
