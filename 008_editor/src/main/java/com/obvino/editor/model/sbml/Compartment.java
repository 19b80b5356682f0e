package com.obvino.editor.model.sbml;

/**
 * This class is a container for a compartment, containing 
 * information about Name as well as about location in which 
 * it is situated.
 * 
 */
public class Compartment extends NamedElement {
	
	/**
	 * Defaults to 1.0. A null volume is allowed and is not validated.
	 */
	private Double		volume;		    // default 1
	private SName		outside;  	    // default null
	private SName       units;
	
	public Compartment(SName name) {
		super(name);
		volume = new Double(1);
		this.addElement(SBase.COMPARTMENT, this);
	}	
	
	/**
	 * Identity is the SName alone, so a set in Model holds at most one compartment per name.
	 */
	public boolean equals(Object o){
		if (!(o instanceof Compartment))
			return false;
		Compartment c = (Compartment)o;
		return name.equals(c.getSName());
	}
	
	public int hashCode(){
		return name.hashCode();
	}
	
	public SName getOutside() {
		return outside;
	}
	public void setOutside(SName outside) {
		this.outside = outside;
	}
	public Double getVolume() {
		return volume;
	}
	public void setVolume(Double volume) {
		this.volume = volume;
	}

	/**
	*   Validates itself
	*   @return true if object valid, false otherwise.
    */
	public boolean isValid() {
		if ((name==null)  || (!outsideValid()) || (!unitsValid()))
			return false;
		return true;
	}

	/**
	 * When set, outside must name a compartment that has been registered.
	 */
	private boolean outsideValid() {
		if (outside != null){
			if (elementExists("compartment", outside))
				return true;
			else 
				return false;
		}
		return true;
	}

	private boolean unitsValid() {
		if (units != null){
			// Built-in units and "volume" pass. Any other unit must name a valid registered
			// definition.
			if ((!UnitFactory.isValidUnit(units)) && !units.getName().equals("volume")){
				if (elementExistsAndIsValid("definition", units))
					return true;
				else 
					return false;
			} else return true;
		}
		return true;
	}

	public SName getUnits() {
		return units;
	}

	public void setUnits(SName units) {
		this.units = units;
	}

}
