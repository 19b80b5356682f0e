/*
 * Wraps adding a context under a parent element as an undoable command: execute asks the editor to
 * add the context, and undo asks the editor to remove that same context from the same parent.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.context.ContextEditor;
import com.obvino.editor.context.ContextElement;

import org.eclipse.gef.commands.Command;

public class ContextAddCommand extends Command {
    private ContextEditor editor;
    private Context context;
    private ContextElement parentElement;

    public ContextAddCommand(ContextEditor editor, Context context, ContextElement parentContext) {
        super("new context");
        this.editor = editor;
        this.context = context;

        this.parentElement = parentContext;
    }

    public void execute() {
        editor.addContext(context, parentElement);
    }

    public void undo() {
        editor.removeContext(context, parentElement);
    }

}
