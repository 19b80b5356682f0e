package com.obvino.dao2.derby;

import com.obvino.dao2.datasources.DataSourceInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

public class DerbyDataSourceInfo extends DataSourceInfo {
	
	/**
	 * Define driver class name that must be registered in DriverManager 
	 */
	
	private static final String JDBC_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	/**
	 * Define driver variant
	 */

	private static final String DRIVER_VARIANT = "Embedded";
	
	 /**
	  * Derby is always used as a local DB 
	  */
	 
	private static final boolean LOCAL = true;
	
	/**
	 * Preset local DB folder
	 * 
	 * All databases in Derby are folder bounded. For local mode the folder name is preset.
	 * User specifies path to. 
	 *
	 */
	private static final String LOCAL_DB_FOLDER = File.separator + "internal_db_derby";
	 
	/**
	 * Preset admin login. 
	 */
	private static final String LOCAL_LOGIN = "sa";

	public String getDaoName() {
		
		return DerbyDAO.DAO_NAME;
	}
	
	public String getDriverName() {
		
		return JDBC_DRIVER;
	}
	
	public String getDriverVariant() {
		
		return DRIVER_VARIANT;
	}
	
	public String getLogin() {
		
		return LOCAL_LOGIN;
	}
	
	/**
	 * Builds a URL of the form jdbc:derby: followed by the user-chosen path and the fixed folder
	 * name, e.g. a path of /data gives jdbc:derby:/data/internal_db_derby on a system whose
	 * separator is a slash.
	 */
	public String getURL() {
		
		StringBuffer url = new StringBuffer();
		
		url.append("jdbc:derby:");
		url.append(getDatabase());
		url.append(LOCAL_DB_FOLDER);
		
		return url.toString();
	}

	public boolean isLocal() {
		
		return LOCAL;
	}
	
	/**
	 * The database folder is the user path plus the fixed folder, matching getURL.
	 */
	public DataSource createDataSource(){
		EmbeddedDataSource eds = new EmbeddedDataSource();
        eds.setDatabaseName(getDatabase() + LOCAL_DB_FOLDER);
        // The create attribute makes Derby create the database on first connect if it does not
        // exist.
        eds.setCreateDatabase("create");
        eds.setUser(getLogin());
        eds.setPassword(getPassword());
        try {
			// Opens and closes one connection so the database is created immediately; a failure is
			// only printed and the data source is still returned.
			Connection connection = eds.getConnection();
			connection.close();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
        
		return eds;
	}
}
