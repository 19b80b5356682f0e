package com.obvino.editor;

/**
 * Runtime exception thrown in the event of some fatal error 
 */
public class EditorRuntimeException extends RuntimeException {

  /**
   * Default constructor
   */
  public EditorRuntimeException() {
    // Unchecked, so callers need not declare it; all constructors pass straight through to
    // RuntimeException.
    super();
  }

  /**
   * Constructor
   * @param message message for the exception
   */
  public EditorRuntimeException(String message) {
    super(message);
  }

  /**
   * Constructor
   * @param message message for the exception
   * @param cause cause of the exception
   */
  public EditorRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor
   * @param cause cause of the exception
   */
  public EditorRuntimeException(Throwable cause) {
    super(cause);
  }

}
