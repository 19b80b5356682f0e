package com.obvino.editor.model.exceptions;

/**
 * Unchecked, so data-access failures can pass up through methods that declare no exceptions.
 */
public class EditorDAOSysException extends RuntimeException
{
    /**
     * Default constructor
     */
    public EditorDAOSysException()
    {
    }

    /**
     * Constructor allowing custom message
     * 
     * @param msg
     */
    public EditorDAOSysException( String msg )
    {
        super( msg );
    }

    /**
     * Constructor allowing custom message and exception
     * 
     * @param msg
     * @param ex
     */
    public EditorDAOSysException( String msg, Throwable ex )
    {
        super( msg, ex );
    }
}
