package com.obvino.dao2.datasources;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;

import javax.sql.DataSource;

/**
 * A simple struct holding the connection settings of some data source.
 */
public class DataSourceInfo {
	/**
	 * Default empty string value
	 */
	private final static String EMPTY = "";

	/**
	 * Class name of the concrete implementation; createDataSource uses it to
	 * pick the matching DataSourceInfo supported by the DAO.
	 */
	protected String implementation = getClass().getName();

	/**
	 * Dao to use for this connection
	 */
	private String daoName = EMPTY;

	/**
	 * All string settings start as the empty string rather than null.
	 */
	private String database = EMPTY;

	/**
	 * The JDBC driver class
	 */
	private String driverName = EMPTY;

	/**
	 * The JDBC driver variant.
	 */
	private String driverVariant = EMPTY;

	/**
	 * A name you give to this DataSource
	 */
	private String dsName = EMPTY;
	private String host = EMPTY;

	/**
	 * Is the host running on the local machine
	 */
	private boolean local = true;
	private String login = EMPTY;

	/**
	 * The database password
	 */
	private String password = EMPTY;
	private String port = EMPTY;

	/**
	 * The JDBC connection URL
	 */
	private String URL = EMPTY;

	/**
	 * Constructs a new Data Source with the default values.
	 */
	public DataSourceInfo() {
	}

	public DataSourceInfo(DataSourceInfo dsi) {
		// Only a plain DataSourceInfo takes over the source's implementation name; a subclass
		// keeps its own class name so it still resolves to itself in createDataSource.
		if (implementation.equals(DataSourceInfo.class.getName())) {
			implementation = dsi.implementation;
		}
		// copy does not touch implementation, so the check above is the only place that name is
		// carried over.
		copy(dsi);
	}

	/**
	 * Copy the values from dsi into this object.
	 * 
	 * @param dsi
	 */
	public void copy(DataSourceInfo dsi) {
		// Every setting except implementation is copied, including the password.
		daoName = dsi.getDaoName();
		driverName = dsi.getDriverName();
		driverVariant = dsi.getDriverVariant();
		dsName = dsi.getDsName();
		database = dsi.getDatabase();
		local = dsi.isLocal();
		host = dsi.getHost();
		port = dsi.getPort();
		login = dsi.getLogin();
		password = dsi.getPassword();
		URL = dsi.getURL();
	}

	/**
	 * Create a DataSource based on this object
	 */
	public DataSource createDataSource() {
		// Assumes getDaoName names a DAO that getAvaliableDAO holds; an unknown name gives a null
		// dao and a NullPointerException on the next line.
		DAO dao = (DAO) Dao2Plugin.getAvaliableDAO().get(getDaoName());
		DataSourceInfo[] supported = dao.getSupportedDataSourceInfo();
		for (int i = 0; i < supported.length; i++) {
			if (supported[i].getClass().getName().equals(implementation)) {
				// The supported instance held by the DAO is overwritten with these settings and
				// then builds the DataSource, so it keeps the most recently created settings.
				supported[i].copy(this);
				return supported[i].createDataSource();
			}
		}
		// Null when the DAO supports no class matching implementation.
		return null;
	}

	public String getDaoName() {
		return daoName;
	}

	public String getDatabase() {
		return database;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVariant() {
		return driverVariant;
	}

	public String getDsName() {
		return dsName;
	}

	public String getHost() {
		return host;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public String getURL() {
		return URL;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * Sets the DAO name that fits with this datasource
	 * 
	 * @param dbType
	 */
	public void setDaoName(String dbType) {
		daoName = dbType;
	}

	/**
	 * Sets the name of the database
	 * 
	 * @param database
	 */
	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Sets the driver name.
	 * 
	 * @param driverClass
	 */
	public void setDriverName(String driverClass) {
		this.driverName = driverClass;
	}

	protected void setDriverVariant(String driverVariant) {
		this.driverVariant = driverVariant;
	}

	/**
	 * Sets the name for this Data Source.
	 * 
	 * @param dbName
	 */
	public void setDsName(String dbName) {
		dsName = dbName;
	}

	/**
	 * Sets the host, used when not local.
	 * 
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * Sets the login name
	 * 
	 * @param login
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Sets the password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets the port, used when not local.
	 * 
	 * @param port
	 */
	public void setPort(String port) {
		this.port = port;
	}

	public void setURL(String url) {
		URL = url;
	}

}
