/*
 * Removes a default value from the editor as a command that can refuse to run. Execute keeps the
 * value the editor returns so that undo can add the property back with it.
 */
package com.obvino.editor.context.commands;

import com.obvino.editor.context.DefaultsEditor;

public class DefaultsDeleteCommand extends ValidableCommand {
    private DefaultsEditor editor;
    private String property;
    private Object value;

    public DefaultsDeleteCommand(DefaultsEditor editor, String property) {
        super("delete property default value");
        this.editor = editor;
        this.property = property;
    }

    /**
     * The command is rejected only when both names start with "com.obvino.": type "com.obvino.X"
     * with property "color" passes, while property "com.obvino.name" fails.
     */
    public void validate() throws ValidateException {
        //if type is predefined, user shouldn't be able to delete predefined properties
        if(editor.getObjectTypeName().startsWith("com.obvino.") && property.startsWith("com.obvino.")) {
            throw new ValidateException("Deleting of predefined properties of predefined type is not allowed");
        }
    }
    
    public void execute() {
        // This return value is the only copy undo has; undo re-adds whatever value is stored here.
        value = editor.removeProperty(property);
    }

    public void undo() {
        editor.addProperty(property, value);
    }

}
