/*
 * Sets the regexp of one tree element as an undoable command. Each direction first deactivates the
 * value cell editor. A DAOException from the setter is printed and not passed to the caller, so a
 * failed change raises no error for the command.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.context.DefaultsEditor;
import com.obvino.editor.context.DefaultsTreeElement;

import org.eclipse.gef.commands.Command;

public class DefaultsRegexpCommand extends Command {
    private DefaultsEditor editor;
    private DefaultsTreeElement element;
    private String value;
    private String oldValue;

    public DefaultsRegexpCommand(DefaultsEditor editor, DefaultsTreeElement element, String value) {
        super("property default's regexp edit");
        this.editor = editor;
        this.element = element;
        this.value = value;
    }

    public void execute() {
        //deactivate cell editor before changing the value
        editor.deactivateValueCellEditor();
        try {
            oldValue = setRegexpValue(element, value);
        } catch(DAOException e) {
            //TODO: handle better
            e.printStackTrace();
        }
    }

    public void undo() {
        editor.deactivateValueCellEditor();
        // A null oldValue makes undo do nothing. That happens either when execute threw before
        // returning, or when the element had no regexp before. In both cases the element keeps its
        // current regexp.
        if(oldValue != null) {
            try {
                setRegexpValue(element, oldValue);
            } catch(DAOException e) {
                //TODO: handle better
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the old regexp before setting the new one, then asks the editor to update the element.
     */
    public String setRegexpValue(DefaultsTreeElement element, String value) throws DAOException {
        String oldVal = element.getRegexp();
        element.setRegexp(value);
        editor.updateElement(element);
        return oldVal;
    }

}
