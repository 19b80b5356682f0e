package com.obvino.editor.context.commands;

/**
 * Thrown by ValidableCommand.validate when the command must not run; the message tells the user
 * why.
 */
public class ValidateException extends Exception {

    /**
     * Only a message is kept, with no cause, so the user sees this text alone.
     */
    public ValidateException(String message) {
        super(message);
    }

}
