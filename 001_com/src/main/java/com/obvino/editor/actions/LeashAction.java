package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.commands.LeashCommand;
import com.obvino.editor.model.GraphicalItem;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Puts the selected followers back in their default place by their leader.
 */
public class LeashAction extends AbstractItemCommandAction {

	public LeashAction(IWorkbenchPart part) {
		super(part);
		setId("com.obvino.editor.action.leash");
		setText(EditorMessages.LeashAction_Label);
		setToolTipText(EditorMessages.LeashAction_Tooltip);
	}

	/**
	 * The editor does not pass its selection changes to this action, so it reads the selection of
	 * the editor's viewer whenever it is asked.
	 */
	protected List getSelectedObjects() {
		GraphicalViewer viewer = (GraphicalViewer) getWorkbenchPart().getAdapter(GraphicalViewer.class);
		// With no viewer, the selection is empty and the action stays disabled.
		return viewer == null ? Collections.EMPTY_LIST : viewer.getSelectedEditParts();
	}

	/**
	 * Only items that follow a single leader take part.
	 */
	protected Command getCommand(Object item) {
		// Items with no leader, or with several leaders, are skipped.
		if (!(item instanceof GraphicalItem) || ((GraphicalItem) item).getLeaders().size() != 1) {
			return null;
		}
		LeashCommand cmd = new LeashCommand();
		cmd.setFollower((GraphicalItem) item);
		return cmd;
	}
}
