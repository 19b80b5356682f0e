/*
 * Takes every item part of the viewer, removes those already selected, and selects the rest. An
 * empty selection thus selects everything, and a full one selects nothing.
 */
package com.obvino.editor.actions;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Selects the items of the map that are not selected, and only those.
 */
public class InvertSelectionAction extends AbstractEditPartIteratingAction
{
	public InvertSelectionAction(IWorkbenchPart part)
	{
		super(part);
		setId("com.obvino.editor.action.invert_selection");
		setActionDefinitionId("com.obvino.editor.action.invert_selection");
		setText("Invert Selection");
		setToolTipText("Select the items that are not selected");
	}

	protected boolean calculateEnabled()
	{
		// Always enabled, because inverting an empty selection is still meaningful.
		return true;
	}

	public void run()
	{
		// Called before viewer is read below.
		getMapEditPart();
		List toSelect = SelectByTypeAction.getItemParts(viewer);
		toSelect.removeAll(viewer.getSelectedEditParts());
		viewer.setSelection(new StructuredSelection(toSelect));
	}
}
