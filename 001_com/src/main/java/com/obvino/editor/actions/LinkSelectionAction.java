/*
 * getEnds gathers the chosen end of each selected link as its proxy, and both calculateEnabled and
 * run rely on it. run looks each proxy up in the edit part registry of the first selected part's
 * viewer. It then replaces the selection with the parts it finds, so the links themselves end up
 * deselected.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.Link;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Selects the sources (type 0) or the targets (type 1) of the selected links.
 */
public class LinkSelectionAction extends SelectionAction {

	/**
	 * 0 picks the sources, and any other value picks the targets.
	 */
	private int type;

	public LinkSelectionAction(IWorkbenchPart part, int type) {
		super(part);
		this.type = type;
		if (type == 0) {
			setId("com.obvino.editor.action.select_link_source");
			setText(EditorMessages.SelectSourceAction_Label);
			setToolTipText(EditorMessages.SelectSourceAction_Tooltip);
		} else {
			setId("com.obvino.editor.action.select_link_target");
			setText(EditorMessages.SelectTargetAction_Label);
			setToolTipText(EditorMessages.SelectTargetAction_Tooltip);
		}
	}

	protected boolean calculateEnabled() {
		// Enabled only when at least one selected link has the requested end; items that are not
		// links add nothing.
		return !getEnds().isEmpty();
	}

	/**
	 * The source or target models of the selected links.
	 */
	private List getEnds() {
		List rc = new ArrayList();
		List items = SelectedItems.of(getSelectedObjects());
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof Link) {
				Object end = type == 0 ? ((Link) items.get(i)).getSource() : ((Link) items.get(i)).getTarget();
				// A link missing that end is skipped.
				if (end != null) {
					rc.add(((AbstractMapItem) end).getProxy());
				}
			}
		}
		return rc;
	}

	public void run() {
		List ends = getEnds();
		// Only the first selected object's viewer is used; it is cast to EditPart.
		EditPartViewer viewer = ((EditPart) getSelectedObjects().get(0)).getViewer();
		List toSelect = new ArrayList();
		for (int i = 0; i < ends.size(); i++) {
			Object part = viewer.getEditPartRegistry().get(ends.get(i));
			// Ends with no edit part in that viewer are dropped from the new selection.
			if (part != null) {
				toSelect.add(part);
			}
		}
		viewer.setSelection(new StructuredSelection(toSelect));
	}
}
