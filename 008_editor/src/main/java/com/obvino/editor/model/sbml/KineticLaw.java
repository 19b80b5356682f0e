/*
 * Holds a kinetic-law formula together with its local Parameter list and optional time and
 * substance units. Validity and equality both depend only on the formula.
 */
package com.obvino.editor.model.sbml;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is a container for an KineticLaw node.
 * It includes allowed units as well as Math formula,
 * 
 *
 */
public class KineticLaw extends SBase {
	
	private String formula;
	/**
	 * Never null: it starts as an empty list and is replaced only by a non-null argument.
	 */
	private List<Parameter> parameterList;
	private SName timeUnits;
	private SName substanceUnits;
	
	public KineticLaw(String formula){
		super();
		parameterList = new ArrayList<Parameter>();
		this.formula = formula;
				
	}
	
	public KineticLaw(String formula, List<Parameter> paramList){
		this(formula);
		
		// A null list keeps the empty ArrayList. A non-null list is stored as given, so
		// addParameter appends to the caller's list.
		if(paramList !=null) this.parameterList = paramList;
	}
	
	/**
	 * Only a non-null formula is required; parameters and units are not checked.
	 */
	@Override
	boolean isValid() {
		if (formula == null) return false;
		return true;
	}
	
/*
 * 	THE METHODS WHICH FOLLOW GIVE ACCESS TO ATTRIBUTES	
 */
	public SName getSubstanceUnits() {
		return substanceUnits;
	}

	public void setSubstanceUnits(SName substanceUnits) {
		this.substanceUnits = substanceUnits;
	}

	public SName getTimeUnits() {
		return timeUnits;
	}

	public void setTimeUnits(SName timeUnits) {
		this.timeUnits = timeUnits;
	}
	
	public List<Parameter> getParameterList() {
		return parameterList;
	}
	
	public boolean addParameter(Parameter p){
		return parameterList.add(p);
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((formula == null) ? 0 : formula.hashCode());
		return result;
	}



	/**
	 * Two laws with the same formula but different parameters or units are equal, which matches
	 * hashCode's use of the formula alone.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KineticLaw other = (KineticLaw) obj;
		if (formula == null) {
			if (other.formula != null)
				return false;
		} else if (!formula.equals(other.formula))
			return false;
		return true;
	}
}
