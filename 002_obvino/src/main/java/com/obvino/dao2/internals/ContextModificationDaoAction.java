/*
 * Reads the modification history of a named context from the contextmodification table, newest
 * first. Each row becomes a ContextModification with the given context name, its user and date,
 * and its id set afterwards. SQL errors are rethrown as DAOException with the driver message
 * appended, and the statement is closed on both paths.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.DAOException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContextModificationDaoAction extends AbstractDAOAction {
    public ContextModificationDaoAction(DAO dao) {
        super(dao);
    }

    /**
     * Gets all modifications of context by name
     * @param contextname name
     * @return return list of modifications of context
     * @throws com.obvino.dao2.entities.DAOException
     */
    public List<ContextModification> getContextModifications(String contextname) throws DAOException {
        PreparedStatement stmt = null;
        // Created before the query, so a context with no rows gives an empty list, not null.
        List<ContextModification> result = new ArrayList<ContextModification>();
        try {
            stmt = daoController.getConnection().prepareStatement(
                    "select id, moduser, moddate from contextmodification where contextname=? " +
                    "order by modDate desc");
            stmt.setString(1, contextname);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // The numeric id is boxed because ContextModification takes it through setId as an
                // Integer.
                Integer id = new Integer(rs.getInt("id"));
                String modUser = rs.getString("moduser");
                // The timestamp is converted by its millisecond value, so the list holds plain
                // java.util.Date objects.
                Date modDate = new Date(rs.getTimestamp("moddate").getTime());
                ContextModification cm = new ContextModification(contextname,
                        modUser, modDate);
                cm.setId(id);
                result.add(cm);
            }
            return result;
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on reading Context modifications: "
                    + e.getMessage(), e);
        } finally {
            // Closing the statement also closes its result set under JDBC rules, and the result
            // set is not closed on its own.
            closeStatements(new Statement[]{stmt});
        }
    }
}
