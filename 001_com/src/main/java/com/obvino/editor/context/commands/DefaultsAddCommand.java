package com.obvino.editor.context.commands;

import com.obvino.editor.context.DefaultsEditor;

/**
 * Rejects only the case where both the type name and the property name are in the com.obvino.
 * namespace.
 */
public class DefaultsAddCommand extends ValidableCommand {
    private DefaultsEditor editor;
    private String property;
    private Object value;

    public DefaultsAddCommand(DefaultsEditor editor, String property, Object value) {
        super("add default value");
        this.editor = editor;
        this.property = property;
        this.value = value;
    }

    /**
     * A user-defined type may receive com.obvino. properties, and a predefined type may
     * receive other properties.
     */
    public void validate() throws ValidateException {
        //if type is predefined, user shouldn't be able to add predefined properties
        if(editor.getObjectTypeName().startsWith("com.obvino.") && property.startsWith("com.obvino.")) {
            throw new ValidateException("Adding of predefined properties to predefined type is not allowed");
        }
    }
    
    public void execute() {
        editor.addProperty(property, value);
    }

    /**
     * Undo removes the property entirely instead of restoring any value it held before the add.
     */
    public void undo() {
        editor.removeProperty(property);
    }

}
