package com.obvino.editor;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributor of the context editor: the window's Undo and Redo act on the editor's command
 * stack.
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
    }
}
