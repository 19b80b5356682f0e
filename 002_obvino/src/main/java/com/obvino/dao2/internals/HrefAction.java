/*
 * Rewrites mapitemattribute values that contain a "/tmp/<old id>" reference so that they point at
 * "//<new id>" instead.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class HrefAction extends AbstractDAOAction {
	
	private static final String searchQuery = "select id,value from mapitemattribute where value like ?";
	
	private static final String updateQuery = "update mapitemattribute set value=? where id=?";
	
	public HrefAction(DAO controller) {
		super(controller);
	}
	
	/**
	 * All matching rows are collected first, keyed by attribute id, and the result set is closed
	 * before any update runs, so no update happens while the search cursor is open. String.replace
	 * changes every occurrence, e.g. "x/tmp/42/y" with old "42" and new "99" becomes "x//99/y".
	 */
	public void replaceTempReference(String oldIdRef, String newIdRef) throws DAOException {
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		Map<String, String> updates = new HashMap<String, String>();
		try {
			stmt = daoController.getConnection().prepareStatement(searchQuery);
			stmt.setString(1, "%/tmp/"+oldIdRef+"%");
			rs = stmt.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String val = rs.getString(2);
				String nval = val.replace("/tmp/"+oldIdRef, "//"+newIdRef);
				updates.put(id, nval);
			}
			rs.close();
			updateStmt = daoController.getConnection().prepareStatement(updateQuery);
			for(String id: updates.keySet()) {
				updateStmt.setString(1, updates.get(id));
				updateStmt.setString(2, id);
				updateStmt.execute();
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on properties saving : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt, updateStmt});
		}
	}
}
