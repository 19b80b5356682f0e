package com.obvino.editor.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the data source wizard pages, read from messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.obvino.editor.wizards.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class is first used. If the bundle is missing, that
	 * first use fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the key itself when the bundle has no such entry.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
