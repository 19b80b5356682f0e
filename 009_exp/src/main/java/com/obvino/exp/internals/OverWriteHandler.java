package com.obvino.exp.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.interfaces.IMapEntity;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Asks the user whether an existing map should be overwritten and deletes it
 * if so.
 * 
 * 
 */

public class OverWriteHandler

{

	private IOverwriteQuery overwriteQuery;

	/**
	 * Remembered "ALL" or "NOALL" answer. While it is null, each map is asked about separately.
	 */
	private String overwriteMode;

	private DAO dao;

	/**
	 * Constructor
	 * 
	 * @param pOverwriteQuery
	 *            fill the internal variable {@link #overwriteQuery}
	 * @param dao
	 *            used to delete maps that are overwritten
	 * 
	 */
	public OverWriteHandler(final IOverwriteQuery pOverwriteQuery, DAO dao) {
		this.overwriteQuery = pOverwriteQuery;
		this.dao = dao;
		this.overwriteMode = null;
	}

	/**
	 * Asks the user (unless an "all" answer was given before) whether the
	 * existing map should be overwritten. If so, the existing map is deleted.
	 * Without a query every map is overwritten.
	 * 
	 * @param monitor
	 *            cancelled when the user answers CANCEL
	 * @param map
	 *            the item to consider
	 * @throws DAOException
	 * @return true if the map is to be (over)written
	 */

	public boolean handleOverWrite(IProgressMonitor monitor, IMapEntity map)
			throws DAOException {

		String answer; // The user's response from the query

		// A sticky answer skips the query for every later map.
		if (overwriteMode == null) {
			// With no query, the answer is always "ALL". That deletes each existing map and then
			// remembers "ALL".
			if (overwriteQuery == null) {
				answer = "ALL";
			} else {
				answer = overwriteQuery.queryOverwrite(map.getFullPath()
						.toString());
			}
		} else {
			answer = overwriteMode;
		}

		// Remember "ALL" first, then delete. If deleteMap throws, later maps are still overwritten
		// without asking.
		if ("ALL".equals(answer)) {
			overwriteMode = answer;
			// return true indicates that the resource should be (over)written
			dao.deleteMap(map.getName(), map.getFolder());
			return true;
		}

		// CANCEL is not remembered. The monitor is marked cancelled and the caller is expected to
		// stop.
		if ("CANCEL".equals(answer)) {
			monitor.setCanceled(true);
			return false;
		}

		if ("NO".equals(answer)) {
			return false;
		}

		if ("NOALL".equals(answer)) {
			overwriteMode = answer;
			return false;
		}

		if ("YES".equals(answer)) {
			dao.deleteMap(map.getName(), map.getFolder());
			return true;
		}

		// Any other answer, including null from the query, counts as an overwrite, but the
		// existing map is not deleted.
		return true;
	}
}
