/*
 * Describes a map search for DAO.search: the context, start folder, datasource and an int of
 * option flags.
 */
package com.obvino.dao2;

public interface ISearchCriteria {
	
 	/**
 	 * Each flag is a separate bit, so flags combine with OR; e.g. SEARCH_ONLY_FOLDER |
 	 * SEARCH_CASE_SENSITIVE gives 0x22.
 	 */
 	public final static int SEARCH_FOLDER_AND_CHILDREN = 0x01;
	public final static int SEARCH_ONLY_FOLDER = 0x02;
	public final static int SEARCH_STRICT = 0x04;
	public final static int SEARCH_RELAXED = 0x08;
	public final static int SEARCH_EXACT_MATCH = 0x10;
	public final static int SEARCH_CASE_SENSITIVE = 0x20;
	public final static int SEARCH_IN_DEFAULTS = 0x40;
	
	public String getContext();
	public Integer getStartFolder();
	public int getSearchOptions();
	public String getDsName();
	
}
