package com.obvino.editor.commands;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Symbol;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Command to move a GraphicalItem
 */
public class MoveCommand
    extends org.eclipse.gef.commands.Command
{
    /**
     * The location to be applied to the part when executing the command
     */
    Point newPos;

    /**
     * Store the old location so that undo can restore it
     */
    Point oldPos;

    /**
     * The part that is to be moved
     */
    private GraphicalItem part;

    /**
     * When true, execute and undo also move a Symbol's anchors between the old and new positions.
     */
    private boolean resize = false;

    /**
    * Creates a new MoveCommand with no name.
    */
    public MoveCommand()
    {
        super();
    }

    /**
     * Construct a new MoveCommand with the given label
     * The label can be shown e.g. in the Edit menu on the undo/redo actions.
     * @param   label
     */
    public MoveCommand(String label)
    {
        super(label);
    }

    public void setLocation(Rectangle r)
    {
        setLocation(r.getLocation());
    }

    /**
    * Sets the location of the child.
    * @param p     the location
    */
    public void setLocation(Point p)
    {
        newPos = p;
    }

    public Point getLocation()
    {
        return newPos;
    }

    /**
     * Set the part that is to be moved
     */
    public void setPart(GraphicalItem part)
    {
        this.part = part;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute()
    {
        // Read at execute time, so redo records the location current at that moment rather than
        // one from before.
        oldPos = part.getLocation();

        // Anchors are moved only for a resize on a Symbol, and only when the position really
        // changes.
        if (resize && !oldPos.equals(newPos))
        {
            if (part instanceof Symbol)
            {
                ((Symbol)part).updateAnchors(oldPos, newPos);
            }
        }
        part.setLocation(newPos);
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo()
    {
        if (resize && !oldPos.equals(newPos))
        {
            if (part instanceof Symbol)
            {
                ((Symbol)part).updateAnchors(newPos, oldPos);
            }
        }
        part.setLocation(oldPos);
    }

    public void setResize(boolean flag)
    {
        resize = flag;
    }
}
