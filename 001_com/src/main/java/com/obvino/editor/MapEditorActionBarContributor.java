package com.obvino.editor;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributor of the map editor: the window's Undo, Redo, Delete, Cut, Copy, Paste and Select
 * All act on the active map through the editor's own actions.
 */
public class MapEditorActionBarContributor extends ActionBarContributor {

	protected void buildActions() {
	}

	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.UNDO.getId());
		addGlobalActionKey(ActionFactory.REDO.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
		addGlobalActionKey(ActionFactory.CUT.getId());
		addGlobalActionKey(ActionFactory.COPY.getId());
		addGlobalActionKey(ActionFactory.PASTE.getId());
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
	}

	public void setActiveEditor(IEditorPart editor) {
		super.setActiveEditor(editor);
		((MapEditor) editor).setContributor(this);
	}
}
