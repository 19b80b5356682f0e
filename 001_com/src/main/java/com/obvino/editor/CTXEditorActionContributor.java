package com.obvino.editor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Empty contributor: it adds no actions beyond what the base class gives.
 */
public class CTXEditorActionContributor extends EditorActionBarContributor {
    /**
     * Constructor for CTXEditorActionContributor.
     */
    public CTXEditorActionContributor() {
        super();
    }
}
