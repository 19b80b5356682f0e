/*
 * Changes a context's description as an undoable command, and asks the editor to update the parent
 * element after each change. Both descriptions start as null, so the caller supplies them through
 * the two setters before the command runs.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.context.ContextEditor;
import com.obvino.editor.context.ContextElement;

import org.eclipse.gef.commands.Command;

public class ContextEditCommand extends Command {
    private ContextEditor editor;
    private Context context;
    private ContextElement parentElement;
    /**
     * Undo writes this stored value back and never reads the description from the context, so it
     * must be set before undo is called.
     */
    private String oldDescription;
    private String newDescription;

    public ContextEditCommand(ContextEditor editor, Context context, ContextElement parentContext) {
        super("edit context");
        this.editor = editor;
        this.context = context;

        this.parentElement = parentContext;
    }

    public void execute() {
        context.setDescription(newDescription);
        editor.update(parentElement);
    }

    public void undo() {
        context.setDescription(oldDescription);
        editor.update(parentElement);
    }

    public void setNewDescription(String val) {
        newDescription = val;
    }

    public void setOldDescription(String val) {
        oldDescription = val;
    }
}
