/*
 * Bean pairing a nomenclature id with an untyped list of auxiliary properties, set and read
 * through plain accessors that store and return the list as given.
 */
package com.obvino.dao2.entities;

import java.util.List;

public class NomenclatureMapping {
	private String nomenclatureID;
	private List auxiliaryProperties;

	public List getAuxiliaryProperties() {
		return auxiliaryProperties;
	}

	public void setAuxiliaryProperties(List auxiliaryProperties) {
		this.auxiliaryProperties = auxiliaryProperties;
	}

	public String getNomenclatureID() {
		return nomenclatureID;
	}

	public void setNomenclatureID(String nomenclatureID) {
		this.nomenclatureID = nomenclatureID;
	}

}
