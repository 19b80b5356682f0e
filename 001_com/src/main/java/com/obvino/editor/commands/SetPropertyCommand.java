package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;

/**
 * A command to set a property on a part
 */
public class SetPropertyCommand
    extends org.eclipse.gef.commands.Command
{
    /**
     * The name of the property to be modified
     */
    private Object name;

    /**
     * The item whose property is modified
     */
    private AbstractMapItem target;

    /**
     * The value to be applied to the property when executing the command
     */
    private Object value;

    /**
     * Store the old value so that undo can restore it
     */
    private Object oldValue;

    /**
    * Creates a new SetPropertyCommand with no name.
    */
    public SetPropertyCommand()
    {
        super();
    }

    /**
     * Construct a new SetPropertyCommand with the given label
     * The label can be shown e.g. in the Edit menu on the undo/redo actions.
     * @param   label
     */
    public SetPropertyCommand(String label)
    {
        super(label);
    }

    /**
     * Set the name of the property to modify
     */
    public void setName(Object name)
    {
        this.name = name;
    }

    /**
     * Set the item to operate on
     */
    public void setTarget(AbstractMapItem part)
    {
        this.target = part;
    }

    /**
     * Set the value to apply to the property
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute()
    {
        // Saved at every execute, so after redo, undo gives back the value from just before that
        // run.
        oldValue = target.getPropertyValue(name);
        target.setPropertyValue(name, value);
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo()
    {
        // Only the value saved by the last execute is restored; undo before execute writes null.
        target.setPropertyValue(name, oldValue);
    }
}
