package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.edit.OutlineContainerEditPart;

import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sorts the children of the selected outline containers; the id is the sorting order, by text
 * or by type.
 */
public class OutlineSortingAction extends SelectionAction {

	public OutlineSortingAction(IWorkbenchPart part, String id) {
		super(part);
		setId(id);
		// Any id other than sort by text gets the labels for sorting by type.
		if ("com.obvino.editor.action.sort_by_text".equals(id)) {
			setText(EditorMessages.SortByTextAction_Label);
			setToolTipText(EditorMessages.SortByTextAction_Tooltip);
		} else {
			setText(EditorMessages.SortByTypeAction_Label);
			setToolTipText(EditorMessages.SortByTypeAction_Tooltip);
		}
	}

	/**
	 * Enabled when every selected part is a container of the outline.
	 */
	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		if (parts.isEmpty()) {
			return false;
		}
		for (int i = 0; i < parts.size(); i++) {
			// Every part must be a container, which makes the cast in run hold.
			if (!(parts.get(i) instanceof OutlineContainerEditPart)) {
				return false;
			}
		}
		return true;
	}

	public void run() {
		List parts = getSelectedObjects();
		for (int i = 0; i < parts.size(); i++) {
			OutlineContainerEditPart part = (OutlineContainerEditPart) parts.get(i);
			// The part is refreshed after its order is set, so its children are shown in the new
			// order.
			part.setSortingOrder(getId());
			part.refresh();
		}
	}
}
