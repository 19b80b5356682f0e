/*
 * Holds one nomenclature field's name, data type, length, nullability, key flag and description as
 * public fields, and is passed to DAO.addField.
 */
package com.obvino.dao2;

public class FieldData {
	
	public String fieldName;
	public Integer dataType;
	public int dataLength;
	public boolean nullable;
	public boolean pk;
	public String description;
	
	/**
	 * Sets only name and type, so dataLength stays 0, nullable and pk stay false, and description
	 * stays null.
	 */
	public FieldData(String fieldName, Integer dataType) {
		this.fieldName = fieldName;
		this.dataType = dataType;
	}
	
	public FieldData(String fieldName, String description, Integer dataType, int dataLen, boolean nullable, boolean pk) {
		this.dataLength = dataLen;
		this.dataType = dataType;
		this.fieldName = fieldName;
		this.description = description;
		this.nullable = nullable;
		this.pk = pk;
	}
}
