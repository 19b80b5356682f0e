package com.obvino.editor.model.sbml;

/**
 * This class is a container for a parameter, (can be a global 
 * or local parameter)
 * 
 *
 */
public class Parameter extends NamedElement{
	
	private Double value;
	private SName units;
	/* Value which decides whether parameter is local or
	 *  global */
	private boolean isLocal;
	
	/**
	 * Registers itself under "parameter" during construction, before isLocal or units are set.
	 */
	public Parameter(SName name){
		super(name);
		isLocal = false;
		addElement("parameter", this);
	}
	
	/**
	 * @param isLocal - is true, if parameter is local
	 */
	public Parameter(SName name, boolean isLocal){
		this(name);
		this.isLocal = isLocal;
	}
	/**
	 *   Validates itself.
	 * @return true if Parameter is valid, false otherwise
	 */
	public boolean isValid() {
		if ((name==null) || (!unitsValid()))
			return false;
		return true;
	}

	public SName getUnits() {
		return units;
	}

	public void setUnits(SName units) {
		// A null argument is ignored, so units cannot be cleared once set.
		if (units!=null)
			this.units = units;
	}
	/**
	 * 
	 * @param ud - UnitDefinition, whose name is used as units
	 */
	public void setUnits(UnitDefinition ud){
		if (ud != null) this.units = ud.getSName();
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
	
	private boolean unitsValid() {
		if (units != null){
			// Built-in units and the names substance, time and volume pass. Any other unit must be
			// a valid registered definition.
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
	 * Equality is by SName, and hashCode is derived from the SName. A null name throws
	 * NullPointerException.
	 */
	public boolean equals (Object o){
		if (o == null || ! (o.getClass().equals(this.getClass()))) 
			return false;
		Parameter other = (Parameter)o;
		return other.getSName().equals(name);
	}

	public int hashCode(){
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Returns true, if parameter is local 
	 * @return
	 */
	public boolean isLocal() {
		return isLocal;
	}

}
