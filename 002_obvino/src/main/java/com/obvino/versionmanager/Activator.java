/*
 * Keeps the most recently constructed instance in a static field and builds TransactionFactory
 * objects from a version, DAO name and statement finder.
 */
package com.obvino.versionmanager;

import com.obvino.versionmanager.internal.IStatementFinder;

public class Activator {
	
	public static final String PLUGIN_ID = "com.obvino.versionmanager";

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;

	}
	public TransactionFactory getTransactionFactory(long version, String daoname, IStatementFinder finder)
	{
		return new TransactionFactory(version, daoname, finder);
	}
}
