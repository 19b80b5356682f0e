package com.obvino.editor;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributor of the context editor and the properties glossary: the window's Undo and Redo act
 * on the editor's command stack, its Delete on the editor's delete action.
 */
public class CTXEditorActionContributor extends ActionBarContributor {
    /**
     * Constructor for CTXEditorActionContributor.
     */
    public CTXEditorActionContributor() {
        super();
    }

    protected void buildActions() {
    }

    protected void declareGlobalActionKeys() {
        addGlobalActionKey(ActionFactory.UNDO.getId());
        addGlobalActionKey(ActionFactory.REDO.getId());
        addGlobalActionKey(ActionFactory.DELETE.getId());
    }
}
