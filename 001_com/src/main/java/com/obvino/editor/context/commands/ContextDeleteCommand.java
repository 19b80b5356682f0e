/*
 * Wraps removing a context from its parent element as a command that can refuse to run. Execute
 * asks the editor to remove the context, and undo adds it back under the same parent. Validate
 * rejects a missing context and the root context.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.context.ContextEditor;
import com.obvino.editor.context.ContextElement;

public class ContextDeleteCommand extends ValidableCommand {
    private ContextEditor editor;
    private Context context;
    private ContextElement parentElement;

    public ContextDeleteCommand(ContextEditor editor, Context context, ContextElement parentContext) {
        super("delete context");
        this.editor = editor;
        this.context = context;

        this.parentElement = parentContext;
    }
    public void execute() {
        editor.removeContext(context, parentElement);
    }

    public void undo() {
        editor.addContext(context, parentElement);
    }

    /**
     * The null checks come first so that the equals call below cannot hit a null name. The match
     * on "root" is exact and case-sensitive, so "Root" passes.
     */
    public void validate() throws ValidateException {
        if(context == null || context.getName() == null) {
            throw new ValidateException("Context to delete is not set");
        }
        if(context.getName().equals("root")) {
            throw new ValidateException("Deleting of root context is not allowed");
        }
    }

}
