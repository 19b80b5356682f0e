/*
 * Creates Parameter objects from an SName, or from a string that is first parsed into an SName.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

public class ParameterFactory extends AbstractComplexObjectFactory {

	public ParameterFactory() {
		super();
	}
	
	/**
	 * Exceptions from createSName propagate before any Parameter is built.
	 */
	public Parameter createParameter(String def) throws SBMLFormationException, SBMLInvalidNameException{
		SName sname = nameCreator.createSName(def);
		return createParameter(sname);
		
	}

	/**
	 * The single-argument constructor is used, so every Parameter made here is global, with
	 * isLocal set to false.
	 */
	public Parameter createParameter(SName def)
			throws SBMLFormationException {
		return new Parameter(def);
	}

}
