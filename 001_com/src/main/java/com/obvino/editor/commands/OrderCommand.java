package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IContainer;

import java.util.List;

/**
 * Command to reorder objects
 */
public class OrderCommand
    extends org.eclipse.gef.commands.Command
{
    private IContainer parent;
    private GraphicalItem child;
    private int oldIndex;
    private int index;
    /**
     * 0 moves the child to the end, 1 to the front; any other value leaves index as it was, 0 on a
     * fresh command.
     */
    private int type;

    /**
    * Creates a new OrderCommand with no name.
    */
    public OrderCommand()
    {
        super();
    }

    /**
     * Construct a new OrderCommand with the given label
     * The label can be shown e.g. in the Edit menu on the undo/redo actions.
     * @param   label
     */
    public OrderCommand(String label)
    {
        super(label);
    }

    /**
    * Performs the command execution code.
    */
    public void execute()
    {
        List children = parent.getChildren();
        // -1 when the child's proxy is not in the list; then nothing moves.
        oldIndex = children.indexOf(child.getProxy());

        // type 0 moves the child to the end of the list, type 1 to the start
        if (type == 0)
        {
            // With 5 children the child goes to index 4; an empty list gives -1, which the check
            // below rejects.
            index = children.size() - 1;
        }
        else if (type == 1)
        {
            index = 0;
        }

        if ((oldIndex >= 0) && (index >= 0) && (index < children.size()))
        {
            // Removed before it is added back, so the size stays the same and index is still in
            // range.
            children.remove(child.getProxy());
            children.add(index, child.getProxy());
            ((AbstractMapItem)parent).fireStructureChange("com.obvino.children", child);
        }
    }

    /**
    * Sets the child action.
    * @param  c   the child action
    */
    public void setChild(GraphicalItem c)
    {
        child = c;
    }


    /**
    * Sets the parent action  of the command
    * @param p  the parent action of the command
    */
    public void setParent(IContainer p)
    {
        parent = p;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
    * undo execution of command.
    */
    public void undo()
    {
        // Undo puts the proxy back at oldIndex, and only if that index still fits the current
        // list.
        List children = parent.getChildren();
        if ((index >= 0) && (oldIndex >= 0))
        {
            if (oldIndex < children.size())
            {
                children.remove(child.getProxy());
                children.add(oldIndex, child.getProxy());
                ((AbstractMapItem)parent).fireStructureChange("com.obvino.children", child);
            }
        }
    }
}
