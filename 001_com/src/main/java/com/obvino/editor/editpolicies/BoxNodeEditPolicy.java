/*
 * Node policy for container shapes that makes each link end a new port on the shape's border.
 * Starting a link is allowed only near the border. getConnectionCommand then builds a
 * SequenceCommand that creates a source port and a ConnectionCommand, and stores it as the
 * request's start command. Completing the link on a box reads that start command back, creates a
 * target port of the opposite port type, sets it as the target, and chains the port creation
 * before the start command. Reconnecting moves the existing port when the drop point is near the
 * border.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.edit.BoxEditPart;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class BoxNodeEditPolicy extends ExtendedNodeEditPolicy {

    protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
        ConnectionCommand cmd = null;

        // When the link was started with an AddLeaderCommand, the host only becomes its leader and
        // no port is created.
        if (request.getStartCommand() instanceof AddLeaderCommand) {
            AddLeaderCommand cmd3 = (AddLeaderCommand)request.getStartCommand();
            cmd3.setLeader((IMapItemProxy)getHost().getModel());
            return cmd3;
        }

        // The start command is recognised in three forms. For a CompoundCommand, the
        // ConnectionCommand must sit at index 2.
        Command startCmd = (Command)request.getStartCommand();
        if (startCmd instanceof SequenceCommand)
            cmd = ((SequenceCommand)startCmd).getLinkCommand();
        else if (startCmd instanceof CompoundCommand)
            cmd = (ConnectionCommand)((CompoundCommand)startCmd).getCommands().get(2);
        else if (startCmd instanceof ConnectionCommand)
            cmd = (ConnectionCommand)startCmd;
        
        Link link = cmd.getLink();
        
        // The drop point is made relative to the host figure, offset by minus the box location,
        // and then passed through the container's getChildLocation.
        Point portLocation = request.getLocation().getCopy();
        ((BoxEditPart)getHost()).getFigure().translateToRelative(portLocation);
        portLocation.translate(getBoxModel().getLocation().getCopy().negate());
        portLocation = getBoxModel().getChildLocation(portLocation);
        
        CreateCommand portCmd = new CreateCommand();
        portCmd.setParent(getBoxModel());

        IMapItemProxy parentProxy = (IMapItemProxy)getHost().getModel();
        IMapItemProxy port = parentProxy.createChild("port");
        portCmd.setChild(port);
           
        Rectangle target = new Rectangle();
        target.setLocation(portLocation);
        portCmd.setLocation(target);

        // Refused when the source already holds this terminal for the link.
        if (cmd.getSource().containsTerminal((IConnectionTarget)port.getMapItem(), link))
            return null;

        // Links of type "Free Form Process Arrow" may only start from a FreeFormProcess.
        if (link.getProxy().getObjectType().equals("Free Form Process Arrow"))
            if (!(cmd.getSource() instanceof FreeFormProcess))
                return null;

        // The new target port gets the type opposite to the source port
        if (cmd.getSource() instanceof ConnectionTargetItem) {
            Integer portType = (Integer)((ConnectionTargetItem)cmd.getSource()).getPropertyValue("com.obvino.port type");
            // A source port of PORT_SOURCE gives PORT_PRODUCT and PORT_PRODUCT gives PORT_SOURCE.
            // Any other value, null included, leaves the default PORT_PRODUCT. The property is
            // written on the new item directly, before any command runs.
            Integer newPortType = Constants.PORT_PRODUCT;
            if (Constants.PORT_SOURCE.equals(portType))
                newPortType = Constants.PORT_PRODUCT;
            else if (Constants.PORT_PRODUCT.equals(portType))
                newPortType = Constants.PORT_SOURCE;
            port.getMapItem().setPropertyValue("com.obvino.port type", newPortType);
        }
        cmd.setTarget((IConnectionTarget)port.getMapItem());
        
        // chain runs portCmd before startCmd, so the target port is created before the connection
        // commands execute.
        return portCmd.chain(startCmd);
    }

    protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
        Rectangle box = getHostFigure().getBounds();
        Point target = request.getLocation().getCopy();
        getHostFigure().translateToRelative(target);

        // The landing-area offset is both a shift and a tolerance. The point is moved by minus the
        // box location and minus the offset, and the link may start only if getChildLocation moves
        // it by less than the offset. With an offset of 5, a move of 3 is accepted and a move of 8
        // returns null.
        int offset = ((BaseEditPart)getHost()).calculateLandingArea();
        target.translate(box.getLocation().getNegated()).translate(new Point(-offset, -offset));
        Point r = getBoxModel().getChildLocation(target);

        if (r.getDistance(target) < offset) {
            return getConnectionCommand(request);
        } else
            return null;
    }

    protected Command getReconnectTargetCommand(ReconnectRequest request) {
        return getReconnectCommand(request, request.getConnectionEditPart().getTarget());
    }

    protected Command getReconnectSourceCommand(ReconnectRequest request) {
        return getReconnectCommand(request, request.getConnectionEditPart().getSource());
    }

    private Command getReconnectCommand(ReconnectRequest request, EditPart child) {
        CompoundCommand rc = null;
        Point target = request.getLocation().getCopy();
        getHostFigure().translateToRelative(target);
        getHostFigure().translateFromParent(target);

        // A fixed shift of -6 in each axis is applied to the drop point before any of the border
        // tests.
        int offset = -6;
        target.translate(offset, offset);

        AbstractContainer boxModel = getBoxModel();
        Dimension box = boxModel.getSize();

        boolean ellipseHit = false;
        // For ellipses and triangles, a hit means that getChildLocation moves the point by less
        // than 10.
        if (Constants.SHAPE_TYPE_ELLIPSE.equals(getShapeType()) ||
                Constants.SHAPE_TYPE_TRIANGLE.equals(getShapeType())) {
            Point r = getBoxModel().getChildLocation(target);
            if (r.getDistance(target) < 10)
                ellipseHit = true;
        }

        // Move the port only when the drop point is near the shape's border
        if (((!(Constants.SHAPE_TYPE_ELLIPSE.equals(getShapeType()) || Constants.SHAPE_TYPE_TRIANGLE.equals(getShapeType()))) &&
                (target.x < 10 || target.x > box.width - 10 || target.y < 10 || target.y > box.height - 10)) ||
                ((Constants.SHAPE_TYPE_ELLIPSE.equals(getShapeType()) || Constants.SHAPE_TYPE_TRIANGLE.equals(getShapeType())) && ellipseHit)) {            
            // For other shapes the hit area is a 10-pixel band inside each edge. For a 100x60 box,
            // a target of (95,30) passes because 95 > 90, while (50,30) gives no command.
            GraphicalItem part = (GraphicalItem)((IMapItemProxy)child.getModel()).getMapItem();
            // The raw target is compared with the part's location, and the getChildLocation result
            // is what gets stored in the move.
            if (!target.equals(part.getLocation())) {
                rc = new CompoundCommand();
                MoveCommand moveCommand = new MoveCommand();
                moveCommand.setPart(part);
                target = boxModel.getChildLocation(target);
                moveCommand.setLocation(target);
                moveCommand.setLabel("Move");
                rc.add(moveCommand);
            }
        }
        // A null result means no reconnect command for this drop.
        return rc;
    }

    private CompoundCommand getConnectionCommand(CreateConnectionRequest request) {
        AbstractContainer model = getBoxModel();

        Point portLocation = request.getLocation().getCopy();
        ((BoxEditPart)getHost()).getFigure().translateToRelative(portLocation);
        portLocation.translate(model.getLocation().getCopy().negate());
        // Uses the same conversion as getConnectionCompleteCommand, so both link ends are placed
        // on the container in the same way.
        portLocation = model.getChildLocation(portLocation);

        SequenceCommand rc = new SequenceCommand();
        CreateCommand portCmd = new CreateCommand();
        portCmd.setParent(model);

        IMapItemProxy parentProxy = (IMapItemProxy)getHost().getModel();
        IMapItemProxy port = parentProxy.createChild("port");
        // The starting port is always typed PORT_SOURCE, which makes the completing port
        // PORT_PRODUCT.
        port.getMapItem().setPropertyValue("com.obvino.port type", Constants.PORT_SOURCE);
        portCmd.setChild(port);

        Rectangle target = new Rectangle();
        target.setLocation(portLocation);
        portCmd.setLocation(target);
        
        rc.add(portCmd);

        IMapItemProxy link = (IMapItemProxy)request.getNewObject();
        ConnectionCommand curveCmd = new ConnectionCommand();
        curveCmd.setLink((Link)link.getMapItem());
        curveCmd.setSource((IConnectionTarget)port.getMapItem());
        curveCmd.setLabel("Link");
        rc.add(curveCmd);
        // Recording the link command lets getConnectionCompleteCommand find it through
        // getLinkCommand and set the target.
        rc.setLinkCommand(curveCmd);

        // Storing the sequence as the start command is what the completing side reads back from
        // the request.
        request.setStartCommand(rc);
        return rc;
    }

    private AbstractContainer getBoxModel() {
        IMapItemProxy proxy = (IMapItemProxy)getHost().getModel();
        return (AbstractContainer)proxy.getMapItem();
    }

    private Integer getShapeType() {
        // Same shape-type property as in the layout policy, read fresh from the host model each
        // time.
        return (Integer)getBoxModel().getPropertyValue("com.obvino.shape type");
    }
}
