/*
 * An assignment rule bound to a parameter by name, with optional units. It is valid only when its
 * formula is set, the named parameter resolves as a valid "parameter" element, and its units pass
 * the same checks Parameter applies. Identity depends only on the referenced parameter name.
 */
package com.obvino.editor.model.sbml;

/**
 * This class is a container for a parameter rule.
 * 
 *
 */
public class ParameterRule extends AssignmentRule {
	
	private SName parameter_Refname;
	private SName units;
	
	public ParameterRule(String formula, SName name){
		super(formula);
		parameter_Refname = name;
	}
	
	/**
	 * param must be non-null, because only its SName is kept, read through getSName.
	 */
	public ParameterRule(String formula, Parameter param){
		this(formula, param.getSName());
	}

	public SName getUnits() {
		return units;
	}

	public void setUnits(SName units) {	
		this.units = units;
	}

	public SName getSName() {
		return parameter_Refname;
	}
	
	public String getName(){
		return parameter_Refname.getName();
	}

	public void setName(SName name) {
		parameter_Refname = name;
	}
	
	/**
	 * The base check requires a non-null formula. The reference must also be non-null and resolve
	 * through elementExistsAndIsValid("parameter", ...).
	 */
	public boolean isValid(){
		if (!super.isValid()) return false;
		if ((parameter_Refname!=null) && elementExistsAndIsValid("parameter", parameter_Refname) && unitsValid())
			return true;
			else return false;
	}

	/**
	 * Units pass when null, when UnitFactory.isValidUnit accepts them, or when named "substance",
	 * "time" or "volume". Any other name must resolve as a valid "definition" element.
	 */
	private boolean unitsValid() {
		if (units != null){
			if ((!UnitFactory.isValidUnit(units)) && (!units.getName().equals("substance")) && !units.getName().equals("time") && !units.getName().equals("volume")){
				if (elementExistsAndIsValid("definition", units))
					return true;
				else
					return false;
			} else return true;
		}
		return true;
	}
	
	/**
	 * Only the referenced parameter name feeds the hash, so rules with different formulas for the
	 * same parameter collide, consistent with equals.
	 */
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parameter_Refname == null) ? 0 : parameter_Refname.hashCode());
		return result;
	}
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParameterRule other = (ParameterRule) obj;
		if (parameter_Refname == null) {
			if (other.parameter_Refname != null)
				return false;
		} else if (!parameter_Refname.equals(other.parameter_Refname))
			return false;
		return true;
	}
}
