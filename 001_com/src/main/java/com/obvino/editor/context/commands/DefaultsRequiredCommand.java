/*
 * Switches the required flag of one tree element as an undoable command. A DAOException is printed
 * and not passed to the caller.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.context.DefaultsEditor;
import com.obvino.editor.context.DefaultsTreeElement;

import org.eclipse.gef.commands.Command;

public class DefaultsRequiredCommand extends Command {
    private DefaultsEditor editor;
    private DefaultsTreeElement element;

    public DefaultsRequiredCommand(DefaultsEditor editor, DefaultsTreeElement element) {
        super("required attribute changed");
        this.editor = editor;
        this.element = element;
    }

    public void execute() {
        editor.deactivateValueCellEditor();
        try {
            editor.changeDefautsRequired(element);
        } catch(DAOException e) {
            //TODO: handle better
            e.printStackTrace();
        }
    }

    /**
     * Undo makes exactly the same call as execute, so undo only restores the earlier state if a
     * second call to changeDefautsRequired reverses the first.
     */
    public void undo() {
        editor.deactivateValueCellEditor();
        try {
            editor.changeDefautsRequired(element);
        } catch(DAOException e) {
            //TODO: handle better
            e.printStackTrace();
        }
    }

}
