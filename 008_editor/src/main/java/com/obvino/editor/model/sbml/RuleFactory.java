/*
 * Builds the model's rule objects from a formula and, for assignment-type rules, the name of the
 * parameter, species or compartment the rule sets. Each String-name overload first turns the name
 * into an SName through the inherited nameCreator and then delegates to its SName overload. An
 * invalid name therefore raises SBMLInvalidNameException before any rule object exists.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

import java.util.Arrays;
import java.util.List;

public class RuleFactory extends AbstractComplexObjectFactory{
	private static List ruleTypes=Arrays.asList("PARAMETER_RULE","COMPARTMENT_VOLUME_RULE","ALGEBRAIC_RULE","SPECIES_CONCENTRATION_RULE");
	
	/**
	 * An algebraic rule carries only its formula and names no target.
	 */
	public AlgebraicRule createAlgebraicRule(String formula){
		return new AlgebraicRule(formula);
	}
	
	public ParameterRule createParameterRule(String formula,SName paramName){
		return new ParameterRule(formula,paramName);
	}
	
	public ParameterRule createParameterRule(String formula,String paramName) throws SBMLInvalidNameException{
		SName sname=this.nameCreator.createSName(paramName);
		return createParameterRule(formula, sname);
	}
	
	public SpeciesConcentrationRule createSpeciesConcentrationRule(String formula,SName speciesName){
		return new SpeciesConcentrationRule(formula,speciesName);
	}
	
	/**
	 * Here paramName is the name of the species whose concentration the rule sets.
	 */
	public SpeciesConcentrationRule createSpeciesConcentrationRule(String formula,String paramName) throws SBMLInvalidNameException{
		SName sname=this.nameCreator.createSName(paramName);
		return createSpeciesConcentrationRule(formula, sname);
	}
	
	public CompartmentVolumeRule createCompartmentVolumeRule(String formula,SName compName){
		return new CompartmentVolumeRule(formula,compName);
	}
	
	/**
	 * Here paramName is the name of the compartment whose volume the rule sets.
	 */
	public CompartmentVolumeRule createCompartmentVolumeRule(String formula,String paramName) throws SBMLInvalidNameException{
		SName sname=this.nameCreator.createSName(paramName);
		return createCompartmentVolumeRule(formula, sname);
	}
}
