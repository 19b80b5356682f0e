package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.layout.JungFR;
import com.obvino.editor.layout.JungFRMetabolicDecorator1;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Lays the linked nodes of the map out as a graph with the JUNG layout of JungFR (decorated for
 * metabolic contexts). The moves are made as one command, so the layout can be undone; nodes
 * marked as fixed keep their place.
 */
public class GraphLayoutAction extends SelectionAction {

	public GraphLayoutAction(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.graph_layout");
		setText(EditorMessages.GraphLayoutAction_Label);
		setToolTipText(EditorMessages.GraphLayoutAction_Tooltip);
	}

	private MapDiagram getDiagram() {
		return (MapDiagram) ((MapEditor) getWorkbenchPart()).getMapDiagram().getMapItem();
	}

	/**
	 * Enabled when the map has links, which give the graph its edges.
	 */
	protected boolean calculateEnabled() {
		// Without links the graph has no edges, so there is nothing to lay out.
		return !getDiagram().getLinks().isEmpty();
	}

	public void run() {
		execute(getLayoutCommand(getDiagram()));
	}

	/**
	 * Runs the layout on the diagram, puts the nodes back where they were and returns the moves
	 * to the new places.
	 */
	public static CompoundCommand getLayoutCommand(MapDiagram diagram) {
		// The layout moves the models directly, so their old locations are kept here. Copies are
		// kept so that a point changed in place by the layout still compares as moved.
		Map before = new HashMap();
		List children = diagram.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object item = ((IMapItemProxy) children.get(i)).getMapItem();
			// Items with no location are neither remembered nor given a move command.
			if (item instanceof GraphicalItem && ((GraphicalItem) item).getLocation() != null) {
				before.put(item, ((GraphicalItem) item).getLocation().getCopy());
			}
		}
		ILayoutManager layout = new JungFR();
		// This matches any context name containing "etabolic", such as "Metabolic" or "metabolic".
		if (diagram.getContextName() != null && diagram.getContextName().contains("etabolic")) {
			layout = new JungFRMetabolicDecorator1((JungFR) layout);
		}
		layout.calculatePosition(diagram);
		CompoundCommand rc = new CompoundCommand(EditorMessages.GraphLayoutAction_Label);
		for (Iterator it = before.keySet().iterator(); it.hasNext();) {
			GraphicalItem item = (GraphicalItem) it.next();
			Point location = item.getLocation();
			// Items the layout left in place get no command.
			if (!location.equals(before.get(item))) {
				// Each item is put back first, so that the MoveCommand makes the move and undo
				// returns it here. A fixed node stays at this old place.
				item.setLocation((Point) before.get(item));
				if (!(item.getProxy() instanceof MapItem) || !FixNodesAction.isFixed((MapItem) item.getProxy())) {
					MoveCommand cmd = new MoveCommand();
					cmd.setPart(item);
					cmd.setLocation(location);
					rc.add(cmd);
				}
			}
		}
		// This may be empty when the layout moved nothing.
		return rc;
	}
}
