/*
 * Reads and writes the property table and keeps the dependent rows in mapitemattribute and
 * property2objecttype in step with it. saveProperties makes the stored set match a given map by
 * way of the dirty column: every row is cleared, each given property is updated or inserted with
 * dirty true, and rows still not dirty are deleted together with their dependents. renameProperty
 * copies a property under its new name, moves its links and deletes the old row inside one
 * transaction. Both save paths bind values through setFields, whose eleven-parameter order fits
 * the insert and the update alike.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Property;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyDaoAction extends AbstractDAOAction {
	
	public PropertyDaoAction(DAO dao) {
		super(dao);
	}
	
	/**
	 * Returns properties keyed by name; a NULL domain becomes 0 through getInt, and the long
	 * description is read as a CLOB.
	 */
	public Map loadProperties() throws DAOException {
		PreparedStatement stmt = null;
		Map properties = new HashMap();
		try {
			stmt = daoController.getConnection().prepareStatement("select name, parent, domain, label, labelsClass, hidden," +
					" searcheable, hardcoded, typeproperty, longtext from property");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Property property = new Property(rs.getString("name"), rs.getString("parent"), new Integer(rs.getInt("domain")),
						rs.getString("label"), rs.getString("labelsClass"));
				property.setHidden(rs.getBoolean("hidden"));
				property.setSearcheable(rs.getBoolean("searcheable"));
				property.setHardCoded(rs.getBoolean("hardcoded"));
				property.setTypeProperty(rs.getBoolean("typeproperty"));
				property.setDescription(getCLOB(rs, "longtext"));
				properties.put(property.getName(), property);
			}
			return properties;
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on properties reading : "+e.getMessage(), e);
		} catch (IOException e) {
			throw new DAOException("Unexpected error on properties reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
	}
	
	/**
	 * Replaces the stored property set with the map's values. For stored {a, b} and a map holding
	 * {b, c}: both rows are reset to not dirty; the update marks b dirty; the update for c matches
	 * no row, so c is inserted as dirty; a stays not dirty, so a's attributes, its object-type
	 * links and a itself are deleted. The last update resets dirty on b and c.
	 */
	public void saveProperties(Map properties) throws DAOException {
		PreparedStatement stmt = null;
		PreparedStatement insertStmt = null;
		PreparedStatement updateStmt = null;
		Iterator types = properties.values().iterator();
		try {
			stmt = daoController.getConnection().prepareStatement("update property set dirty=?");
			stmt.setBoolean(1, false);
			stmt.execute();
			stmt.close();
			insertStmt = daoController.getConnection().prepareStatement("insert into property (parent, domain , " 
					+"label, labelsClass, hidden, dirty, " 
					+"searcheable, hardcoded, typeproperty, longtext, name) "
					+"values (?,?,?,?,?,?,?,?,?,?,?)");
			updateStmt = daoController.getConnection().prepareStatement("update property set parent=?,"				
					+" domain=?, label=?," 
					+" labelsClass=?, hidden=?, dirty=?," 
					+" searcheable=?, hardcoded=?,"
					+"typeproperty=?," 
					+" longtext=?" 
					+" where name=?");
			while (types.hasNext()) {
				Property property = (Property)types.next();
				setFields(updateStmt, property);
				updateStmt.execute();
				// An update count below 1 means no row has this name yet, so the same values are
				// inserted instead.
				if (updateStmt.getUpdateCount() < 1) {
					setFields(insertStmt, property);
					insertStmt.execute();
				}
			}
			// Dependent rows are deleted before the property rows they refer to.
			stmt = daoController.getConnection().prepareStatement("delete from mapitemattribute where property in " 
				+"(select name from property where dirty=?)");
			stmt.setBoolean(1, false);
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("delete from property2objecttype where property in " 
					+"(select name from property where dirty=?)");
			stmt.setBoolean(1, false);
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("delete from property where dirty=?");
			stmt.setBoolean(1, false);
			stmt.execute();
			stmt.close();
			// Leaves every remaining row not dirty, which is the state the next save starts from.
			stmt = daoController.getConnection().prepareStatement("update property set dirty=?");
			stmt.setBoolean(1, false);
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on properties saving : "+e.getMessage(), e);
		} catch (IOException e) {
			throw new DAOException("Unexpected error on properties saving : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt, insertStmt, updateStmt});
		}
	}
	
	/**
	 * The new row is inserted first so the copied object-type links and the updated attributes
	 * refer to a name that already exists; only then are the old links and the old row deleted.
	 * The commit covers all five statements, and an SQLException rolls them back.
	 */
	public void renameProperty(Property property, String newName) throws DAOException {
		PreparedStatement stmt = null;
		try {
			daoController.getConnection().setAutoCommit(false);
			stmt = daoController.getConnection().prepareStatement("insert into property (parent, domain , " 
					+"label, labelsClass, hidden, dirty, " 
					+"searcheable, hardcoded, typeproperty, longtext, name) "
					+"values (?,?,?,?,?,?,?,?,?,?,?)");
			setFields(stmt, property, newName);
			stmt.execute();
			stmt.close();
			// Insert-select copies each object-type link of the old name under the new name.
			stmt = daoController.getConnection().prepareStatement("insert into property2objecttype (property, objecttype, defaultvalue, " 
					+"regexp, required) (select ?, objecttype, defaultvalue, " 
					+"regexp, required from property2objecttype where property=?)");
			stmt.setString(1, newName);
			stmt.setString(2, property.getName());
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("update mapitemattribute set property=? where "					
					+" property=?");
			stmt.setString(1, newName);
			stmt.setString(2, property.getName());
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("delete from property2objecttype where property=?");
			stmt.setString(1, property.getName());
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("delete from property where name=?");
			stmt.setString(1, property.getName());
			stmt.execute();			
			daoController.getConnection().commit();
		} catch (SQLException e) {
			try {
				daoController.getConnection().rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new DAOException("Unexpected error on property rename : "+e.getMessage(), e);
		} catch (IOException e) {
			throw new DAOException("Unexpected error on properties reading : "+e.getMessage(), e);
		} finally {
			// Auto-commit is restored on every path out of the method.
			enableAutoCommit();
			closeStatements(new Statement[]{stmt});
		}		
	}
	
	/**
	 * Binds the shared fields, then replaces parameter 11 with the new name.
	 */
	private void setFields(PreparedStatement stmt, Property property, String newName) throws SQLException, IOException {
		setFields(stmt, property);
		stmt.setString(11, newName);
	}	
	
	/**
	 * Parameter order matches the column lists of both the insert and the update, with the name
	 * last at 11, where it is the inserted name or the update's where key. Parameter 6 is always
	 * true, marking the row as kept by the current save.
	 */
	private void setFields(PreparedStatement stmt, Property property) throws SQLException, IOException {
		stmt.setString(1, property.getParentName());
		stmt.setInt(2, property.getDomain());
		stmt.setString(3, property.getLabel());
		stmt.setString(4, property.getLabelsClass());
		stmt.setBoolean(5, property.isHidden());
		stmt.setBoolean(6, true);
		stmt.setBoolean(7, property.isSearcheable());
		stmt.setBoolean(8, property.isHardCoded());
		stmt.setBoolean(9, property.isTypeProperty());
		putCLOB(stmt, property.getDescription(), 10);
		stmt.setString(11, property.getName());
	}
}
