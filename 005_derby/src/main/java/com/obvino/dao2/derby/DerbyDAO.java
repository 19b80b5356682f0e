/*
 * Implements GenericDAO for an embedded Derby database: it saves context modification records,
 * folders and images, and it creates, checks, versions, updates and shuts down the database. Each
 * save method prepares a statement on getConnection(), binds its values and executes it. It wraps
 * any SQLException in DAOException and closes the statement in a finally block. An image is stored
 * as one row in images plus ordered chunks in imagedataparts. Schema work goes to the inherited
 * versionAction, while getFieldSQL, getFunction and convertNativeError adapt the shared SQL
 * building and error codes to Derby.
 */
package com.obvino.dao2.derby;

import com.obvino.dao2.FieldData;
import com.obvino.dao2.GenericDAO;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.ImageItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.osgi.framework.Version;

public class DerbyDAO extends GenericDAO {

	/**
	 * Declare self name
	 */
	public final static String DAO_NAME = "Apache Derby";
	
	/**
	 * Create a list of DataSourceInfo for this DAO that will be presented to
	 * client to select one or set
	 */

	private static final DataSourceInfo[] supportedDSI = {
		
		new DerbyDataSourceInfo(),
		
	};
	
	/**
	 * Maximum size in bytes of one stored image data part
	 */
	private static final int MAX_PIECE_SIZE = 2000;

	public DerbyDAO() {
		super();
		init();
	};

