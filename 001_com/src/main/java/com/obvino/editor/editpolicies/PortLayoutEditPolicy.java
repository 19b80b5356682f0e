/*
 * Layout policy for ports that answers only two kinds of request. Adding a FollowingEditPart child
 * yields a move command, and creating a RichTextLabel yields a command that links the label to the
 * host item on the top layer of the root model; every other request yields null.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.LinkLabelToItemCommand;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.edit.FollowingEditPart;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class PortLayoutEditPolicy extends BaseLayoutEditPolicy {


  @Override
	protected Command createAddCommand(EditPart child, Object constraint) {
    // The constraint is copied because translateToParent changes the rectangle in place, and the
    // request's own constraint must stay untouched.
    Rectangle rect = ((Rectangle) constraint).getCopy();
    if (child instanceof FollowingEditPart) {
      MoveCommand moveCommand = new MoveCommand();
      moveCommand.setPart((GraphicalItem) ((IMapItemProxy) child.getModel())
          .getMapItem());
      // The location is converted from the host figure's coordinates to its parent's before the
      // move is recorded.
      getHostFigure().translateToParent(rect);
      moveCommand.setLocation(rect);
      return moveCommand;
    }
    return null;
  }

  @Override
	protected Command createChangeConstraintCommand(EditPart child,
      Object constraint) {
    // Constraint changes are refused, so children of a port cannot be resized or moved within it.
    return null;
  }

  @Override
	protected Command getCreateCommand(CreateRequest request) {
    // A zero-size rectangle at the drop point; only the location is used.
    Rectangle target = new Rectangle(request.getLocation(), new Dimension());
    
    IMapItemProxy proxy = (IMapItemProxy) request.getNewObject();
    if (proxy == null)
      return null;
    GraphicalItem child = (GraphicalItem) proxy.getMapItem();
    if (child instanceof RichTextLabel) {
      LinkLabelToItemCommand cmd = new LinkLabelToItemCommand();
      IMapItemProxy parentProxy = (IMapItemProxy) getHost().getModel();
      // The label is placed on the root model's top layer, not inside the port, and follows the
      // host proxy as its leader.
      cmd.setParent(getRootModel().getTopLayer());
      cmd.setLeader(parentProxy);
      cmd.setChild(proxy);
      cmd.setLocation(target);
      cmd.setLabel("Create");
      return cmd;
    } else {
      return null;
    }
  }

  @Override
	protected Command getDeleteDependantCommand(Request request) {
    return null;
  }

  @Override
	protected Point getLayoutOrigin() {
    return new Point(0, 0);
  }

  @Override
  public void showTargetFeedback(Request request) {
    super.showTargetFeedback(request);

  }

}
