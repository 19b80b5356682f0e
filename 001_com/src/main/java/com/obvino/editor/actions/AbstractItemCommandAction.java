package com.obvino.editor.actions;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the actions that run one command for each selected map item that takes part; they
 * are enabled when at least one does.
 */
public abstract class AbstractItemCommandAction extends SelectionAction {

	public AbstractItemCommandAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * The command for the item, or null when the item takes no part.
	 */
	protected abstract Command getCommand(Object item);

	/**
	 * The commands are rebuilt at every enablement check, so getCommand(Object) must not change
	 * any model.
	 */
	protected boolean calculateEnabled() {
		return !getCommand().isEmpty();
	}

	private CompoundCommand getCommand() {
		// The compound command is named after the action's text, and that name labels it on the
		// command stack.
		CompoundCommand rc = new CompoundCommand(getText());
		List items = SelectedItems.of(getSelectedObjects());
		for (int i = 0; i < items.size(); i++) {
			Command cmd = getCommand(items.get(i));
			if (cmd != null) {
				rc.add(cmd);
			}
		}
		return rc;
	}

	public void run() {
		// The command is rebuilt from the selection at the time the action runs.
		execute(getCommand());
	}
}
