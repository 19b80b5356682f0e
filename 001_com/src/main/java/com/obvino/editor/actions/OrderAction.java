package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Brings the selected items to the front (type 0) or sends them to the back (type 1) of their
 * parent; the request type is the action id, which the component edit policies answer.
 */
public class OrderAction extends SelectionAction {

	/**
	 * Only type 0 brings items forward; every other value, not just 1, sends them back.
	 */
	public OrderAction(IWorkbenchPart part, int type) {
		super(part);
		if (type == 0) {
			setId("com.obvino.editor.action.zorder_forward");
			setText(EditorMessages.ZOrderAction_Forward_Label);
			setToolTipText(EditorMessages.ZOrderAction_Forward_Tooltip);
		} else {
			setId("com.obvino.editor.action.zorder_back");
			setText(EditorMessages.ZOrderAction_Back_Label);
			setToolTipText(EditorMessages.ZOrderAction_Back_Tooltip);
		}
	}

	/**
	 * Disabled both when nothing gives a command and when the combined command cannot execute.
	 */
	protected boolean calculateEnabled() {
		Command cmd = getCommand();
		return cmd != null && cmd.canExecute();
	}

	private Command getCommand() {
		List parts = getSelectedObjects();
		// Only the first selected object is checked; the loop below casts every one to EditPart.
		if (parts.isEmpty() || !(parts.get(0) instanceof EditPart)) {
			return null;
		}
		// The request type is the action id, so each edit policy must answer exactly these id
		// strings.
		Request request = new Request(getId());
		CompoundCommand rc = new CompoundCommand(getText());
		for (int i = 0; i < parts.size(); i++) {
			// CompoundCommand drops a null command, so parts that do not answer the request add
			// nothing.
			rc.add(((EditPart) parts.get(i)).getCommand(request));
		}
		// unwrap returns the only command when there is one. With none, the result cannot execute,
		// which keeps the action disabled.
		return rc.unwrap();
	}

	/**
	 * The command is rebuilt here rather than reused, so it matches the selection at the time of
	 * running.
	 */
	public void run() {
		execute(getCommand());
	}
}
