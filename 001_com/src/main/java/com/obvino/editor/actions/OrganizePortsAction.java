/*
 * Builds one command that moves the ports at both ends of each link running between a selected
 * custom shape and another custom shape. The target points for each pair of ports come from a
 * single PortAvailabilityTracker shared for the whole run. getCommand walks the selected shapes,
 * then their port children, then each port's outgoing and incoming links. The command is built
 * again on every enablement check and on every run.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.layout.ports.PortAvailabilityTracker;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Puts the ports of the selected shapes back on their outlines where the links between two
 * shapes are shortest: for each link joining a port of a selected shape to a port of another
 * shape, both ports go to the nearest free pair of grid points of the two outlines.
 */
public class OrganizePortsAction extends SelectionAction {

	public OrganizePortsAction(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.organize_ports");
		setText(EditorMessages.ResetPorts_Label);
		setToolTipText(EditorMessages.ResetPorts_Tooltip);
	}

	protected boolean calculateEnabled() {
		// Enabled only when at least one link yields move commands, so the whole command is built
		// each time enablement is checked.
		return !getCommand().isEmpty();
	}

	private CompoundCommand getCommand() {
		CompoundCommand rc = new CompoundCommand(getText());
		PortAvailabilityTracker tracker = new PortAvailabilityTracker();
		// Links already handled: a link between two selected shapes is reached from both of its
		// ends but is moved only once.
		Set done = new HashSet();
		List items = SelectedItems.of(getSelectedObjects());
		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof CustomShape)) {
				continue;
			}
			CustomShape shape = (CustomShape) items.get(i);
			List ports = shape.getChildren();
			for (int j = 0; j < ports.size(); j++) {
				Object port = ((IMapItemProxy) ports.get(j)).getMapItem();
				if (!(port instanceof IConnectionTarget)) {
					continue;
				}
				List links = new ArrayList(((IConnectionTarget) port).getSourceConnections());
				links.addAll(((IConnectionTarget) port).getTargetConnections());
				for (int k = 0; k < links.size(); k++) {
					Link link = (Link) ((IMapItemProxy) links.get(k)).getMapItem();
					Object other = link.getSource() == port ? link.getTarget() : link.getSource();
					// Skips links seen before, and links whose far end is not a graphical item
					// whose parent is a custom shape.
					if (!done.add(link) || !(other instanceof GraphicalItem)
							|| !(((GraphicalItem) other).getParent() instanceof CustomShape)) {
						continue;
					}
					CustomShape otherShape = (CustomShape) ((GraphicalItem) other).getParent();
					// The same tracker serves every link in the loop. Point 0 of the result is
					// used for this shape's port and point 1 for the port on the other shape.
					PointList points = tracker.getNearestPoints(shape, otherShape, true, shape.getGrid());
					rc.add(getMoveCommand(shape, (GraphicalItem) port, points, 0));
					rc.add(getMoveCommand(otherShape, (GraphicalItem) other, points, 1));
				}
			}
		}
		return rc;
	}

	private MoveCommand getMoveCommand(CustomShape shape, GraphicalItem port, PointList points, int index) {
		MoveCommand cmd = new MoveCommand();
		cmd.setPart(port);
		// The chosen point passes through the owning shape's getChildLocation, so each port is
		// placed through its own shape.
		cmd.setLocation(shape.getChildLocation(points.getPoint(index)));
		return cmd;
	}

	public void run() {
		execute(getCommand());
	}
}
