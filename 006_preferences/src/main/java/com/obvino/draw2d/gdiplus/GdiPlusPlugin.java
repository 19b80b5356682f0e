package com.obvino.draw2d.gdiplus;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class; its preference store holds the GDI+ preferences.
 */
public class GdiPlusPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static GdiPlusPlugin plugin;

	/**
	 * The constructor.
	 */
	public GdiPlusPlugin() {
		// getDefault returns null until this constructor has run.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static GdiPlusPlugin getDefault() {
		return plugin;
	}
}
