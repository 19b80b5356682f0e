/*
 * Stores the schema version in a one-row dbversion table and applies schema change transactions
 * from a TransactionFactory on the DAO's connection. getVersion and saveVersion read and replace
 * that row, keeping the result in currVersion. executeCreate and executeUpdates reset the
 * factory's version, fetch its transactions, run their forward SQL under one commit through
 * doStatements, and then save the last transaction's change id as the new version.
 * executeDropTables runs every transaction's undo SQL, newest change first, and leaves the stored
 * version as it is. The factory is built on first use unless one was set through
 * setTransactionFactory.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.versionmanager.Fragment;
import com.obvino.versionmanager.TransactionFactory;
import com.obvino.versionmanager.TransactionFactoryFailureException;
import com.obvino.versionmanager.UpdateTransaction;
import com.obvino.versionmanager.XStreamReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VersionManagerAction extends AbstractDAOAction {

	/**
	 * Holds the last version read or written, and is null after clearVersionCache; getVersion
	 * re-queries the table each time rather than returning this.
	 */
	private Long currVersion;
	private TransactionFactory factory;

	public VersionManagerAction(DAO dao) {
		super(dao);
	}

	public Long getVersion() throws DAOException {
		PreparedStatement st = null;
		try {
			// A missing table, or any other failure of the probe query, is reported as version 0
			// rather than as an error.
			if (!versionTableExists()) {
				currVersion = new Long(0);
				return currVersion;
			}

			st = daoController.getConnection().prepareStatement(
					"select id from dbversion");
			st.execute();
			ResultSet rs = st.getResultSet();
			// An empty table also gives 0; if there are several rows, only the first row's id is
			// used.
			if (!rs.next()) {
				currVersion = new Long(0);
				return currVersion;
			} else
				currVersion = rs.getLong("id");

		} catch (Exception sqE) {
			throw new DAOException("Error getting version"
					+ sqE.getMessage());
		} finally {
			closeStatements(new Statement[] { st });
		}
		return currVersion;
	}

	public boolean saveVersion(Long newVersion) throws DAOException {
		if (!versionTableExists()) {
			throw new DAOException("Version table does not exist");
		}

		PreparedStatement st = null;

		try {
			// Only a strictly higher version is written: with current 5, saving 5 or 3 returns
			// false and changes nothing.
			if (newVersion <= getVersion()) {
				return false;
			}
			st = daoController.getConnection().prepareStatement(
					"delete from dbversion");
			st.execute();
			st = daoController.getConnection().prepareStatement(
					"insert into dbversion values(?)");
			// The id is bound as an int, so a version outside the int range is wrapped by
			// intValue.
			st.setInt(1, newVersion.intValue());

			st.execute();
			currVersion = newVersion;
		} catch (SQLException sqle) {
			throw new DAOException("SQL error" + sqle.getMessage() + " "
					+ sqle.getErrorCode());
		} finally {
			closeStatements(new Statement[] { st });
		}
		return true;
	}

	/**
	 * Any SQLException from the probe select counts as "table missing", not only an unknown table.
	 */
	public boolean versionTableExists() {
		PreparedStatement st = null;
		try {
			st = daoController.getConnection().prepareStatement(
					"select * from dbversion");
			st.execute();

		} catch (SQLException e) {
			return false;
		} finally {
			closeStatements(new Statement[] { st });
		}

		return true;
	}

	public boolean executeUpdates() throws DAOException {
		if (factory == null) {
			// On the first run the factory starts from the version the DAO controller reports; on
			// later runs it is reset from the dbversion table.
			createTransactionFactory(daoController.getDBVersion());
		} else {
			factory.setCurrentVersion(getVersion());
		}

		try {
			List<UpdateTransaction> rc = factory.getUpdateStatements();

			return doStatementsandUpdateVersionId(rc);
		} catch (TransactionFactoryFailureException e) {
			throw new DAOException(
					"Unable to read schema files for update"
							+ e.getMessage());
		}
	}

	/**
	 * The version is saved only after every statement has committed; a failure to save it is
	 * printed and rethrown.
	 */
	private boolean doStatementsandUpdateVersionId(List<UpdateTransaction> rc)
			throws DAOException {
		boolean ok = false;
		try {
			ok = doStatements(rc, true);
			// An empty transaction list makes doStatements return false, so no version is saved.
			if (!ok)
				return false;

			// The new version is taken from the last element, which assumes the factory lists
			// transactions in ascending change order.
			Long newCurrVersion = getMostRecentUpdateId(rc);
			try {
				saveVersion(newCurrVersion);
				factory.setCurrentVersion(newCurrVersion);
			} catch (DAOException daoe) {
				daoe.printStackTrace();
				throw daoe;
			}
			return ok;
		} catch (SQLException e) {
			throw new DAOException("Couldn't update DB schema: "
					+ e.getMessage());
		}

	}

	public boolean executeCreate() throws DAOException {
		if (factory == null) {
			// The start version is -1, below the 0 that getVersion reports for a missing or empty
			// table.
			createTransactionFactory(new Long(-1));
		} else {
			factory.setCurrentVersion(new Long(-1));
		}
		try {
			List<UpdateTransaction> rc = factory.getUpdateStatements();

			return doStatementsandUpdateVersionId(rc);
		} catch (TransactionFactoryFailureException e) {
			throw new DAOException(
					"Unable to read schema files for create"
							+ e.getMessage());
		}
	}

	private Long getMostRecentUpdateId(List<UpdateTransaction> rc) {

		// Throws on an empty list; it is only reached after doStatements succeeded, which needs a
		// non-empty list.
		return rc.get(rc.size() - 1).getChangeId();
	}

	protected boolean doStatements(List<UpdateTransaction> transactions,
			boolean isDoSQL) throws SQLException {

		PreparedStatement stmnt = null;
		Connection conn = null;
		String sqlString = null;
		// Empty input returns false before auto-commit is touched.
		if (transactions.isEmpty())
			return false;

		try {
			// With auto-commit off, every fragment of every transaction commits together at the
			// end or is undone together on the first SQL error.
			disableAutoCommit();
			conn = daoController.getConnection();

			for (Iterator<UpdateTransaction> it = transactions.iterator(); it
					.hasNext();) {
				UpdateTransaction ut = it.next();
				ut.getChangeId();
				List<Fragment> sql;
				// Use the undo SQL when going down (un-doing)
				List<Fragment> sql1 = isDoSQL ? sql = ut.getSQL() : ut
						.getUndoSQL();
				for (Iterator<Fragment> it2 = sql1.iterator(); it2.hasNext();) {
					sqlString = it2.next().getText();
					// Fragments with no text are skipped rather than executed.
					if (sqlString == null) {
						continue;
					}
					stmnt = daoController.getConnection().prepareStatement(
							sqlString);
					stmnt.execute();

				}
			}

			conn.commit();
		} catch (SQLException e) {
			// The rethrown exception carries the failing SQL text and the vendor error code; the
			// finally block restores auto-commit on both paths.
			rollback();
			throw new SQLException(
					"Couldn't perform statements due to SQL code:["
							+ sqlString + "]" + e.getErrorCode()
							+ ". Rolling back updates");

		} finally {
			enableAutoCommit();
			closeStatements(new Statement[] { stmnt });
		}

		return true;

	}

	public boolean executeDropTables() throws SQLException {
		if (factory == null) {
			createTransactionFactory(new Long(-1));
		} else {
			factory.setCurrentVersion(new Long(-1));
		}
		try {
			List<UpdateTransaction> rc = factory.getUpdateStatements();

			// The sort is descending by change id, so ids 1, 2, 3 are undone as 3, 2, 1 and the
			// newest change goes first.
			Collections.sort(rc, new Comparator<UpdateTransaction>() {

				public int compare(UpdateTransaction ut1, UpdateTransaction ut2) {

					return ((ut2.getChangeId().longValue()) > ((ut1.getChangeId()))
							.longValue()) ? 1
							: ((ut2.getChangeId().longValue()) < ((ut1.getChangeId()))
									.longValue()) ? -1 : 0;
				}
			});

			// Passing false selects the undo SQL; dropping does not change the saved version.
			return doStatements(rc, false);

		} catch (TransactionFactoryFailureException e) {
			throw new SQLException("Unable to read schema files for table drops"
					+ e.getMessage());
		}
	}

	public void setTransactionFactory(TransactionFactory tf) {
		this.factory = tf;

	}

	private void createTransactionFactory(Long startVersion) {
		factory = new TransactionFactory(new Long(startVersion), daoController.getName(),
				null);
		factory.setXStreamReader(new XStreamReader());

	}

	/**
	 * Only clears the cached value; the table row is left untouched.
	 */
	public void clearVersionCache() {
		currVersion = null;

	}

}
