/*
 * XY layout policy for shapes whose host model is an AbstractContainer. It turns moves, creations
 * and adds into commands. Ports that are not FreeFormProcess are placed with the container's
 * getChildLocation and kept in container coordinates. Other items use getEmbeddedChildLocation and
 * are shifted by the container's location into diagram coordinates. When the container is a
 * Symbol, moving a child also queues a move and resize of the symbol so that it encloses its
 * children. Children get a NonResizableEditPolicy, so they can be moved but not resized.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.editor.commands.ChangeParentCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.LinkLabelToItemCommand;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.commands.ResizeCommand;
import com.obvino.editor.edit.FollowingEditPart;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class BoxLayoutEditPolicy extends BaseLayoutEditPolicy {

    /**
     * Returns null when the constrained location equals the part's current one, so a change that
     * leaves the location unchanged produces no command. Otherwise the target location is replaced
     * by the container-adjusted location from getLocation before the move is queued.
     */
    protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
        Rectangle target = ((Rectangle)constraint).getCopy();
        AbstractContainer boxModel = getBoxModel();
        Dimension box = boxModel.getSize();
        Dimension shapeSize = boxModel instanceof CustomShape ? ((CustomShape)boxModel).getShapeSize() : box;
        Dimension offset = (box.getDifference(shapeSize)).getScaled(0.5);
        GraphicalItem part = (GraphicalItem)((IMapItemProxy)child.getModel()).getMapItem();

        if (!target.getLocation().equals(part.getLocation())) {
            CompoundCommand rc = new CompoundCommand();
            MoveCommand moveCommand = new MoveCommand();
            moveCommand.setPart(part);
            target.setLocation(getLocation(part, boxModel, target.getLocation()));
            moveCommand.setLocation(target);
            moveCommand.setLabel("Move");
            rc.add(moveCommand);

            if (boxModel instanceof Symbol) {
                // Bounds enclosing the symbol's center, all children and its minimum size
                Rectangle newSize = new Rectangle(((Symbol)boxModel).getGeomCenter(), new Dimension(1, 1));

                // Every child location is unioned into the bounds, with the moved part's new
                // location standing in for its current one so that the bounds match the layout
                // after the move. For example, a center at (50,50) and a part moved to (90,20)
                // stretch the rectangle to reach (90,20).
                List children = boxModel.getChildren();
                GraphicalItem childItem;
                for (int i = 0; i < children.size(); i++) {
                    childItem = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
                    if (childItem == part) {
                        newSize.union(target.getLocation());
                    }
                    else
                        newSize.union(childItem.getLocation());
                }

                if (boxModel instanceof Symbol)
                    newSize.union(((Symbol)boxModel).getMinSize());
                // Adding the symbol's own location converts the bounds from the symbol's
                // coordinates into its parent's, which is what the move and resize of the symbol
                // need.
                Rectangle newBoxSize = newSize.getTranslated(boxModel.getLocation());

                if (!newBoxSize.equals(boxModel.getLocation())) {
                    MoveCommand moveParent = new MoveCommand();
                    moveParent.setPart(boxModel);
                    moveParent.setLocation(newBoxSize.getLocation());
                    moveParent.setResize(true);
                    moveParent.setLabel("Move");
                    rc.add(moveParent);
                }

                // The resize is queued with the new size whenever this comparison is not equal; it
                // is added after the parent move in the same compound command.
                if (!newBoxSize.equals(boxModel.getSize())) {
                    ResizeCommand resizeParent = new ResizeCommand();
                    resizeParent.setPart(boxModel);
                    resizeParent.setSize(newBoxSize.getSize());
                    resizeParent.setLabel("Resize");
                    rc.add(resizeParent);
                }
            }
            return rc;
        }
        return null;
    }

    protected EditPolicy createChildEditPolicy(EditPart child) {
        return new NonResizableEditPolicy();
    }

    /**
     * Returns null when the request carries no new object or the host's proxy rejects it as a
     * child. The remaining cases split into labels, ports and everything else.
     */
    protected Command getCreateCommand(CreateRequest request) {
        Rectangle box = getHostFigure().getBounds();
        Rectangle target = (Rectangle)getConstraintFor(request);
        IMapItemProxy proxy = (IMapItemProxy)request.getNewObject();
        if (proxy == null)
            return null;
        GraphicalItem child = (GraphicalItem)proxy.getMapItem();

        if (!((IMapItemProxy)getHost().getModel()).isCanBeChild(proxy))
            return null;

        Point newLocation;
        Dimension boxSize;

        CreateCommand rc = new CreateCommand();
        if (child instanceof RichTextLabel) {
            LinkLabelToItemCommand cmd = new LinkLabelToItemCommand();
            IMapItemProxy parentProxy = (IMapItemProxy)getHost().getModel();
            // A label is not nested in the container: it goes to the root's top layer with the
            // host as leader, and its location is shifted by the container location into diagram
            // coordinates.
            cmd.setParent(getRootModel().getTopLayer());
            cmd.setLeader(parentProxy);
            cmd.setChild(proxy);
            target.translate(getBoxModel().getLocation());
            cmd.setLocation(target);
            cmd.setLabel("Create");
            return cmd;
        } else if ((child instanceof Port) && !(child instanceof FreeFormProcess)) {
            // The requested location is first converted through getLocation, which for a port
            // means the container's getChildLocation.
            newLocation = getLocation(child, getBoxModel(), target.getLocation());

            // Ports cannot be placed on the corners of a rounded rectangle
            if (Constants.SHAPE_TYPE_ROUNDED_RECTANGLE.equals(getShapeType())) {
                boxSize = getBoxModel().getSize();
                // Only exact corner points are refused. For a 100x60 box these are (0,0), (0,60),
                // (100,0) and (100,60), so (1,0) is still accepted.
                if (((newLocation.x == 0 && (newLocation.y == 0 || newLocation.y == boxSize.height)) ||
                        (newLocation.x == boxSize.width && (newLocation.y == 0 || newLocation.y == boxSize.height)))) {
                    return null;
                }
            }
            rc.setParent(getBoxModel());
            target.setLocation(newLocation);
        }
        else {
            // Non-port items are created in the root diagram rather than in the container: their
            // location is shifted by the container location and then passed through the root's
            // getChildLocation.
            rc.setParent(getRootModel());
            target.translate(getBoxModel().getLocation());
            target.setLocation((getRootModel()).getChildLocation(
                    target.getLocation().getCopy()));
        }

        rc.setChild(proxy);
        rc.setLocation(target);
        rc.setLabel("Create");
        return rc;
    }

    protected Command createAddCommand(EditPart child, Object constraint) {
        Rectangle rect = ((Rectangle)constraint).getCopy();
        // A FollowingEditPart is only moved: the rectangle is shifted by the container location
        // plus half its own size. For example, (10,10) with size 40x20 in a box at (100,100)
        // becomes (130,120).
        if (child instanceof FollowingEditPart) {
            MoveCommand moveCommand = new MoveCommand();
            moveCommand.setPart((GraphicalItem)((IMapItemProxy)child.getModel()).getMapItem());
            rect.translate(getBoxModel().getLocation());
            Dimension toResize = rect.getSize().getScaled(0.5);
            rect.translate(toResize.width, toResize.height);
            moveCommand.setLocation(rect);
            return moveCommand;
        }

        GraphicalItem part = (GraphicalItem)((IMapItemProxy)child.getModel()).getMapItem();
        // Only CustomShape, Symbol, FreeFormProcess or Port items can be added; any other item
        // yields no command.
        if (!(part instanceof CustomShape) && (!(part instanceof Symbol)) && (!(part instanceof FreeFormProcess)) && (!(part instanceof Port)))
            return null;

        CompoundCommand rc = new CompoundCommand();
        Point location = getLocation(part, getBoxModel(), rect.getLocation());

        // A port that accepts the container as parent is reparented first and keeps container
        // coordinates. Every other part, including a port that rejects the container, is only
        // moved to a location shifted into diagram coordinates.
        if ((part instanceof Port) && !(part instanceof FreeFormProcess) && part.getProxy().isCanBeChild(getBoxModel().getProxy())) {
            ChangeParentCommand changeParent = new ChangeParentCommand();
            changeParent.setPart(part);
            changeParent.setParent(getBoxModel());
            rc.add(changeParent);
            rect.setLocation(location);
        } else {
            rect.setLocation(location);
            rect.translate(getBoxModel().getLocation());
        }

        MoveCommand moveCommand = new MoveCommand();
        moveCommand.setPart(part);
        moveCommand.setLocation(rect);
        rc.add(moveCommand);
        return rc;
    }

    protected Command getDeleteDependantCommand(Request request) {
        // No dependent commands are produced when children are deleted.
        return null;
    }

    protected IFigure getLayoutContainer() {
        // Constraints are laid out in the host's content pane rather than its outer figure.
        return ((AbstractGraphicalEditPart)getHost()).getContentPane();
    }

    private AbstractContainer getBoxModel() {
        IMapItemProxy proxy = (IMapItemProxy)getHost().getModel();
        return (AbstractContainer)proxy.getMapItem();
    }

    private Integer getShapeType() {
        // The shape type is read on every call as an Integer property, and callers compare it with
        // the Constants shape values.
        return (Integer)getBoxModel().getPropertyValue("com.obvino.shape type");
    }

    private Point getLocation(GraphicalItem Item, AbstractContainer Container, Point location) {
        Point ItemLocation;
        // Ports that are not FreeFormProcess snap through getChildLocation; all other items use
        // getEmbeddedChildLocation.
        if ((Item instanceof Port) && (!(Item instanceof FreeFormProcess)))
            ItemLocation = Container.getChildLocation(location);
        else
            ItemLocation = Container.getEmbeddedChildLocation(location);
        return ItemLocation;
    }
}
