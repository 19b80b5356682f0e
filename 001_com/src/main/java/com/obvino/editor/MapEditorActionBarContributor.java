/*
 * GEF's ActionBarContributor calls buildActions and declareGlobalActionKeys while it is
 * initialised. contributeToToolBar then fetches the six alignment retarget actions by their GEF
 * ids. Those retarget actions and the global keys are tied to the actions that the active editor
 * registers under the same ids. setActiveEditor also hands the contributor to the editor, which it
 * assumes is a MapEditor.
 */
package com.obvino.editor;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributor of the map editor: the window's Undo, Redo, Delete, Cut, Copy, Paste and Select
 * All act on the active map through the editor's own actions; the tool bar aligns the selected
 * items through the editor's alignment actions.
 */
public class MapEditorActionBarContributor extends ActionBarContributor {

	protected void buildActions() {
		// Each AlignmentRetargetAction takes the GEF ALIGN_* id for its direction, which is the id
		// contributeToToolBar later looks up.
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
	}

	/**
	 * For each id listed here, the window's own command of that id is run by the active editor's
	 * registered action with the same id.
	 */
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.UNDO.getId());
		addGlobalActionKey(ActionFactory.REDO.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
		addGlobalActionKey(ActionFactory.CUT.getId());
		addGlobalActionKey(ActionFactory.COPY.getId());
		addGlobalActionKey(ActionFactory.PASTE.getId());
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// The add order sets the order of the tool bar buttons, from left through bottom.
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_LEFT));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_CENTER));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_RIGHT));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_TOP));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
	}

	/**
	 * The editor is cast to MapEditor, so this contributor can serve only map editors.
	 */
	public void setActiveEditor(IEditorPart editor) {
		super.setActiveEditor(editor);
		((MapEditor) editor).setContributor(this);
	}
}
