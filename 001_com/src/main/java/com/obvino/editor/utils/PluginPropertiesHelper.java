package com.obvino.editor.utils;

import org.eclipse.core.runtime.Platform;

/**
 * Reads "%key" strings from the plugin.properties of the editor plug-in, as plugin.xml does.
 */
public class PluginPropertiesHelper {

	public static String getString(String key) {
		// Only a value starting with "%" is looked up; any other string is returned unchanged.
		return Platform.getResourceString(Platform.getBundle("com.obvino.editor"), key); //$NON-NLS-1$
	}
}
