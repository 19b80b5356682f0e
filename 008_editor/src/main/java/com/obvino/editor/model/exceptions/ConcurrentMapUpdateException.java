package com.obvino.editor.model.exceptions;

/**
 * If a clash is noted in the underlying data structure during an update, then this exception is thrown.
 */
public class ConcurrentMapUpdateException extends Exception
{
	
	/**
	 * Checked exception, so callers of an update must catch or declare it; only a message is kept,
	 * with no cause.
	 */
	public ConcurrentMapUpdateException( String message )
	{
		super( message );
	}
}
