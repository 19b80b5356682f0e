/*
 * Reads and writes context definitions over JDBC: a context row plus its object types, per-type
 * property defaults, attribute mappings, auto-copy links and possible-child links. Loading runs
 * one query per table and folds the rows into nested maps keyed by type name, which loadContext
 * then pushes into the ObjectType objects. saveContext turns auto-commit off, writes the context
 * row with a revision check and then calls saveTypes before the defaults, mapping and auto-copy
 * savers, because those bind type ids that saveTypes assigns. Each saver clears a dirty flag on
 * the existing rows, writes the current rows with the flag set, deletes rows still clear and
 * clears the flag again, so rows missing from the in-memory model disappear.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.editor.styledtext.TextProperty;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;

/**
 * DAO actions for contexts; every query goes through daoController.getConnection(), and each
 * method releases its statements through closeStatements in a finally block.
 */
public class ContextDaoAction extends AbstractDAOAction {

    public ContextDaoAction(DAO dao) {
        super(dao);
    }

    /**
     * Maps context name to description for every context row; an empty table gives an empty map,
     * and a repeated name keeps the description of the last row read.
     */
    public Map<String, String> listContexts() throws DAOException {
        Map<String, String> rc = new HashMap<String, String>();
        PreparedStatement stmt = null;
        try {
            stmt = daoController.getConnection().prepareStatement("select name, description from context");
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                rc.put(rs.getString("name"), rs.getString("description"));
            }
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on contexts reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return rc;
    }

