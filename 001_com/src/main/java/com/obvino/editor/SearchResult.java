/*
 * Holds one query's result map, together with the datasource and context names it came from, for
 * the result page to display and search through.
 */
package com.obvino.editor;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.MatchEvent;

public class SearchResult extends AbstractTextSearchResult {
	private ISearchQuery query;
	private String		contextName;
	private String		dsName;
	private Map			data;

	public SearchResult(ISearchQuery query) {

		this.query = query;
	}


	/**
	 * Without match adapters, no matches are tied to files or open editors.
	 */
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return null;
	}

	public IFileMatchAdapter getFileMatchAdapter() {
		return null;
	}

	public String getLabel() {
		return "Search result label";
	}

	public String getTooltip() {
		return "Search result tooltip";
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public ISearchQuery getQuery() {
		return query;
	}


	public Map getData() {
		return data;
	}


	/**
	 * Replaces the result map and fires a change event so that listeners of this result are
	 * notified.
	 */
	public void setData(Map data) {
		this.data = data;
		fireChange(new MatchEvent(this));
	}


	public String getContextName() {
		return contextName;
	}


	public void setContextName(String contextName) {
		this.contextName = contextName;
	}


	public String getDsName() {
		return dsName;
	}


	public void setDsName(String dsName) {
		this.dsName = dsName;
	}



}
