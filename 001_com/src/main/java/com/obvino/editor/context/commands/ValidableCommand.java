/*
 * Base for commands that can refuse an operation: validate throws ValidateException with a message
 * giving the reason.
 */
package com.obvino.editor.context.commands;

import org.eclipse.gef.commands.Command;

public abstract class ValidableCommand extends Command {
    public ValidableCommand() {
        super();
    }

    public ValidableCommand(String label) {
        super(label);
    }

    public abstract void validate() throws ValidateException;

}
