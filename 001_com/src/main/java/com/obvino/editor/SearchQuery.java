/*
 * Runs one datasource search for a criteria object through the DAO and stores the returned map,
 * with the datasource and context names, in a SearchResult created along with the query. The
 * search view gets that result through getSearchResult.
 */
package com.obvino.editor;

import com.obvino.dao2.ISearchCriteria;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

public class SearchQuery implements ISearchQuery {

	private SearchResult	searchResult;

	private ISearchCriteria	criteria;

	public SearchQuery(ISearchCriteria criteria) {
		searchResult = new SearchResult(this);
		this.criteria = criteria;
	}

	public IStatus run(IProgressMonitor monitor) {
		Map data;
		IStatus status;
		String dsName = criteria.getDsName();
		try {
			// The context and datasource names are set before setData because setData fires the
			// change event, and listeners may read them.
			data = DBUtil.getDao(dsName).search(criteria);
			searchResult.setContextName(criteria.getContext());
			searchResult.setDsName(dsName);
			searchResult.setData(data);
			status = new Status(Status.OK, "com.obvino.editor", Status.OK, "Ok", null);
		} catch (DAOException e) {
			// A DAO failure becomes an ERROR status carrying the exception and its message.
			status = new Status(Status.ERROR, "com.obvino.editor", Status.ERROR,
					e.getMessage(), e);
		}

		return status;
	}

	public String getLabel() {
		return "Pathway search";
	}

	/**
	 * Reruns and background runs are refused, so the query only runs in the foreground, as
	 * SearchPage does.
	 */
	public boolean canRerun() {
		return false;
	}

	public boolean canRunInBackground() {
		return false;
	}

	public ISearchResult getSearchResult() {
		return searchResult;
	}

}
