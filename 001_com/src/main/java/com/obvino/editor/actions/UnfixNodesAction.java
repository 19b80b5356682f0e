package com.obvino.editor.actions;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Lets the graph layout move the selected nodes again.
 */
public class UnfixNodesAction extends FixNodesAction {

	public UnfixNodesAction(IWorkbenchPart part) {
		super(part, Boolean.FALSE);
		// Set after the superclass constructor, so this id and these labels are the ones in
		// effect.
		setId("com.obvino.editor.actions.unfixnodesaction");
		setText("Unfix Nodes");
		setToolTipText("Let graph layouts move the selected nodes");
	}
}
