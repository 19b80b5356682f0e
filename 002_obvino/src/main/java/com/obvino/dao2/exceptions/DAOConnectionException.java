/*
 * Unchecked exception for connection failures in the data access layer, wrapping the cause with or
 * without a message.
 */
package com.obvino.dao2.exceptions;

public class DAOConnectionException extends RuntimeException {
	private static final long serialVersionUID = 2761423652918822278L;

	public DAOConnectionException(String message,Throwable cause){
        super(message,cause);
    }

    public DAOConnectionException(Throwable cause){
        super(cause);
    }
}
