package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.model.Symbol;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sets the direction of the selected symbols, which puts arrow heads on their legs: forward
 * (towards the products), back (towards the sources) or reversible (both). The type is the
 * direction value: Symbol.FORWARD, Symbol.BACK or Symbol.REVERSIBLE.
 */
public class DecorationAction extends AbstractItemCommandAction {

	private int type;

	public DecorationAction(IWorkbenchPart part, int type) {
		super(part);
		this.type = type;
		// A type other than these three leaves the id, text and tooltip unset.
		if (type == Symbol.FORWARD) {
			setId("com.obvino.editor.action.decoration.forward");
			setText(EditorMessages.DecorationForwardAction_Label);
			setToolTipText(EditorMessages.DecorationForwardAction_Tooltip);
		} else if (type == Symbol.BACK) {
			setId("com.obvino.editor.action.decoration.back");
			setText(EditorMessages.DecorationBackAction_Label);
			setToolTipText(EditorMessages.DecorationBackAction_Tooltip);
		} else if (type == Symbol.REVERSIBLE) {
			setId("com.obvino.editor.action.decoration.reversible");
			setText(EditorMessages.DecorationReversibleAction_Label);
			setToolTipText(EditorMessages.DecorationReversibleAction_Tooltip);
		}
	}

	protected Command getCommand(Object item) {
		// Only symbols take part; the other items of a mixed selection are left as they are.
		if (!(item instanceof Symbol)) {
			return null;
		}
		SetPropertyCommand cmd = new SetPropertyCommand();
		cmd.setTarget((Symbol) item);
		cmd.setName("com.obvino.Direction");
		// The direction is stored as an Integer property value.
		cmd.setValue(new Integer(type));
		return cmd;
	}
}
