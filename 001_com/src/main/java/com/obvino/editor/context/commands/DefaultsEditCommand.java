/*
 * Sets the value of one tree element as an undoable command. Both execute and undo go through
 * setDefaultsValue, which returns the previous value. Execute keeps that value for undo, and undo
 * ignores the return value.
 */
package com.obvino.editor.context.commands;

import com.obvino.editor.context.DefaultsEditor;
import com.obvino.editor.context.DefaultsTreeElement;

import org.eclipse.gef.commands.Command;

public class DefaultsEditCommand extends Command {
    private DefaultsEditor editor;
    private DefaultsTreeElement element;
    private Object value;
    private Object oldValue;

    public DefaultsEditCommand(DefaultsEditor editor, DefaultsTreeElement element, Object value) {
        super("edit property default value");
        this.editor = editor;
        this.element = element;
        this.value = value;
    }

    public void execute() {
        //deactivate cell editor before changing the value
        editor.deactivateValueCellEditor();
        oldValue = setDefaultsValue(element, value);
    }

    public void undo() {
        editor.deactivateValueCellEditor();
        setDefaultsValue(element, oldValue);
    }

    /**
     * Reads the current value before overwriting it, then asks the editor to update the element.
     * Execute and undo both depend on this order.
     */
    public Object setDefaultsValue(DefaultsTreeElement element, Object value) {
        Object oldVal = element.getValue();
        element.setValue(value);
        editor.updateElement(element);
        return oldVal;
    }

}
