package com.obvino.versionmanager;

/**
 * One SQL statement of a schema update file.
 */
public class Fragment {
	/**
	 * Nothing in this class sets the text, so a new Fragment returns null.
	 */
	private String text;

	public String getText() {
		return text;
	}
}