	public void saveContextModification(ContextModification cmod)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = getConnection()
					.prepareStatement(
							"insert into contextmodification (contextname, modUser, modDate) values (?,?,?)");
			stmt.setString(1, cmod.getContext());
			stmt.setString(2, cmod.getModUser());
			// The date is copied to a Timestamp by its millisecond value. A null modification date
			// throws NullPointerException here, which is not wrapped in DAOException.
			Timestamp modTime = new Timestamp(cmod.getModDate().getTime());
			stmt.setTimestamp(3, modTime);
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOException(
					("Unexpected error on Context History save : "
							+ e.getMessage()), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

		}
	}

	public Integer saveFolder(Folder folder) throws DAOException {
		Integer rc = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtId = null;

		try {
			if (folder.getId() == null) {
				stmt = getConnection().prepareStatement(
						"insert into folder (parent, path, context, hidden) values (?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS);
			} else {
				stmt = getConnection()
						.prepareStatement(
								"update folder set parent=?, path=?, context=?, hidden=? where id=?");
				// Only the update form has a fifth parameter, the id used in its where clause. The
				// insert form binds four parameters.
				stmt.setInt(5, folder.getId());
			}
			if (folder.getParent() != null) {
				stmt.setInt(1, folder.getParent().intValue());
			} else {
				// A folder with no parent is stored with a SQL NULL parent column.
				stmt.setNull(1, Types.INTEGER);
			}
			stmt.setString(2, folder.getFullPath());
			stmt.setString(3, folder.getContext());
			stmt.setBoolean(4, folder.isHidden());
			stmt.execute();
			// An insert returns the generated key, or null if the driver returns no key row. An
			// update returns the folder's own id.
			if (folder.getId() == null) {
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					rc = new Integer(rs.getInt(1));
				}
			} else
				rc = folder.getId();
		} catch (SQLException e) {
			throw new DAOException(
					("Unexpected error on folder save : " + e.getMessage()), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			if (stmtId != null)
				try {
					stmtId.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

		}
		return rc;
	}

	/**
	 * Adds a new image to the repository, or replaces the data parts of an
	 * existing one. The raw data is stored in pieces of at most
	 * MAX_PIECE_SIZE bytes.
	 */
	public void addImage(ImageItem item) throws DAOException {

		PreparedStatement stmt = null;

		try {

			if (item.getId() == null) {
				// The id is assigned to the item before the insert, so it stays set even when the
				// insert fails as a duplicate.
				item.setId(getImageID(item));
				stmt = getConnection().prepareStatement(
						"insert into images (id, name) values (?, ?)");
				stmt.setString(1, item.getId());
				stmt.setString(2, item.getName());
				try {
					stmt.execute();
				} catch (SQLException e) {

					// Error code 1 is the converted Derby code 30000. In that case the method
					// prints a message and returns without writing any data parts.
					if (convertNativeError(e.getErrorCode()) == 1) {

						System.out.println("Image " + item.getName()
								+ " already exists in repository");

						return;
					} else {

						throw new DAOException(
								("Unexpected error on image adding save : " + e
										.getMessage()), e);
					}

				} finally {

					stmt.close();

				}

			} else {

				// All old parts are deleted before the insert loop, so saving an existing image
				// replaces its data instead of appending to it.
				stmt = getConnection().prepareStatement(
						"delete from imagedataparts where imageid=?");
				stmt.setString(1, item.getId());
				stmt.execute();
				stmt.close();

			}

			stmt = getConnection()
					.prepareStatement(
							"insert into imagedataparts (imageid,sortkey,imagepart) values (?,?,?)");
			
			ByteArrayInputStream bais = new ByteArrayInputStream(item.getRawData());
			
			try {

				int available = bais.available();
				int sortKey = 0;

				// For 4500 bytes the loop inserts pieces of 2000, 2000 and 500 bytes with sort
				// keys 0, 1 and 2. Empty raw data inserts no parts at all.
				while (available > 0) {

					byte[] piece = new byte[available < MAX_PIECE_SIZE ? available
							: MAX_PIECE_SIZE];
					bais.read(piece);
					available = bais.available();
					stmt.setString(1, item.getId());
					stmt.setInt(2, sortKey++);
					stmt.setBytes(3, piece);
					stmt.execute();
				}
				
			} catch (IOException e) {
				
				// An IOException from the in-memory stream is rethrown unchecked, so it is not
				// reported as a DAOException.
				throw new RuntimeException("Can't create ImageDataParts:" + e.getMessage());
			}
			
		} catch (SQLException e) {
			
			throw new DAOException(("Unexpected error on image save : " + e
					.getMessage()), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

		}
	}

	public void createDB() throws DAOException {

		try {
			versionAction.executeCreate();
		} catch (DAOException e) {
			throw new DAOException("Cannot create the database :SQL EC "
					+ e.getMessage());
		}
	}

	public void dropDB() throws SQLException {

		versionAction.executeDropTables();

	}

	public boolean isDBCreated() throws DAOException {
		
		boolean rc = false;
		
		try {

			// Derby keeps unquoted identifiers in upper case, so a login of sa is searched as
			// schema SA.
			String schemaName = getDataSourceInfo().getLogin().toUpperCase();

			// The return value is dropped. The next line reads the inherited connection field
			// instead.
			getConnection();

			DatabaseMetaData meta = connection.getMetaData();

			ResultSet rs = meta.getTables(null, schemaName, "CONTEXT",
					new String[] { "TABLE" });

			// The database counts as created when the CONTEXT table exists in that schema.
			if (rs.next())
				rc = true;

			rs.close();
		} catch (SQLException e) {
			throw new DAOException(("Unexpected error on metadata reading : " + e
					.getMessage()), e);
		}
		return rc;
	}

	public Version getVersion() throws DAOException {

		Version version;
		
		try {

			PreparedStatement st = getConnection().prepareStatement(
					"select version_id from version");
			st.execute();
			ResultSet rs = st.getResultSet();
			rs.next();
			version = Version.parseVersion(rs
					.getString("version_id"));
			
		} catch (SQLException e) {
			
			// Any SQL failure, such as a missing version table or an empty result, is reported as
			// the empty version rather than as an error.
			return Version.emptyVersion;
		}catch (IllegalArgumentException iaE){
			
			// Only text that cannot be parsed as a version turns into a DAOException.
			throw new DAOException("Error parsing version id: SQL code" + iaE.getMessage());
		}

		if (version == null)
			version = Version.emptyVersion;

		return version;

	}

	public String getName() {
		return DAO_NAME;
	}

	public DataSourceInfo[] getSupportedDataSourceInfo() {
		
		return supportedDSI;
	}
	
	public void closeDB() throws DAOException {
		
		super.closeDB();
		
		// The cast holds for data sources built by DerbyDataSourceInfo.createDataSource, which
		// returns an EmbeddedDataSource.
		EmbeddedDataSource eds = (EmbeddedDataSource) getDs();
		
		// The shutdown attribute takes effect on the next connection request, which asks Derby to
		// shut down the database.
		eds.setShutdownDatabase("shutdown");
		try {
			eds.getConnection();
		} catch (SQLException e) {
			
			//consume it as it is a mandatory behaviour for a Derby shutdown
			
		}
	}

	protected boolean supportsHints() {

		return false;
	}
	
	protected String getFieldSQL(FieldData fd){
		
		StringBuffer tmp = new StringBuffer();
		
		// For field name, length 50, not nullable, primary key, this yields "name varchar(50) not
		// null primary key". Any other data type throws IllegalArgumentException.
		if(Property.SIMPLE_DATA.equals(fd.dataType)){
			tmp.append(fd.fieldName)
			  .append(" varchar(")
			  .append(fd.dataLength)
			  .append(")");
			if(!fd.nullable)
				tmp.append(" not null");
			if(fd.pk)
				tmp.append(" primary key");
			return tmp.toString();
		}else
			throw new IllegalArgumentException("Unsupported data type: " + Property.getDomainName(fd.dataType));
	}

	public String getFunction(String functionName, String columnName){
		
		if("LOWERCASE".equals(functionName)){
			// Only LOWERCASE is mapped here, to Derby's lower function. Every other function name
			// goes to the generic mapping.
			return "lower(" + columnName + ")";
		}else
			return super.getFunction(functionName, columnName);
	}
	
	public int convertNativeError(int nativeError) {
		
		// Derby's native error 30000 is reported as the generic code 1 (entry already exists)
		if(nativeError == 30000)
			return 1;
		else
			return super.convertNativeError(nativeError);
	}
	
	public boolean updateSchema() throws DAOException {
		
			// Returns the result of the inherited version action's update run.
			return versionAction.executeUpdates();
	}
}
