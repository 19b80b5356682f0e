/*
 * Turns the schema update files that a statement finder locates for one DAO into SchemaUpdate
 * objects sorted by change id. The finder supplies streams for versions newer than currentVersion,
 * the XStreamReader parses and closes each one, and getUpdateStatements collects and sorts the
 * results. A reader must be set with setXStreamReader before getUpdateStatements is called.
 */
package com.obvino.versionmanager;

import com.obvino.versionmanager.internal.IStatementFinder;
import com.obvino.versionmanager.internal.StatementsFileFinder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Generates Update statements from its data directory through xml files. Or
 * uses xml files elsewhere to generate SQL code for the DB.
 * 
 */
public class TransactionFactory {

	private Long currentVersion;
	private String daoName;
	private IStatementFinder finder;
	private XStreamReader xstream;
	

	
	public TransactionFactory(Long currentVersion, String daoName,
			IStatementFinder finder) {
		this.currentVersion = currentVersion;
		this.daoName = daoName;
		this.finder = finder;
		// A null finder falls back to the bundle-based StatementsFileFinder.
		if (finder ==null)
		{
			this.finder = new StatementsFileFinder();
		}
	}



	public void setStatementFinder(IStatementFinder finder) {
		this.finder = finder;
	}


	public void setXStreamReader(XStreamReader reader) {
		this.xstream = reader;
	}


	@SuppressWarnings("unchecked")
	public <UpdateTransaction>List getUpdateStatements()
			throws TransactionFactoryFailureException {
		List<SchemaUpdate> rc = new ArrayList<SchemaUpdate>();
		
		try {
			List<InputStream> wantedStreams = finder.getNewStreams2(daoName, currentVersion);
			Iterator<InputStream> it = wantedStreams.iterator();
			while(it.hasNext())
			{
				xstream.setCurrStream(it.next());
				rc.add(xstream.readFile());
			}
			// Finders return streams in bundle enumeration order, so this sort is what puts
			// updates in ascending change id order.
			Collections.sort(rc);
			return rc;
		}
		catch (Exception e)
		{
			// Any failure, including the IllegalStateException a finder throws when a file cannot
			// be opened, becomes this checked exception.
			throw new TransactionFactoryFailureException("Failure in retrieving DB schema",e);
		}
	}

	Long getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(Long currentVersion) {
		this.currentVersion = currentVersion;
	}
}
