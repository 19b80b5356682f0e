/*
 * Locates schema update files for a DAO inside the com.obvino.dao2 bundle under Schemas/<daoname>
 * and opens a stream for each file whose name is a version number greater than the current
 * version. getNewStreams opens entries directly through the bundle, while getNewStreams2 first
 * resolves each entry to a local file URL and opens it as a file. If a file fails to open, the
 * streams already opened are closed and an IllegalStateException is thrown.
 */
package com.obvino.versionmanager.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Finds stored file streams in the data directory.
 * 
 */
public class StatementsFileFinder implements IStatementFinder{
	private File statementDir;
	/**
	 * Bundle entry paths always use "/"; getEntryPaths returns null if nothing matches, which then
	 * throws.
	 */
	private static String SCHEMA_DIR = "Schemas/";

	/**
	 * Matches a name made only of digits, such as 12, and rejects names like 12.xml.
	 */
	private static final String fileMatcher="^\\d+$";
	public StatementsFileFinder(File dir)
	{
		statementDir = dir;		
	}
	
	public StatementsFileFinder()
	{
	}
	
	public void setDirectory(File dir) {
		statementDir = dir;
	}
	
	public File getDirectory()throws FileNotFoundException {
		if (statementDir!=null)
			return statementDir;
		else
			throw new FileNotFoundException("Cannot find directory of statements");
	}

	public  List<InputStream> getNewStreams(String daoname,
			Long currVersion) {
		Bundle b = Platform.getBundle("com.obvino.dao2");
		// Streams come back in the enumeration's order, not sorted by version.
		Enumeration e = b.getEntryPaths(SCHEMA_DIR+daoname);
		List<InputStream> rc = new ArrayList<InputStream>();
		while (e.hasMoreElements()) {
			IPath path =new Path((String) e.nextElement());
			if (isRequiredStatementFile(currVersion, path)) {
				try {
					InputStream s= FileLocator.openStream(b,path,false);
					rc.add(s);
				} catch (IOException ie) {
					throw openFailed(rc, ie);
				}
			}
		}
		return rc;
	}

	public List<InputStream> getNewStreams2(String daoname,
			Long currVersion) {
		Bundle b = Platform.getBundle("com.obvino.dao2");
		Enumeration e = b.getEntryPaths(SCHEMA_DIR+daoname);
		List<InputStream> rc = new ArrayList<InputStream>();
		while (e.hasMoreElements()) {
			try {
			IPath path =new Path((String) e.nextElement());
			if (isRequiredStatementFile(currVersion, path)) {
					// toFileURL gives a file: URL for the bundle entry, whose file part is then
					// opened as a plain file.
					URL fileurl = FileLocator.toFileURL(b.getEntry(path.toString()));
					rc.add(new FileInputStream(new File(fileurl.getFile())));
				}
			} catch (IOException fe )
			{
				throw openFailed(rc, fe);
			}
		}
		return rc;
	}
	
	
	/**
	 * Closes the streams opened so far and gives the error to throw for the file that failed.
	 */
	private IllegalStateException openFailed(List<InputStream> opened, IOException cause) {
		for (InputStream s : opened) {
			try {
				s.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
		// Returned rather than thrown, so callers write throw openFailed(...), which also ends the
		// enumeration loop.
		return new IllegalStateException("Cannot open schema file", cause);
	}

	private boolean isRequiredStatementFile(Long currVersion, IPath path) {
		// With currVersion 3, a path ending in 4 is accepted, 3 is rejected as not newer, and
		// 4.xml fails the digit pattern.
		if (path.lastSegment().matches(fileMatcher) && Integer.parseInt(path.lastSegment())>currVersion)
			return true;
		return false;
	}

}
