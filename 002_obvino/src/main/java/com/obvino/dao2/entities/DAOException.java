package com.obvino.dao2.entities;

/**
 * Checked exception for every failure in the data access layer.
 */
public class DAOException extends Exception {
	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Per Throwable, the message becomes the cause's toString, or null when there is no cause.
	 */
	public DAOException(Throwable cause) {
		super(cause);
	}
}
