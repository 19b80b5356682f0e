package com.obvino.editor.actions;

import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the actions that change the shape of the selected symbols; they are enabled when
 * every selected part shows a symbol.
 */
public abstract class SymbolAction extends SelectionAction {

	public SymbolAction(IWorkbenchPart part) {
		super(part);
	}

	protected boolean calculateEnabled() {
		List items = SelectedItems.of(getSelectedObjects());
		// Equal sizes mean that every selected part showed a map item; the loop then demands that
		// each one is a symbol.
		if (items.isEmpty() || items.size() != getSelectedObjects().size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof Symbol)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds a command that sets the angle of each leg of the symbol that keeps one to the line from
	 * the symbol's center to the leg's port, and has the legs routed again. It does so when run
	 * and when undone, so the legs follow the ports in both directions.
	 */
	protected void getRefreshLegsCommand(final Symbol symbol, CompoundCommand rc) {
		rc.add(new Command() {
			public void execute() {
				refreshLegs(symbol);
			}

			// In a CompoundCommand undo runs in reverse order. Refreshing on undo is what lets the
			// first refresh of getFlipCommand run after the moves have been undone.
			public void undo() {
				refreshLegs(symbol);
			}
		});
	}

	private static void refreshLegs(Symbol symbol) {
		Point center = symbol.getGeomCenter();
		List legs = symbol.getSourceConnections();
		for (int i = 0; i < legs.size(); i++) {
			Link leg = (Link) ((IMapItemProxy) legs.get(i)).getMapItem();
			// Only legs that already hold an angle and have a target are turned. Every leg is
			// still rerouted below.
			if (leg.getPropertyValue("com.obvino.symbol angle") != null && leg.getTarget() != null) {
				Point target = ((GraphicalItem) leg.getTarget()).getLocation();
				// Example: a target 10 right of and 10 below the center gives -atan(1), about
				// -0.785. With equal y, the double division gives infinity and the angle is plus
				// or minus pi/2.
				double angle = -Math.atan(((double) (target.x - center.x)) / ((double) (target.y - center.y)));
				leg.setPropertyValue("com.obvino.symbol angle", new Double(angle));
			}
			// The fired bendpoints change is what has the leg routed again.
			leg.firePropertyChange("com.obvino.bendpoints", null, null);
		}
	}

	/**
	 * Mirrors the children of each selected symbol about its center: left to right when
	 * horizontal, top to bottom otherwise.
	 */
	protected Command getFlipCommand(boolean horizontal) {
		CompoundCommand rc = new CompoundCommand();
		List symbols = SelectedItems.of(getSelectedObjects());
		for (int i = 0; i < symbols.size(); i++) {
			Symbol symbol = (Symbol) symbols.get(i);
			// The center is read once, before any child moves, so every child is mirrored about
			// the same point.
			Point center = symbol.getGeomCenter();
			// This refresh does its work when the flip is undone, after the children are back in
			// place.
			getRefreshLegsCommand(symbol, rc);
			List children = symbol.getChildren();
			for (int j = 0; j < children.size(); j++) {
				GraphicalItem child = (GraphicalItem) ((IMapItemProxy) children.get(j)).getMapItem();
				Point location = child.getLocation();
				MoveCommand cmd = new MoveCommand();
				cmd.setPart(child);
				// Mirror about the center: with center x 50, a child at x 30 goes to x 70, and a
				// second flip brings it back.
				cmd.setLocation(horizontal ? new Point(2 * center.x - location.x, location.y)
						: new Point(location.x, 2 * center.y - location.y));
				rc.add(cmd);
			}
			// This refresh does its work when the flip runs, after the children have moved.
			getRefreshLegsCommand(symbol, rc);
		}
		rc.setLabel(getText());
		return rc;
	}
}
