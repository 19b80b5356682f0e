package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.edit.MapEditPart;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Contains helper methods for actions that need to iterate through edit parts tree
 * Requires subclasses to implement calculateEnabled() and run()
 */
public abstract class AbstractEditPartIteratingAction extends SelectionAction
{
	/**
	 * Graphical viewer corresponding to current workbench part
	 */
	protected GraphicalViewer viewer;
	/**
	 * Part associated with the current action
	 */
	protected IWorkbenchPart part;
	/**
	 * @param part workbench part
	 */
	public AbstractEditPartIteratingAction(IWorkbenchPart part)
	{
		super(part);
	}

	/**Returns the root level edit part
	 * @return rootEditPart
	 */
	protected MapEditPart getMapEditPart()
	{
		// Refreshes the part and viewer fields on every call, so subclasses can use them
		// afterwards.
		part = getWorkbenchPart();
		viewer = (GraphicalViewer)((part).getAdapter(GraphicalViewer.class));
		// The viewer contents must be a MapEditPart, otherwise ClassCastException.
		MapEditPart mep = (MapEditPart) viewer.getContents();
		return mep;
	}

	/**Returns the root level map item
	 * @return rootMapItem
	 */
	protected MapItem getRootMapItem()
	{
		part = getWorkbenchPart();
		//get from workbench part
		viewer = (GraphicalViewer)((part).getAdapter(GraphicalViewer.class));
		
		// The root edit part's model must be a MapItem.
		return (MapItem) getMapEditPart().getModel();
	}
}
