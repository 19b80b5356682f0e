/*
 * Base for data access actions. It holds the DAO controller whose connection subclasses use, and
 * offers helpers that close statements, switch auto-commit or roll back on that connection. These
 * helpers print SQL errors instead of throwing them, so they can run in finally and catch blocks
 * without replacing the first failure.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class AbstractDAOAction {
	protected DAO daoController;

	protected AbstractDAOAction(DAO controller){
		this.daoController=controller;
	}

	/**
	 * Null entries are skipped, and a failure on one statement does not stop the others from being
	 * closed.
	 */
	protected void closeStatements(Statement [] sqlStatements) {
		for (int i = 0; i < sqlStatements.length; i++) {
			if (sqlStatements[i] != null) {
				try {
					sqlStatements[i].close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void enableAutoCommit(){
		try {
			daoController.getConnection().setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	protected void disableAutoCommit(){
		try {
			daoController.getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Does nothing when the controller has no connection.
	 */
	protected void rollback(){
		try {
            if(daoController.getConnection() != null)
                daoController.getConnection().rollback();
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The CLOB helpers read and bind text as plain strings, by column name and by parameter
	 * position.
	 */
	public String getCLOB(ResultSet rs, String columnName) throws SQLException, IOException {
        return rs.getString(columnName);
    }
	
	public void putCLOB(PreparedStatement stmt, String value, int position) throws SQLException, IOException {
        stmt.setString(position, value); 
    }
}
