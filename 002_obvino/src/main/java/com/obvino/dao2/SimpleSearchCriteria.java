/*
 * Holds the parameters of one search, which are set once by the constructor and have no setters.
 * The getters return the fields unchanged, and toString writes each field as name:'value' on its
 * own line.
 */
package com.obvino.dao2;

/**
 * Simple implementation of {@link ISearchCriteria} to hold values.
 */
public class SimpleSearchCriteria implements ISearchCriteria {

	private String context;
	/**
	 * startFolder is boxed, so unlike searchOptions it can be null.
	 */
	private Integer startFolder;
	private int searchOptions;
	private String propertyName;
	private String typeName;
	private Object value;
	private String dsName;
	
	/**
	 * The arguments are stored as given, with no null checks. Callers must pass typeName before
	 * propertyName, which is not the order the fields are declared in.
	 */
	public SimpleSearchCriteria(String dsName, String context, Integer startFolder, int searchOptions, String typeName, String propertyName, Object value) {
		this.dsName = dsName;
		this.context = context;
		this.startFolder = startFolder;
		this.searchOptions = searchOptions;
		this.typeName = typeName;
		this.propertyName = propertyName;
		this.value = value;
	}
	
	public String getContext() {
		return context;
	}

	public Integer getStartFolder() {
		return startFolder;
	}

	public int getSearchOptions() {
		return searchOptions;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getTypeName() {
		return typeName;
	}

	public Object getValue() {
		return value;
	}

	public String getDsName() {
		return dsName;
	}
	
	@Override
	public String toString() {
		// Labels are written in alphabetical order. A null field prints as the text null, so a
		// null value gives the line value:'null'.
		StringBuffer sb = new StringBuffer();
		sb.append("context:'").append(context).append("'\n");
		sb.append("dsName:'").append(dsName).append("'\n");
		sb.append("propertyName:'").append(propertyName).append("'\n");
		sb.append("searchOptions:'").append(searchOptions).append("'\n");
		sb.append("startFolder:'").append(startFolder).append("'\n");
		sb.append("typeName:'").append(typeName).append("'\n");
		sb.append("value:'").append(value).append("'\n");
		return sb.toString();
	}
	
}
