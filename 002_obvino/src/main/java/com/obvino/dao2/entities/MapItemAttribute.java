/*
 * Holds one named value of a MapItem. Its type code is the domain of the property with that name,
 * which ContextFactory looks up in the given data source when the attribute is built.
 * MapItem.setAttribute links the attribute back to its item.
 */
package com.obvino.dao2.entities;

import com.obvino.dao2.ContextFactory;

public class MapItemAttribute {
	/**
	 * Transient, and cleared when items are cloned or reset.
	 */
	private transient String id;
	private MapItem item;
	private String name;
	/**
	 * MapEntity compares this against the Property list constants to decide how to walk the value.
	 */
	private Integer type;
	private Object value;
	private String dsName;
	
	/**
	 * Does no property lookup and leaves every field null.
	 */
	public MapItemAttribute() {
		
	}
	
	public MapItemAttribute(String dsName, String name, Object value) throws DAOException {
		this(dsName, null, name, value);
	}

	public MapItemAttribute(String dsName, String id, String name, Object value) throws DAOException {
		this.id = id;
		this.name = name;
		Property property = ContextFactory.getProperty(dsName, name);
		// Construction fails for a name that the data source does not define, so there is never an
		// attribute without a type.
		if (property == null) throw new DAOException("Property " + name + " doesn't exist");
		this.type = property.getDomain();
		this.value = value;
		this.dsName = dsName;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public MapItem getItem() {
		return item;
	}
		
	public void setItem(MapItem item) {
		this.item = item;
	}
	
	public String getName() {
		return name;
	}
		
	public void setName(String name) {
		this.name = name;
	}
	
	public Object getValue() {
		return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Integer getType() {
		return type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
}
