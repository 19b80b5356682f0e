/*
 * Reads the clipboard text and turns each line into reaction data with ReactionParser. The
 * reactions go to the object creator of the map's context, which makes the objects and then the
 * links. The new children are found by comparing the diagram's children before and after creation.
 * They are placed either one by one through an undoable compound move snapped to the grid, or by
 * the layout manager as a whole, and are then selected.
 */
package com.obvino.editor.actions.helpers;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.MapEditor;
import com.obvino.editor.action.interfaces.IPasteAction;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.action.interfaces.IReactionParser;
import com.obvino.editor.actions.PasteActionHandler;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.layout.BasicObjectCreationLayout;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.objectCreators.IObjectCreator;
import com.obvino.editor.objectCreators.IObjectCreatorFactory;
import com.obvino.editor.objectCreators.IViewable;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Pastes the text of the system clipboard as map items: each line holding a reaction equation
 * becomes the items the context's object creator makes for a reaction, laid out from the mouse
 * position. The context's type properties "com.obvino.exp_separator" and "com.obvino.regexp"
 * give the equation and substance separators, where set.
 */
public class Text2MapPasteAction implements IPasteAction {

	private PasteActionHandler handler;
	private ILayoutManager layoutManager;

	public Text2MapPasteAction(PasteActionHandler handler) {
		this.handler = handler;
	}

	public void setLayoutManager(ILayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public ILayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void doPaste() {
		MapEditor editor = handler.getEditor();
		MapDiagram diagram = handler.getMapDiagram();
		MapItem root = (MapItem) diagram.getProxy();
		Context context = root.getContext();
		List reactions = parse(TextProperty.fromClipboard(), context);
		IObjectCreator creator = IObjectCreatorFactory.getObjectCreator(context, root, true);
		if (creator instanceof IViewable) {
			((IViewable) creator).setViewer(editor.getGraphicalViewer());
		}
		// Without a layout manager, one is made at the cursor position, converted to the viewer
		// control's coordinates. It is kept in the field, so later pastes reuse that first
		// position.
		if (layoutManager == null) {
			Point pos = editor.getGraphicalViewer().getControl().toControl(Display.getCurrent().getCursorLocation());
			layoutManager = new BasicObjectCreationLayout(pos, 10, 100, 100);
		}
		// Snapshot taken before creation; after createLinks, what the diagram gains beyond this
		// snapshot is the set of pasted items.
		List before = new ArrayList(diagram.getChildren());
		try {
			creator.createObjects(reactions);
		} catch (UnsupportedOperationException e) {
			MessageDialog.openInformation(editor.getSite().getShell(), "Paste",
					"Text cannot be pasted as map items in the context '" + context.getName() + "'.");
			return;
		}
		creator.createLinks(diagram, layoutManager);
		List created = new ArrayList(diagram.getChildren());
		created.removeAll(before);
		// An independent layout gives each item its own position. Each position is snapped to the
		// grid and moved through one command on the stack, so the placement undoes in one step.
		if (layoutManager.isIndependent()) {
			CompoundCommand place = new CompoundCommand("Paste");
			for (int i = 0; i < created.size(); i++) {
				GraphicalItem item = (GraphicalItem) ((IMapItemProxy) created.get(i)).getMapItem();
				Point p = layoutManager.retrievePosition(item);
				MoveCommand move = new MoveCommand();
				move.setPart(item);
				// The layout returns an SWT point, which is copied into a draw2d point for the
				// grid and the move command.
				move.setLocation(diagram.getGrid().snap(new org.eclipse.draw2d.geometry.Point(p.x, p.y)));
				place.add(move);
			}
			editor.getCommandStack().execute(place);
		} else {
			// Otherwise the layout manager positions the diagram's items itself.
			layoutManager.calculatePosition(diagram);
		}
		PasteActionHandler.selectPasted(editor.getGraphicalViewer(), created);
	}

	/**
	 * One reaction for each line that has at least one reactant and one product; the substances
	 * keep the styles of their text.
	 */
	public static List parse(TextProperty text, Context context) {
		IReactionParser parser = new ReactionParser();
		String rx = getTypeProperty(context, "com.obvino.exp_separator");
		if (rx != null) {
			parser.setEquationSeparatorRegex(rx);
		}
		rx = getTypeProperty(context, "com.obvino.regexp");
		if (rx != null) {
			parser.setSubstanceSeparatorRegex(rx);
		}
		List rc = new ArrayList();
		List lines = text.getListofLineStrings();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			IReactionData data = parser.parseReaction(line);
			// Lines without a separator, or with an empty side, are skipped, so the reactions in
			// the result need not match the lines one to one.
			if (data.getReactants().isEmpty() || data.getProducts().isEmpty()) {
				continue;
			}
			// Takes the style runs at index i of the text's value as belonging to line i of the
			// line strings.
			TextStyleBuilder builder = new TextStyleBuilder((List) text.getValue().get(i));
			List substances = new ArrayList(data.getReactants());
			substances.addAll(data.getProducts());
			for (Iterator it = substances.iterator(); it.hasNext();) {
				// The core offset is passed because MatchInfo positions count from after the
				// colon. For example, "r1: A = B" gives offset 3, and A stands at 1 in " A = B".
				builder.buildTextStyleElements(parser.getCoreOffset(line), (MatchInfo) it.next());
			}
			rc.add(data);
		}
		return rc;
	}

	/**
	 * The first non-empty default of the property among the context's types, or null.
	 */
	private static String getTypeProperty(Context context, String property) {
		// Types are visited in the order of the map's values, and the first string default with at
		// least one character is returned.
		for (Iterator it = context.getTypes().values().iterator(); it.hasNext();) {
			Object value = ((ObjectType) it.next()).getDefaultValue(property);
			if (value instanceof String && ((String) value).length() > 0) {
				return (String) value;
			}
		}
		return null;
	}
}
