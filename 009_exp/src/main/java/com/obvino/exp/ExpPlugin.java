package com.obvino.exp;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in class of the import/export bundle; its class loader is the one that sees this
 * bundle's classes when XStream reads them.
 */
public class ExpPlugin extends Plugin {

	//The shared instance.
	private static ExpPlugin plugin;

	public ExpPlugin() {
		// getDefault returns null until an instance is made; the last instance made is the one
		// returned.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ExpPlugin getDefault() {
		return plugin;
	}
}
