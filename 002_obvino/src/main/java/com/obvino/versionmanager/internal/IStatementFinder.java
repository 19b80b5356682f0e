package com.obvino.versionmanager.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Interface to find SCHEMA file locations for each DAO. The idea is that each
 * DAO is responsible for the location of their schemas. By appropriately
 * implementing the method, the DAO can specify the location of the SCHEMA files
 * found.
 * 
 */
public interface IStatementFinder {
	
	/**
	 * Sets the folder that getDirectory returns.
	 */
	public void setDirectory(File dir);
	
	/**
	 * Gets the directory of the schemas. This is DAO AWARE, so that the DAO can 
	 * specify where their schemas are.
	 * @return File for the schema directory.
	 * @throws FileNotFoundException
	 */
	public File getDirectory()throws FileNotFoundException;
	
	/**
	 * Retrieve a list of file inputstreams for the files after currVersion
	 * @return List of input streams
	 */
	public List<InputStream> getNewStreams(String daoname, Long currVersion);
	
	/**
	 * Retrieve a list of file inputstreams for the files after currVersion
	 * @return List of input streams
	 */
	public List<InputStream> getNewStreams2(String daoname, Long currVersion);
}
