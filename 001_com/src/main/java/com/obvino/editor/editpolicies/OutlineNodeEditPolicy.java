/*
 * Builds the commands that link existing connection-target items directly, without creating ports.
 * The first click makes a ConnectionCommand with the host item as source and stores it as the
 * request's start command. The second click takes that ConnectionCommand out of whatever start
 * command arrives, and refuses loops and "Free Form Process Arrow" links when neither end is a
 * FreeFormProcess. Otherwise it sets the host as target and may set the source's port type
 * opposite to the target's. Reconnect requests get null.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.commands.SqueezeLinkCommand;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Install on model points. Supports link linking functionality
 * 
 */
public class OutlineNodeEditPolicy extends GraphicalNodeEditPolicy {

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
    // SequenceCommand is checked before CompoundCommand because it is also a compound. A plain
    // compound is expected to hold the ConnectionCommand at index 2.
    if (startCmd instanceof SequenceCommand)
      cmd = ((SequenceCommand) startCmd).getLinkCommand();
    else if (startCmd instanceof CompoundCommand) // Symbol case
      cmd = (ConnectionCommand) ((CompoundCommand) startCmd).getCommands().get(
          2);
    else if (startCmd instanceof ConnectionCommand)
      // Second click on the parent
      cmd = (ConnectionCommand) startCmd;

    Link link = cmd.getLink();
    // The host item becomes the target; it must be a ConnectionTargetItem, or the cast fails.
    ConnectionTargetItem target = (ConnectionTargetItem) getModel();

    // Null refuses the connection when containsTerminal reports this target for the link from the
    // source.
    if (cmd.getSource().containsTerminal(target, link))
      return null;

    // FreeForm Arrow loop
    if (link.getProxy().getObjectType().equals(
        "Free Form Process Arrow")
        && !(cmd.getSource() instanceof FreeFormProcess)
        && !((Object) target instanceof FreeFormProcess))
      return null;

    cmd.setTarget(target);
    if (cmd.getSource() instanceof ConnectionTargetItem) {
      // The source counts as a symbol child if its parent is already a Symbol. It also counts if a
      // compound start command, sequences included, holds a CreateCommand that places the source
      // under a Symbol; that covers a source whose creation has not yet run.
      boolean isSymbolChild = false;
      if (((AbstractMapItem) cmd.getSource()).getParent() instanceof Symbol)
        isSymbolChild = true;
      else if (startCmd instanceof CompoundCommand) // Symbol case
      {
        for (int i = 0; i < ((CompoundCommand) startCmd).size(); i++) {
          Command child = (Command) ((CompoundCommand) startCmd).getCommands()
              .get(i);
          if (child instanceof CreateCommand
              && ((CreateCommand) child).getChild().getMapItem().equals(
                  cmd.getSource())
              && ((CreateCommand) child).getParent() instanceof Symbol) {
            isSymbolChild = true;
            break;
          }
        }
      }
      // Reverse port type - only for regular items, not for Symbols
      if (!isSymbolChild) {
        // The source takes the opposite of the target's port type: source gives product, product
        // gives source, and any other value leaves source.
        Integer portType = (Integer) target
            .getPropertyValue("com.obvino.port type");
        Integer newPortType = Constants.PORT_SOURCE;
        if (portType.equals(Constants.PORT_SOURCE))
          newPortType = Constants.PORT_PRODUCT;
        else if (portType.equals(Constants.PORT_PRODUCT))
          newPortType = Constants.PORT_SOURCE;
        ((ConnectionTargetItem) cmd.getSource()).setPropertyValue(
            "com.obvino.port type", newPortType);
      }
    }

    // Only a sequence start command gets a squeeze step, with option 0. Bare connection commands
    // and other compounds are returned unchanged.
    if (startCmd instanceof SequenceCommand)
      startCmd = startCmd.chain(new SqueezeLinkCommand(link, 0));

    return startCmd;
  }

  /**
   * Invoked by user creating link by first left mouse click on the source
   * 
   */
  @Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
    // The host item is the source itself; no port is created. The command is stored as the start
    // command so that the completing click can read it back.
    ConnectionCommand cmd = new ConnectionCommand();
    ConnectionTargetItem source = (ConnectionTargetItem) getModel();
    IMapItemProxy link = (IMapItemProxy) request.getNewObject();
    cmd.setLink((Link) link.getMapItem());
    cmd.setSource(source);
    request.setStartCommand(cmd);
    cmd.setLabel("Link");
    return cmd;
  }
  
  @Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
    return null;
  }

  @Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
    return null;
  }

  /**
   * Unwraps the host proxy to its map item; callers cast it further as needed.
   */
  protected AbstractMapItem getModel() {
    return (AbstractMapItem) ((IMapItemProxy) getHost().getModel())
        .getMapItem();
  }
}
