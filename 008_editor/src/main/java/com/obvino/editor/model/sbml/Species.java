/*
 * Models an SBML species placed in a named compartment, with an initial amount, optional charge
 * and units, and a boundary-condition flag. Constructing one registers it in the shared SBase
 * registry under the species key. isValid then checks that its compartment and any non-built-in
 * units are themselves registered and valid.
 */
package com.obvino.editor.model.sbml;

public class Species extends  NamedElement {
	private SName compartment;
	private Integer charge;
	private boolean boundaryCondition;
	private Double initialAmount;
	private SName units;
	
	public Species(SName id,SName compartment) {
		super(id);
		this.compartment=compartment;
		this.initialAmount=1.0;
		this.boundaryCondition=false;
		// Registers this instance at construction, so every Species created becomes findable by
		// name through the SBase lookups.
		this.addElement(SBase.SPECIES, this);
	}
	
	public Species(SName id,Compartment compartment) {
		// The compartment must be non-null, because its SName is read directly.
		this(id,compartment.getSName());
	}
	
	//getters setters
	public SName getCompartment() {
		return compartment;
	}

	public Double getAmount() {
		return initialAmount;
	}

	public void setAmount(Double amount) {
		this.initialAmount = amount;
	}

	public boolean isBoundaryCondition() {
		return boundaryCondition;
	}

	public void setBoundaryCondition(boolean boundaryCondition) {
		this.boundaryCondition = boundaryCondition;
	}

	public Integer getCharge() {
		return charge;
	}

	public void setCharge(Integer charge) {
		this.charge = charge;
	}
	
	public SName getUnits() {
		return units;
	}

	public void setUnits(SName units) {
		this.units = units;
	}
	
	@Override
	public boolean isValid() {
		if (this.name!=null && this.elementExistsAndIsValid("compartment",this.compartment) && unitsValid()) return true;
		else return false;
	}
	
	/**
	 * Null units are accepted; otherwise units pass if UnitFactory knows them, if they are
	 * "substance", or if a valid unit definition of that name is registered.
	 */
	private boolean unitsValid(){
		if (units!=null){
			if (!UnitFactory.isValidUnit(units)){
				if (!units.getName().equals("substance")){
					if(!this.elementExistsAndIsValid("definition", units)) return false;
				}
			}
			return true;
		}
		else return true;
	}
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the compartment, which agrees with equals because equal species share
		// a compartment; species "A" and "B" in compartment "cell" get the same hash but stay
		// unequal.
		result = prime * result + ((compartment == null) ? 0 : compartment.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Species other = (Species) obj;
		if (compartment == null) {
			if (other.compartment != null) return false;
		} else if (!compartment.equals(other.compartment)) return false;
		if (!name.equals(other.getSName())) return false;
		return true;
	}
}