    /**
     * True only when a row exists with both the context's name and its current version as
     * revision. A context whose stored revision has moved on is reported invalid: name "sales"
     * with version 3 against a stored revision 4 counts 0 rows and returns false.
     */
    public boolean isContextValid(Context context) throws DAOException {
        PreparedStatement stmt = null;
        boolean rc = true;
        try {
            stmt = daoController.getConnection().prepareStatement("select count(*) from context where name=? and revision=?");
            stmt.setString(1, context.getName());
            stmt.setInt(2, context.getVersion());
            ResultSet rs = stmt.executeQuery();
            // count(*) yields one row; the rs.next() check only guards against an empty result
            // set.
            if (!rs.next() || rs.getInt(1) < 1) rc = false;
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on context reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return rc;
    }

    /**
     * Writes the context row and then its object types and their dependent rows with auto-commit
     * off, committing once at the end. Any failure, including a DAOException from the sub-savers,
     * triggers a rollback and is rethrown wrapped in a new DAOException.
     */
    public void saveContext(Context context) throws DAOException {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = daoController.getConnection();
            connection.setAutoCommit(false);
            // Version 0 marks a context never stored, so its row is inserted. A positive version
            // updates the row only where the stored revision still equals that version, which acts
            // as an optimistic lock.
            if (context.getVersion() > 0) {
                stmt = connection.prepareStatement("update context set parent=?, description=?, revision=? where name=? and revision=?");
            } else {
                stmt = connection.prepareStatement("insert into context (parent, description, revision, name) values (?,?,?,?)");
            }
            // Both statements list parent, description, revision and name first, so indexes 1 to 4
            // are shared and only the update takes the old revision as parameter 5. Parent is
            // written as NULL on every save.
            stmt.setNull(1, Types.VARCHAR);
            stmt.setString(2, context.getDescription());
            // The stored revision is one above the in-memory version: inserting version 0 writes
            // revision 1, and updating version 3 writes 4 where revision=3.
            stmt.setInt(3, context.getVersion() + 1);
            stmt.setString(4, context.getName());
            if (context.getVersion() > 0) {
                stmt.setInt(5, context.getVersion());
            }
            stmt.execute();
            // For an update, zero rows means no row has this name at the expected revision;
            // throwing here sends control to the rollback below.
            if (stmt.getUpdateCount() < 1) throw new DAOException("No rows created/updated");
            stmt.close();
            //-------------------------------contexts saved-------------------------------------------
            this.saveTypes(context);
            this.saveDefaults(context);
            this.saveMapping(context);
            this.saveAutoCopy(context);
            //clearing DB -- deleting all object types that were not saved
            stmt = connection.prepareStatement("delete from objecttype where dirty=? and contextname=?");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //marking remaining types as not dirty (after DB cleaning)
            stmt = connection.prepareStatement("update objecttype set dirty=? where contextname=?");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //-------------------------------object types and their properties saved-------------------------------------------
            connection.commit();
        } catch (Exception e) {
            try {
                // connection is null only if getConnection itself failed, in which case there is
                // nothing to roll back.
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new DAOException("Error on save : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
            // Runs whether the save committed or rolled back.
            enableAutoCommit();
        }

    }

    /**
     * Deletes the rows that reference the context's object types before the object types
     * themselves, and the context row last. The subqueries find the type ids through
     * objecttype, so those tables must be cleared while the objecttype rows still exist.
     */
    public void deleteContext(String contextName) throws DAOException {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = daoController.getConnection();
            // With auto-commit off, any failing delete reaches the catch block and rolls back all
            // deletes made so far.
            connection.setAutoCommit(false);

            stmt = connection.prepareStatement("delete from property2objecttype where objecttype in (select id from objecttype where contextname=?)");
            stmt.setString(1, contextName);
            stmt.execute();

            stmt.close();

            stmt = connection.prepareStatement("delete from attrmapping where objecttype in (select id from objecttype where contextname=?)");
            stmt.setString(1, contextName);
            stmt.execute();
            stmt.close();

            // An auto-copy row is removed if either end belongs to this context, so rows whose
            // object type lies in another context but whose link type lies in this one are removed
            // too.
            stmt = connection.prepareStatement("delete from autocopymapping where objecttype in (select id from objecttype where contextname=?) or linktype in (select id from objecttype where contextname=?)");
            stmt.setString(1, contextName);
            stmt.setString(2, contextName);
            stmt.execute();
            stmt.close();

            // Possible-child links are matched by the owning type's id only.
            stmt = connection.prepareStatement("delete from objecttype2objecttype where id in (select id from objecttype where contextname=?)");
            stmt.setString(1, contextName);
            stmt.execute();

            stmt = connection.prepareStatement("delete from objecttype where contextname=?");
            stmt.setString(1, contextName);
            stmt.execute();

            // contextmodification rows are matched by context name rather than type id, so they do
            // not depend on objecttype rows still existing.
            stmt = connection.prepareStatement("delete from contextmodification where contextname=?");
            stmt.setString(1, contextName);
            stmt.execute();

            // The context row goes last, after every row that refers to it.
            stmt = connection.prepareStatement("delete from context where name=?");
            stmt.setString(1, contextName);
            stmt.execute();

        } catch (Exception e) {
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new DAOException("Error on context delete : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
            // Switching auto-commit back on commits the deletes.
            enableAutoCommit();
        }
    }

    /**
     * Builds a Context from its row, attaches its types, then applies defaults, attribute mappings
     * and auto-copy mappings to each type. An unknown name raises DAOException instead of
     * returning null.
     */
    public Context loadContext(String name) throws DAOException {
        PreparedStatement stmt = null;
        Context context = null;
        try {
            stmt = daoController.getConnection().prepareStatement("select parent, description, revision from context where name=?");
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) throw new DAOException("Context '" + name + "' not found");
            // The empty types map is replaced by loadTypes below; the revision column becomes the
            // context version that saveContext and isContextValid compare against.
            context = new Context(name, rs.getString("description"), new HashMap<String, ObjectType>(), rs.getInt("revision"));
            context.setDsName(daoController.getDsName());
            Map types = this.loadTypes(name);
            context.setTypes(types);
            Map defaults = this.loadDefaults(name);
            Iterator dIt = defaults.keySet().iterator();
            // defaults maps type name to (property name to PropertyDefault); each entry is copied
            // onto the type's default value, regexp and required flag. The type names come from a
            // join on objecttype for this same context, so they are keys that loadTypes also
            // loaded.
            while (dIt.hasNext()) {
                String typeName = (String) dIt.next();
                Map defaultsForType = (Map) defaults.get(typeName);
                ObjectType type = context.getType(typeName);
                Iterator dIt1 = defaultsForType.values().iterator();
                while (dIt1.hasNext()) {
                    PropertyDefault defaultValue = (PropertyDefault) dIt1.next();
                    String propertyName = defaultValue.getProperty();
                    type.setDefaultValue(propertyName, defaultValue.getDefaultValue());
                    type.setRegexp(propertyName, defaultValue.getRegexp());
                    type.setRequired(propertyName, defaultValue.isRequired());
                }
            }
            Map mappings = this.loadMapping(name);
            dIt = mappings.keySet().iterator();
            while (dIt.hasNext()) {
                String typeName = (String) dIt.next();
                Map mappingForType = (Map) mappings.get(typeName);
                ObjectType type = context.getType(typeName);
                // The per-type map is handed over as loadMapping built it: property name to a set
                // of nomenclatures.
                type.setAttributesMapping(mappingForType);
            }

            Map autoCopyMapping = this.loadAutoCopy(name);
            dIt = autoCopyMapping.keySet().iterator();
            while (dIt.hasNext()) {
                String typeName = (String) dIt.next();
                Map mappingForType = (Map) autoCopyMapping.get(typeName);
                ObjectType type = context.getType(typeName);
                // Per-type map shape: link type name to Integer copying mode to a set of property
                // names.
                type.setAutoCopyMapping(mappingForType);
            }

        } catch (SQLException e) {
            throw new DAOException("Unexpected error on context reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return context;
    }

    /**
     * Groups auto-copy rows by object type name, then link type name, then Integer copying mode,
     * into sets of property names. The join keeps only rows whose object type and link type both
     * belong to this context. Rows (title, Doc, Folder, 2) and (author, Doc, Folder, 2) give
     * {Doc={Folder={2=[title, author]}}}.
     */
    public Map loadAutoCopy(String contextName) throws DAOException {
        PreparedStatement stmt = null;
        Map mappings = new HashMap();
        try {
            stmt = daoController.getConnection().prepareStatement("select p1.property property, o1.name objecttype, o2.name linktype, p1.copyingmode copyingmode from autocopymapping p1, objecttype o1, objecttype o2 where p1.objecttype=o1.id  and o1.contextname=? and p1.linktype=o2.id and o2.contextname=o1.contextname");
            stmt.setString(1, contextName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String propName = rs.getString("property");
                String objectType = rs.getString("objecttype");
                String linkType = rs.getString("linktype");
                Integer mode = new Integer(rs.getInt("copyingmode"));
                // Each level is created on first use, so a type without rows gets no entry at all
                // rather than an empty map.
                Map mappingForType = (Map) mappings.get(objectType);
                if (mappingForType == null) {
                    mappingForType = new HashMap();
                    mappings.put(objectType, mappingForType);
                }
                Map mappingForLink = (Map)mappingForType.get(linkType);
                if (mappingForLink == null){
                    mappingForLink = new HashMap();
                    mappingForType.put(linkType, mappingForLink);
                }
                Set mapping = (Set)mappingForLink.get(mode);
                if (mapping == null){
                    mapping = new HashSet();
                    mappingForLink.put(mode, mapping);
                }
                mapping.add(propName);
            }
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on autocopy reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return mappings;

    }

    /**
     * Maps type name to (property name to set of nomenclatures) for this context's types. A
     * property mapped to several nomenclatures gets one set holding them all, and repeated
     * nomenclatures collapse in the set.
     */
    public Map loadMapping(String contextName) throws DAOException {
        PreparedStatement stmt = null;
        Map mappings = new HashMap();
        try {
            stmt = daoController.getConnection().prepareStatement("select p1.property property, o1.name objecttype, p1.nomenclature nomenclature from attrmapping p1, objecttype o1 where p1.objecttype=o1.id  and o1.contextname=?");
            stmt.setString(1, contextName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String propName = rs.getString("property");
                String objectType = rs.getString("objecttype");
                String nomenclature = rs.getString("nomenclature");
                Map mappingForType = (Map) mappings.get(objectType);
                if (mappingForType == null) {
                    mappingForType = new HashMap();
                    mappings.put(objectType, mappingForType);
                }
                Set mapping = (Set)mappingForType.get(propName);
                if (mapping == null){
                    mapping = new HashSet();
                    mappingForType.put(propName, mapping);
                }
                mapping.add(nomenclature);
            }
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on mapping reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return mappings;
    }

    /**
     * Maps type name to (property name to PropertyDefault); a second row for the same type and
     * property replaces the first in the inner map.
     */
    public Map loadDefaults(String contextName) throws DAOException {
        PreparedStatement stmt = null;
        Map defaults = new HashMap();
        try {
            stmt = daoController.getConnection().prepareStatement("select p1.property property, o1.name objecttype, p1.defaultvalue defaultvalue, p1.regexp regexp, p1.required required from property2objecttype p1, objecttype o1 where p1.objecttype=o1.id  and o1.contextname=?");
            stmt.setString(1, contextName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String propName = rs.getString("property");
                String objecttype = rs.getString("objecttype");
                String defvalue = rs.getString("defaultvalue");
                String regexp = rs.getString("regexp");
                boolean required = rs.getBoolean("required");
                PropertyDefault propertyDefault = new PropertyDefault(propName, objecttype, contextName, defvalue, regexp, required);
                Map properties = (Map) defaults.get(propertyDefault.getObjectType());
                if (properties == null) {
                    properties = new HashMap();
                    defaults.put(propertyDefault.getObjectType(), properties);
                }
                properties.put(propertyDefault.getProperty(), propertyDefault);
            }
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on properties reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt});
        }
        return defaults;
    }

    /**
     * Loads the context's object types keyed by name, runs the possible-child query once per type,
     * and afterwards turns stored parent ids into parent names. That conversion needs a second
     * pass because a child's row can be read before its parent's row, when the parent's id is not
     * yet in id2name.
     */
    public Map loadTypes(String contextName) throws DAOException {
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        Map types = new HashMap();
        Map id2name = new HashMap();
        try {
            stmt = daoController.getConnection().prepareStatement("select id, name, parent, javaclass, icon, paletteentry, searcheable, longtext from objecttype where contextname=?");
            // Prepared once and re-executed for each type with a new id parameter.
            stmt1 = daoController.getConnection().prepareStatement("select o1.alias, o2.name possiblechild from objecttype2objecttype o1, objecttype o2 where o1.id=? and o2.id=o1.possiblechild");
            stmt.setString(1, contextName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ObjectType type = new ObjectType(rs.getString("id"), rs.getString("name"), rs.getString("parent"), rs.getString("javaclass"), rs.getString("icon"), rs.getBoolean("paletteentry"), new HashMap());
                type.setSearcheable(rs.getBoolean("searcheable"));
                // longtext is read through getCLOB, whose IOException is caught below.
                type.setDescription(getCLOB(rs, "longtext"));
                types.put(type.getName(), type);
                id2name.put(type.getId(), type.getName());
                stmt1.setString(1, type.getId());
                ResultSet rs1 = stmt1.executeQuery();
                while (rs1.next()) {
                    // The alias is the key and the child type's name the value, the shape
                    // saveTypes reads back from getPossibleChildren.
                    type.addPossibleChild(rs1.getString("alias"), rs1.getString("possiblechild"));
                }
            }
            Iterator typeValues = types.values().iterator();
            while (typeValues.hasNext()) {
                ObjectType type = (ObjectType) typeValues.next();
                // A parent id with no matching type in this context maps to null, so such a type
                // ends up without a parent.
                if (type.getParent() != null) type.setParent((String) id2name.get(type.getParent()));
            }

        } catch (SQLException e) {
            throw new DAOException("Unexpected error on types reading : " + e.getMessage(), e);
        } catch (IOException e) {
            throw new DAOException("Unexpected error on types reading : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt, stmt1});
        }
        return types;
    }

    /**
     * Syncs attrmapping for every type of the context. Rows are keyed by nomenclature, property
     * and type id, so changing a property's nomenclature inserts a new row and leaves the old one
     * clear, to be deleted below.
     */
    private void saveMapping(Context context) throws DAOException {
        PreparedStatement stmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        Iterator types = context.getTypes().values().iterator();
        try {
            //preparing for saving -- resetting the dirty flag of all mapping rows
            stmt = daoController.getConnection().prepareStatement("update attrmapping set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //saving every mapping, which sets its dirty flag
            insertStmt = daoController.getConnection().prepareStatement("insert into attrmapping(dirty, nomenclature, property, objecttype) values (?,?,?,?)");
            updateStmt = daoController.getConnection().prepareStatement("update attrmapping set dirty=? where nomenclature=? and property=? and objecttype=?");
            // The types iterator is consumed by this call.
            updateAttrMappingTable(context, insertStmt, updateStmt, types);
            //clearing DB -- deleting all mapping rows that were not saved
            stmt = daoController.getConnection().prepareStatement("delete from attrmapping where dirty=? and objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();

            // Surviving rows are cleared again so the next save starts with every row of the
            // context clear.
            stmt = daoController.getConnection().prepareStatement("update attrmapping set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on mapping saving : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt, insertStmt, updateStmt});
        }
    }

    /**
     * For each nomenclature of each mapped property, tries an update that only sets dirty; zero
     * affected rows means the row does not exist yet, so it is inserted with the same values.
     * Types whose mapping map is null are skipped, and each type visited gets the context set on
     * it.
     */
    private void updateAttrMappingTable(Context context,
                                    PreparedStatement insertStmt,
                                    PreparedStatement updateStmt,
                                    Iterator types) throws SQLException {
        String propertyName;
        String nomenclature;
        while (types.hasNext()) {
            ObjectType type = (ObjectType) types.next();
            type.setContext(context);
            Map mappingMap = type.getAttributesMapping();
            if (mappingMap != null){
                Iterator mappings = mappingMap.keySet().iterator();
                while (mappings.hasNext()) {
                    propertyName = (String) mappings.next();
                    Set mapping = (Set)type.getAttributesMapping().get(propertyName);
                    Iterator nomenclatures = mapping.iterator();
                    while(nomenclatures.hasNext()){
                        nomenclature = (String)nomenclatures.next();
                        setAttrMappingFields(updateStmt, type, propertyName, nomenclature);
                        updateStmt.execute();
                        if (updateStmt.getUpdateCount() < 1) {
                            setAttrMappingFields(insertStmt, type, propertyName, nomenclature);
                            insertStmt.execute();
                        }
                    }
                }
            }
        }

    }

    /**
     * Binds dirty, nomenclature, property and type id at 1 to 4; the insert column list and the
     * update's SET then WHERE use this same order, so one binder serves both statements.
     */
    private void setAttrMappingFields(PreparedStatement stmt, ObjectType type, String propertyName, String nomenclature) throws SQLException {
        stmt.setBoolean(1, true);
        stmt.setString(2, nomenclature);
        stmt.setString(3, propertyName);
        stmt.setString(4, type.getId());
    }

    /**
     * Syncs autocopymapping with the same clear, write, delete, clear cycle. The key is property,
     * object type id and link type id; copyingmode sits in the update's SET, so changing only the
     * mode of an existing mapping updates that row in place.
     */
    private void saveAutoCopy(Context context) throws DAOException {
        PreparedStatement stmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        Iterator types = context.getTypes().values().iterator();
        try {
            //preparing for saving -- resetting the dirty flag of all autocopy rows
            stmt = daoController.getConnection().prepareStatement("update autocopymapping set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //saving every autocopy mapping, which sets its dirty flag
            insertStmt = daoController.getConnection().prepareStatement("insert into autocopymapping(dirty, copyingmode, property, objecttype, linktype) values (?,?,?,?,?)");
            updateStmt = daoController.getConnection().prepareStatement("update autocopymapping set dirty=?, copyingmode=? where property=? and objecttype=? and linktype=?");
            String propertyName;
            Integer copyMode;
           while (types.hasNext()) {
                ObjectType type = (ObjectType) types.next();
                type.setContext(context);
                Map mappingMap = type.getAutoCopyMapping();
                if (mappingMap != null){
                    Iterator mappings = mappingMap.keySet().iterator();
                    while (mappings.hasNext()) {
                        String linkType = (String)mappings.next();
                        Map mappingForLink = (Map)type.getAutoCopyMapping().get(linkType);
                        // The link type is stored by id, so its name is resolved through the
                        // context; saveTypes has already given new types their ids when
                        // saveContext calls this.
                        ObjectType link = context.getType(linkType);
                        String linkID = link.getId();
                        Iterator copyModes = mappingForLink.keySet().iterator();
                        while(copyModes.hasNext()){
                            copyMode = (Integer) copyModes.next();
                            Set mappingForMode = (Set)mappingForLink.get(copyMode);
                            Iterator properties = mappingForMode.iterator();
                            while(properties.hasNext()){
                                propertyName = (String)properties.next();
                                setAutoCopyFields(updateStmt, type, linkID, copyMode, propertyName);
                                updateStmt.execute();
                                if (updateStmt.getUpdateCount() < 1) {
                                    setAutoCopyFields(insertStmt, type, linkID, copyMode, propertyName);
                                    insertStmt.execute();
                                }
                            }
                        }
                    }
                }
            }
            //clearing DB -- deleting all autocopy rows that were not saved
            stmt = daoController.getConnection().prepareStatement("delete from autocopymapping where dirty=? and objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();

            stmt = daoController.getConnection().prepareStatement("update autocopymapping set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on autocopy saving : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt, updateStmt, insertStmt});
        }
    }

    /**
     * Binds dirty, copyingmode, property, object type id and link type id at 1 to 5, matching both
     * the insert columns and the update's SET then WHERE order.
     */
    private void setAutoCopyFields(PreparedStatement Stmt,
                                   ObjectType type,
                                   String linkID,
                                   Integer copyMode,
                                   String propertyName) throws SQLException {
        Stmt.setBoolean(1, true);
        Stmt.setInt(2, copyMode.intValue());
        Stmt.setString(3, propertyName);
        Stmt.setString(4, type.getId());
        Stmt.setString(5, linkID);
    }
    /**
     * Orders types by depth in the parent chain, computed once in the constructor from parent
     * names. A with no parent is level 1, B with parent A is 2 and C with parent B is 3, so
     * sorting gives A, B, C. Types on the same level compare equal and keep their relative order,
     * since Collections.sort is stable.
     */
    class TypesComparator implements Comparator {

        private Map levels = new HashMap();
        /**
         * Name-to-type index that getLevel follows; it is filled for all types before any level is
         * computed, hence the two separate loops.
         */
        private Map name2type = new HashMap();

        public TypesComparator(List types) {
            for (int i = 0; i < types.size(); i++) {
                name2type.put(((ObjectType) types.get(i)).getName(), types.get(i));
            }
            for (int i = 0; i < types.size(); i++) {
                levels.put(((ObjectType) types.get(i)).getName(), getLevel(((ObjectType) types.get(i)).getName()));
            }
        }

        /**
         * A level is one plus the parent's level, found by recursing up the parent names until a
         * type with no parent.
         */
        private Integer getLevel(String name) {
            int rc = 1;
            ObjectType type = (ObjectType) name2type.get(name);
            if (type.getParent() != null) rc += getLevel(type.getParent()).intValue();
            return new Integer(rc);
        }

        public int compare(Object o1, Object o2) {
            Integer l1 = (Integer) levels.get(((ObjectType) o1).getName());
            Integer l2 = (Integer) levels.get(((ObjectType) o2).getName());
            return l1.compareTo(l2);
        }
    }

    /**
     * Saves object types in parent-first order so each parent's id is known before its children
     * reference it. It uses the same mark, upsert, delete and reset cycle as the other save
     * methods, keyed by type id; saveContext runs the delete and reset once defaults and mappings
     * are synced, so their subqueries still find removed types. Possible-child links are removed
     * up front and re-inserted at the end, once every child type has an id.
     */
    public void saveTypes(Context context) throws DAOException {
        PreparedStatement stmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        //types are sorted by hierarchy level, so parents are saved before their children
        List sortedTypes = new ArrayList();
        sortedTypes.addAll(context.getTypes().values());
        // The comparator resolves parent names only within this list, so the parent of every
        // listed type must itself be a type of the context.
        Collections.sort(sortedTypes, new TypesComparator(sortedTypes));
        ObjectType type = null;
        Iterator types = sortedTypes.iterator();
        try {
            //deleting all possible-children links of the context
            stmt = daoController.getConnection().prepareStatement("delete from objecttype2objecttype where id in (select id from objecttype where contextname=?)");
            stmt.setString(1, context.getName());
            stmt.execute();
            stmt.close();
            //preparing for saving -- resetting the dirty flag of all types of the context
            stmt = daoController.getConnection().prepareStatement("update objecttype set dirty=? where contextname=?");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //saving everything
            insertStmt = daoController.getConnection().prepareStatement("insert into objecttype (parent, javaclass, icon, paletteentry, dirty, searcheable, name, contextname, longtext, id) values (?,?,?,?,?,?,?,?,?,?)");
            updateStmt = daoController.getConnection().prepareStatement("update objecttype set parent=?, javaclass=?, icon=?, paletteentry=?, dirty=?, searcheable=?, name=?, contextname=?, longtext=? where id=?");

            while (types.hasNext()) {
                type = (ObjectType) types.next();
                // A type without an id is new: it gets a time-based UUID string built with a dummy
                // node address, and the id is set on the type so its children and the later savers
                // can bind it.
                if (type.getId() == null){
                    UUID uuid = UUIDGenerator.getInstance().generateTimeBasedUUID(
                    UUIDGenerator.getInstance().getDummyAddress());
                    type.setId(uuid.toString());
                }
                String parentID = null;
                if (type.getParent() != null){
                    // The parent is looked up by name; thanks to the sort it has already been
                    // handled, so even a new parent has its generated id here.
                    ObjectType parent = (ObjectType)context.getType(type.getParent());
                    parentID=parent.getId();
                }
                setFields(context, updateStmt, type, parentID);
                updateStmt.execute();
                // The update is tried first by id; zero rows means that id is not stored yet, so
                // the type is inserted.
                if (updateStmt.getUpdateCount() < 1) {
                    setFields(context, insertStmt, type, parentID);
                    insertStmt.execute();
                }

            }
            //saving possible children
            types = sortedTypes.iterator();
            while (types.hasNext()) {
                type = (ObjectType) types.next();
                Map possibleChildren = type.getPossibleChildren();
                String alias;
                String childTypeName;
                String childID;
                Iterator aliases = possibleChildren.keySet().iterator();
                // A fresh insert statement is prepared and closed for each type; a type with no
                // possible children executes nothing.
                stmt = daoController.getConnection().prepareStatement("insert into objecttype2objecttype (id, possiblechild, alias) values (?,?,?)");
                while (aliases.hasNext()) {
                    alias = (String) aliases.next();
                    childTypeName = (String) possibleChildren.get(alias);
                    childID = ((ObjectType)context.getType(childTypeName)).getId();
                    stmt.setString(1, type.getId());
                    stmt.setString(2, childID);
                    stmt.setString(3, alias);
                    stmt.execute();

                }
                stmt.close();
            }
        } catch (SQLException e) {
            // The message names the type being handled when the error occurred, or shows null if
            // the loop had not reached any type.
            throw new DAOException("Unexpected error on types saving (type "
                    + (type != null ? type.getName() + "," + type.getId() : null) + "): " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt, updateStmt, insertStmt});
        }
    }

    /**
     * Binds ten values in the order shared by the insert column list and the update, whose SET
     * covers the first nine and whose WHERE takes the id as the tenth. An empty icon string is
     * stored as NULL, and dirty is set true so the row survives the cleanup in saveContext.
     */
    private void setFields(Context context, PreparedStatement Stmt, ObjectType type, String parentID) throws SQLException {
        Stmt.setString(1, parentID);
        Stmt.setString(2, type.getJavaClass());
        Stmt.setString(3, (!"".equals(type.getIcon())) ? type.getIcon() : null);
        Stmt.setBoolean(4, type.isPaletteEntry());
        Stmt.setBoolean(5, true);
        Stmt.setBoolean(6, type.isSearcheable());
        Stmt.setString(7, type.getName());
        Stmt.setString(8, context.getName());
        Stmt.setString(9, type.getDescription());
        Stmt.setString(10,type.getId());
    }

    /**
     * Syncs property2objecttype: one row per type and property, holding the default value, a
     * searchable copy of it, the regexp and the required flag, keyed by property and type id.
     */
    public void saveDefaults(Context context) throws DAOException {
        PreparedStatement stmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        Iterator types = context.getTypes().values().iterator();
        try {
            //resetting the dirty flag of all default values (property2objecttype)
            stmt = daoController.getConnection().prepareStatement("update property2objecttype set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
            //saving every default value
            insertStmt = daoController.getConnection().prepareStatement("insert into property2objecttype (defaultvalue, searcheablevalue, regexp, required, dirty, property, objecttype) values (?,?,?,?,?,?,?)");
            updateStmt = daoController.getConnection().prepareStatement("update property2objecttype set defaultvalue=?, searcheablevalue=?, regexp=?, required=?, dirty=? where property=? and objecttype=?");

            while (types.hasNext()) {
                ObjectType type = (ObjectType) types.next();
                type.setContext(context);
                Iterator propertyNames = type.getPropertyNames().iterator();
                String propertyName;
                String defaultValue;
                String searcheableValue;
                while (propertyNames.hasNext()) {
                    propertyName = (String) propertyNames.next();
                    // A name found in ContextFactory.old2new is replaced by its mapped name before
                    // the value is read and the row written; rows stored under the replaced name
                    // are not written this round, stay clear and are deleted below.
                    if (ContextFactory.old2new.containsKey(propertyName)){
                        propertyName = ContextFactory.old2new.get(propertyName);
                    }
                    Object rawValue = type.getDefaultValue(propertyName);
                    // PropertyDefaultValueMapper turns the raw value into the string stored as
                    // defaultvalue.
                    defaultValue = new PropertyDefaultValueMapper().toString(rawValue);

                    // For a TextProperty the searchable column gets its toString() form rather
                    // than the mapped string; any other value stores the same string in both
                    // columns.
                    if (rawValue instanceof TextProperty) {
                        searcheableValue = rawValue.toString();
                    } else {
                        searcheableValue = defaultValue;
                    }
                    String regexp = type.getRegexp(propertyName);
                    boolean required = type.isRequired(propertyName);
                    setDefaultFields(updateStmt, type, propertyName, defaultValue, searcheableValue, regexp, required);
                    updateStmt.execute();
                    if (updateStmt.getUpdateCount() < 1) {
                        setDefaultFields(insertStmt, type, propertyName, defaultValue, searcheableValue, regexp, required);
                        insertStmt.execute();
                    }
                }
            }
            //clearing DB -- deleting all default values that were not saved
            //removed properties are deleted from map item attributes too
            stmt = daoController.getConnection().prepareStatement(
                    "delete from mapitemattribute where exists" +
                    " (select property from property2objecttype" +
                    " where property2objecttype.property=mapitemattribute.property"+
                    " and property2objecttype.objecttype=mapitemattribute.objecttype"+
                    " and dirty=? and objecttype in (select id from objecttype where contextname=?))");
            // Both placeholders sit in the subquery: dirty=false picks the properties not written
            // in this save, restricted to this context's types.
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();

            //property can be deleted from context
            stmt = daoController.getConnection().prepareStatement(
                    "delete from property2objecttype " +
                    "where dirty=?" +
                    " and objecttype in (select id from objecttype where contextname=?)");
            // This delete must follow the mapitemattribute one, whose exists-subquery finds the
            // removed properties through these still-clear rows.
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();

            // Surviving rows are cleared again, ready for the next save's reset.
            stmt = daoController.getConnection().prepareStatement("update property2objecttype set dirty=? where objecttype in (select id from objecttype where contextname=?)");
            stmt.setBoolean(1, false);
            stmt.setString(2, context.getName());
            stmt.execute();
            stmt.close();
        } catch (SQLException e) {
            throw new DAOException("Unexpected error on types saving : " + e.getMessage(), e);
        } finally {
            closeStatements(new Statement[]{stmt, updateStmt, insertStmt});
        }

    }

    /**
     * Binds defaultvalue, searcheablevalue, regexp, required, dirty=true, property and type id at
     * 1 to 7; the update's SET then WHERE and the insert's column list use the same order.
     */
    private void setDefaultFields(PreparedStatement stmt, ObjectType type, String propertyName, String defaultValue, String searcheableValue, String regexp, boolean required) throws SQLException {
        stmt.setString(1, defaultValue);
        stmt.setString(2, searcheableValue);
        stmt.setString(3, regexp);
        stmt.setBoolean(4, required);
        stmt.setBoolean(5, true);
        stmt.setString(6, propertyName);
        stmt.setString(7, type.getId());
    }

}
