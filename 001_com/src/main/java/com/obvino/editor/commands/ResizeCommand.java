package com.obvino.editor.commands;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Symbol;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A command to resize a part
 */
public class ResizeCommand
    extends org.eclipse.gef.commands.Command
{
    /**
     * The dimensions to apply to the part
     */
    Dimension newSize;

    /**
     * Store the old dimensions for undo purposes
     */
    Dimension oldSize;

    /**
     * The part to be resized
     */
    private GraphicalItem part;

    /**
    * Creates a new ResizeCommand with no name.
    */
    public ResizeCommand()
    {
        super();
    }

    /**
     * Construct a new ResizeCommand with the given label
     * The label can be shown e.g. in the Edit menu on the undo/redo actions.
     * @param   label
     */
    public ResizeCommand(String label)
    {
        super(label);
    }

    /**
     * Extract the dimensions out of a rectangle and assign it to newSize
     * @param   r the rectangle whose dimension to use to resize a part
     */
    public void setSize(Rectangle r)
    {
        setSize(r.getSize());
    }

     /**
     * Sets the new size of the part.
     * @param s     the size
     */
     public void setSize(Dimension s)
    {
        newSize = s;
    }

    /**
     * set the part to be resized when this command is executed
     */
    public void setPart(GraphicalItem part)
    {
        this.part = part;
    }

    /**
     * execute this command, resizing the part
     */
    public void execute()
    {
        // Read at execute time, so undo restores the size current when the command ran.
        oldSize = part.getSize();

        // Anchors are updated only for a Symbol whose size really changes.
        if (!oldSize.equals(newSize) && (part instanceof Symbol))
        {
            ((Symbol)part).updateAnchors(new Point(0,0), new Point(0,0));
        }

        part.setSize(newSize);
    }

    public void undo()
    {
        // Undo restores only the size; the anchors are not updated again.
        part.setSize(oldSize);
    }

}
