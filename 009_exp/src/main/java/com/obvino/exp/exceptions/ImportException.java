package com.obvino.exp.exceptions;

/**
 * Thrown when a file to import cannot be read; the message tells the user what is wrong with it.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown to the user as is, so it should be plain readable text.
	 */
	public ImportException(String message) {
		super(message);
	}
}
