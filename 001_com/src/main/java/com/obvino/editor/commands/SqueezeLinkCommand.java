/*
 * Moves a link's source end, target end or both onto the bounds of the item that contains each
 * end, at the point where the straight line between the two ends crosses those bounds. Both end
 * locations are captured once before either end moves, so both ends are computed against the same
 * original line. Each crossing point is converted into coordinates relative to its parent and then
 * passed through the parent's own child-location mapping before the end is moved.
 */
package com.obvino.editor.commands;

import com.obvino.editor.edit.LineIntersector;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IContainer;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * This command moves the ends of a link onto the edges of their parents, where the line between them crosses those edges
 */
public class SqueezeLinkCommand
    extends Command
{
    /**
     * Any other options value moves neither end.
     */
    public static final int HANDLE_SOURCE = 0;
    public static final int HANDLE_TARGET = 1;
    public static final int HANDLE_BOTH = 2;

    private Link link;

    private int options;

    /**
     * Create the command for a link; options is one of the HANDLE_ constants
     */
    public SqueezeLinkCommand(Link link, int options)
    {
        this.link = link;
        this.options = options;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute()
    {
        ConnectionTargetItem source = (ConnectionTargetItem) link.getSource();
        ConnectionTargetItem target = (ConnectionTargetItem) link.getTarget();

        Point sourceLoc = source.getAbsoluteLocation();
        Point targetLoc = target.getAbsoluteLocation();

        if ((options == HANDLE_BOTH) || (options == HANDLE_SOURCE))
        {
            AbstractMapItem parent = source.getParent();
            Rectangle sourceParentEdge = ((GraphicalItem)parent).getBounds();

            List sourceIntersects = LineIntersector.lineIntersectsRectangle(sourceParentEdge, sourceLoc, targetLoc);

            // An end is moved only when exactly one crossing is found; zero or two crossings leave
            // it where it is.
            if (sourceIntersects.size() == 1)
            {
                // Point.translate changes the intersection point in place, subtracting the
                // parent's location to make it parent-relative. For example, a crossing at
                // (150,80) with the parent at (100,50) becomes (50,30).
                Point tmp = ((Point)sourceIntersects.get(0)).translate(((GraphicalItem)source.getParent()).getLocation().getNegated());

                if (parent instanceof CustomShape)
                {
                    // A CustomShape parent maps the point through its inner shape, while any other
                    // parent must be an IContainer.
                    tmp = ((CustomShape)parent).getInnerShapeChildLocation(tmp);
                }
                else
                {
                    tmp = ((IContainer)parent).getChildLocation(tmp);
                }

                source.setLocation(tmp);
            }
        }

        if ((options == HANDLE_BOTH) || (options == HANDLE_TARGET))
        {
            AbstractMapItem parent = target.getParent();
            Rectangle targetParentEdge = ((GraphicalItem)parent).getBounds();

            List targetIntersects = LineIntersector.lineIntersectsRectangle(targetParentEdge, sourceLoc, targetLoc);

            if (targetIntersects.size() == 1)
            {
                Point tmp = ((Point)targetIntersects.get(0)).translate(((GraphicalItem)target.getParent()).getLocation().getNegated());
                                                        
                if (parent instanceof CustomShape)
                {
                    tmp = ((CustomShape)parent).getInnerShapeChildLocation(tmp);
                }
                else
                {
                    tmp = ((IContainer)parent).getChildLocation(tmp);
                }

                target.setLocation(tmp);
            }
        }
    }
}
