/*
 * Builds the commands that attach a link to a box container by creating a new "port" child at the
 * centre of the box for each end. On the first click, getConnectionCommand creates a source port
 * and a ConnectionCommand, wraps both in a SequenceCommand and stores that as the request's start
 * command. On the second click, getConnectionCompleteCommand reads the ConnectionCommand back out
 * of the start command, creates a second port as the target, and chains port creation, the start
 * command and a SqueezeLinkCommand. Reconnect requests get null.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.commands.SqueezeLinkCommand;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Used for Box1 model during link linking
 * 
 */
public class OutlineBoxNodeEditPolicy extends GraphicalNodeEditPolicy {

  /*
   * Gets called after user drops mouse on the link to be attached (to the 2nd
   * node)
   * 
   */
  @Override
	protected Command getConnectionCompleteCommand(
      CreateConnectionRequest request) {
    ConnectionCommand cmd = null;
    Command startCmd = request.getStartCommand();
    // The option passed to SqueezeLinkCommand is 2 when the start command is a sequence or
    // compound command, and 1 when the link began as a bare ConnectionCommand.
    int squeezeOptions=2;
    // SequenceCommand is tested first because it is itself a CompoundCommand (getConnectionCommand
    // returns one as a CompoundCommand). The generic compound branch expects the ConnectionCommand
    // to be the third command, at index 2.
    if (startCmd instanceof SequenceCommand)
      cmd = ((SequenceCommand) startCmd).getLinkCommand();
    else if (startCmd instanceof CompoundCommand)
      cmd = (ConnectionCommand) ((CompoundCommand) startCmd).getCommands().get(
          2);
    else if (startCmd instanceof ConnectionCommand) {
      // Second click on the parent
      cmd = (ConnectionCommand) startCmd;
      squeezeOptions=1;
    }
    Link link = cmd.getLink();

    // The port goes at half the box size, which is the box centre in its own coordinates; for
    // example, a 200x80 box gives (100,40).
    Dimension tmp = getBoxModel().getSize().getScaled(0.5);
    Point portLocation = new Point(tmp.width, tmp.height);

    CreateCommand portCmd = new CreateCommand();
    portCmd.setParent(getBoxModel());
    IMapItemProxy parentProxy = (IMapItemProxy) getHost().getModel();
    // The port proxy is created now so that its map item can be used in the loop check and for the
    // port type before the create command runs.
    IMapItemProxy port = parentProxy.createChild("port");
    portCmd.setChild(port);
    Rectangle target = new Rectangle();
    target.setLocation(portLocation);
    portCmd.setLocation(target);
    // Check for loops
    if (cmd.getSource().containsTerminal(
        (IConnectionTarget) port.getMapItem(), link)) {
      // Null refuses the connection when containsTerminal reports the new port for this link from
      // the source.
      return null;
    }

    // FreeForm Arrow loop
    if (link.getProxy().getObjectType().equals(
        "Free Form Process Arrow")
        && !(cmd.getSource() instanceof FreeFormProcess))
      return null;
    
    // Reverse port type
    if (cmd.getSource() instanceof ConnectionTargetItem) {
      // The new port gets the opposite type of the source port: source becomes product, and
      // product becomes source. Any other value, including null, leaves the default of product.
      ConnectionTargetItem source = (ConnectionTargetItem) cmd.getSource();
      Integer portType = (Integer) source.getPropertyValue("com.obvino.port type");
      Integer newPortType = Constants.PORT_PRODUCT;
      if (Constants.PORT_SOURCE.equals(portType))
        newPortType = Constants.PORT_PRODUCT;
      else if (Constants.PORT_PRODUCT.equals(portType))
        newPortType = Constants.PORT_SOURCE;
      // make the second port opposite type
      port.getMapItem().setPropertyValue("com.obvino.port type",newPortType);
    }

    // Chaining runs the port creation first, so the target port exists when the start command
    // connects the link, and the squeeze step runs last.
    cmd.setTarget((IConnectionTarget) port.getMapItem());
    return portCmd.chain(startCmd).chain(
        new SqueezeLinkCommand(link, squeezeOptions));
  }

  /**
   * Invoked by user creating link by first left mouse click on the source
   * 
   */
  @Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
    return getConnectionCommand(request);
  }

  /**
   * Reconnecting either end of a link is refused here by returning null.
   */
  @Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
    return null;
  }

  @Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
    return null;

  }

  /**
   * Creates the source port at the box centre with type PORT_SOURCE, plus a ConnectionCommand from
   * that port for the requested link. It registers the sequence both as the link command and as
   * the request's start command.
   */
  private CompoundCommand getConnectionCommand(CreateConnectionRequest request) {
    AbstractContainer model = getBoxModel();

    Dimension tmp = model.getSize().getScaled(0.5);
    Point portLocation = new Point(tmp.width, tmp.height);

    SequenceCommand rc = new SequenceCommand();
    CreateCommand portCmd = new CreateCommand();
    portCmd.setParent(model);
    IMapItemProxy parentProxy = (IMapItemProxy) getHost().getModel();
    IMapItemProxy port = parentProxy.createChild("port");
    port.getMapItem().setPropertyValue("com.obvino.port type",
        Constants.PORT_SOURCE);
    portCmd.setChild(port);
    Rectangle target = new Rectangle();
    target.setLocation(portLocation);
    portCmd.setLocation(target);
    rc.add(portCmd);

    IMapItemProxy link = (IMapItemProxy) request.getNewObject();
    ConnectionCommand curveCmd = new ConnectionCommand();
    curveCmd.setLink((Link) link.getMapItem());
    curveCmd.setSource((IConnectionTarget) port.getMapItem());
    curveCmd.setLabel("Link");
    rc.add(curveCmd);
    rc.setLinkCommand(curveCmd);
    // getConnectionCompleteCommand retrieves this sequence later through getStartCommand.
    request.setStartCommand(rc);
    return rc;
  }

  /**
   * Expects the host model to be an IMapItemProxy whose map item is an AbstractContainer; any
   * other model fails the cast.
   */
  private AbstractContainer getBoxModel() {
    IMapItemProxy proxy = (IMapItemProxy) getHost().getModel();
    return (AbstractContainer) proxy.getMapItem();
  }
}
