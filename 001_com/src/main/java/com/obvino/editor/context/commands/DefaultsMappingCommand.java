/*
 * Replaces the mapping set of one tree element as an undoable command. Execute stores the mapping
 * it replaces, and undo passes that stored mapping back through the same setter.
 */
package com.obvino.editor.context.commands;

import com.obvino.editor.context.DefaultsEditor;
import com.obvino.editor.context.DefaultsTreeElement;

import java.util.Set;

import org.eclipse.gef.commands.Command;

public class DefaultsMappingCommand extends Command {
    private DefaultsEditor editor;
    private DefaultsTreeElement element;
    private Set mapping;
    private Object oldValue;

    public DefaultsMappingCommand(DefaultsEditor editor, DefaultsTreeElement element, Set mapping) {
        super("modify mapping");
        this.editor = editor;
        this.element = element;
        this.mapping = mapping;
    }

    public void execute() {
        editor.deactivateValueCellEditor();
        oldValue = setMapping(element, mapping);
    }

    public void undo() {
        editor.deactivateValueCellEditor();
        setMapping(element, oldValue);
    }

    /**
     * The parameter is Object so that undo can pass the stored old mapping. Any value other than a
     * Set or null makes the cast throw ClassCastException.
     */
    public Object setMapping(DefaultsTreeElement element, Object value) {
        Object oldVal = element.getMapping();
        element.setMapping((Set)value);
        editor.updateElement(element);
        return oldVal;
    }

}
