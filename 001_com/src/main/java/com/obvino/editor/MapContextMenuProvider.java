/*
 * Fills the GEF viewer's right-click menu each time it is built: buildContextMenu first adds the
 * named group separators, then a helper per group looks up actions by id in the shared
 * ActionRegistry and appends them to that group. Most actions are appended only while isEnabled()
 * returns true, so the menu reflects the current selection. When the viewer is a TreeViewer (the
 * outline tree), a reduced menu is built that leaves out the copy group, z-order and graph layout
 * entries. The "convert" action is expanded into a submenu with one ConversionAction per possible
 * target type.
 */
package com.obvino.editor;

import com.obvino.editor.actions.ConversionAction;

import java.util.Iterator;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Defines the initial context menu contributions for the editor.
 */
public class MapContextMenuProvider extends ContextMenuProvider {

	/**
	 * Registry that every menu entry is looked up from by id; set in the constructor and read on
	 * every menu build.
	 */
	private ActionRegistry actionRegistry;

	/**
	 * Creates a new MapContextMenuProvider associated with the given viewer and
	 * action registry.
	 * 
	 * @param viewer
	 *            The viewer
	 * @param actionRegistry
	 *            The action registry
	 */
	public MapContextMenuProvider(EditPartViewer viewer, ActionRegistry actionRegistry) {
		super(viewer);
		setActionRegistry(actionRegistry);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.
	 * action.IMenuManager)
	 */
	public void buildContextMenu(IMenuManager menu) {
		// Add standard action groups to the menu
		menu.add(new Separator(GEFActionConstants.GROUP_VIEW));
		// Every group marker must be in the menu before the create* calls below append to it,
		// because JFace appendToGroup throws IllegalArgumentException for an unknown group. The
		// order of these separators, not the order of the calls below, fixes where each group
		// appears (view, undo, edit, copy, rest, additions, save).
		menu.add(new Separator(GEFActionConstants.GROUP_UNDO));
		menu.add(new Separator(GEFActionConstants.GROUP_EDIT));
		menu.add(new Separator(GEFActionConstants.GROUP_COPY));
		menu.add(new Separator(GEFActionConstants.GROUP_REST));
		menu.add(new Separator(GEFActionConstants.MB_ADDITIONS));
		menu.add(new Separator(GEFActionConstants.GROUP_SAVE));

		// A TreeViewer gets the reduced menu; any other viewer, such as the graphical canvas, gets
		// the full one.
		boolean fullMenu = true;
		if (getViewer() instanceof TreeViewer) {
			fullMenu = false;
		}

		// Add actions to the menu
		createViewGroupItems(menu);
		createUndoGroupItems(menu);
		createGroupCopyActions(menu, fullMenu);
		createGroupEditAction(menu);
		createGroupRestActions(menu, fullMenu);
	}

	/**
	 * @return the action registry
	 */
	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * @param actionRegistry
	 *            the action registry
	 */
	public void setActionRegistry(ActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
	}

	/**
	 * Appends manipulation actions to GROUP_REST, each only while enabled: z-order (full menu
	 * only), leash, rotate, flip, decorations, fix/unfix nodes, graph layout (full menu only), add
	 * task and create tool. Within the group they appear in the order appended here.
	 */
	private void createGroupRestActions(IMenuManager menu, boolean fullMenu) {
		IAction action;

		// Z-order has no meaning in the tree outline, so it is offered only on the full menu.
		if (fullMenu) {
			// z-order
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.zorder_forward");
			if (action.isEnabled()) {
				menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
			}
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.zorder_back");
			if (action.isEnabled()) {
				menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
			}
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.leash");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.rotate.left");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry()
				.getAction("com.obvino.editor.action.rotate.right");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.flipV");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.flipH");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		// --------------------------
		menu.add(new Separator());

		action = getActionRegistry().getAction(
				"com.obvino.editor.action.decoration.forward");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction(
				"com.obvino.editor.action.decoration.back");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction(
				"com.obvino.editor.action.decoration.reversible");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.actions.fixnodesaction");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.actions.unfixnodesaction");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		// ---------------------------
		menu.add(new Separator());

		// Graph layout is likewise limited to the full menu.
		if (fullMenu) {
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.graph_layout");
			if (action.isEnabled()) {
				menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
			}
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.add_task");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

		action = getActionRegistry().getAction("com.obvino.editor.action.create_tool");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
		}

	}

	/**
	 * Delete goes into GROUP_EDIT, which is placed above GROUP_COPY even though the copy actions
	 * are appended first.
	 */
	private void createGroupEditAction(IMenuManager menu) {
		IAction action = getActionRegistry().getAction(
				ActionFactory.DELETE.getId());
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}
	}

	/**
	 * Unlike the other groups, these five copy/paste entries are appended without an isEnabled()
	 * check, so on the full menu they always show and a disabled one appears greyed out. The tree
	 * menu gets none of them.
	 */
	private void createGroupCopyActions(IMenuManager menu, boolean fullMenu) {
		if (fullMenu) {
			IAction action;
			action = getActionRegistry().getAction(ActionFactory.COPY.getId());
			menu.appendToGroup(GEFActionConstants.GROUP_COPY, action);
			action = getActionRegistry()
					.getAction(ActionFactory.PASTE.getId());
			menu.appendToGroup(GEFActionConstants.GROUP_COPY, action);
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.copy_to_templates");
			menu.appendToGroup(GEFActionConstants.GROUP_COPY, action);
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.copy_address");
			menu.appendToGroup(GEFActionConstants.GROUP_COPY, action);
			action = getActionRegistry().getAction(
					"com.obvino.editor.action.copy_as_equation");
			menu.appendToGroup(GEFActionConstants.GROUP_COPY, action);
		}
	}

	/**
	 * Undo and redo are always appended whatever their enabled state, on both the full and the
	 * tree menu.
	 */
	private void createUndoGroupItems(IMenuManager menu) {
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry()
				.getAction(ActionFactory.UNDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry()
				.getAction(ActionFactory.REDO.getId()));
	}

	/**
	 * Fills GROUP_VIEW with the three recently used tool entries, smart-edit start/stop, the
	 * selection and sort helpers and, last, the convert submenu; every entry is skipped while
	 * disabled.
	 */
	private void createViewGroupItems(IMenuManager menu) {
		IAction action;
		action = getActionRegistry().getAction(
				"com.obvino.editor.tool.lru1");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.tool.lru2");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.tool.lru3");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}

		action = getActionRegistry().getAction(
				"com.obvino.editor.action.smart_edit");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}		
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.smart_edit_stop");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.select_all_by_type");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}		
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.select_all_by_property");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}		
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.organize_ports");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.invert_selection");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.select_link_source");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.select_link_target");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.sort_by_type");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.sort_by_text");
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
		}

		// The registered convert action serves as a prototype: it is not itself added, only
		// consulted for its possible types.
		action = getActionRegistry().getAction(
				"com.obvino.editor.action.convert");
		if (action.isEnabled()) {
			MenuManager convertMenu = new MenuManager(
					EditorMessages.ConvertAction_Label);
			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, convertMenu);

			// For each type string a new ConversionAction is built from the prototype and that
			// type. For example, two possible types give a "Convert" submenu with two entries.
			Iterator types = ((ConversionAction) action).getPossibleTypes()
					.iterator();
			while (types.hasNext()) {
				ConversionAction tmp = new ConversionAction(
						(ConversionAction) action, (String) types.next());
				convertMenu.add(tmp);
			}

		}

	}

}
