/*
 * Collects the object types of the selected parts that show map items, then selects every map-item
 * part in the viewer whose model has one of those types. The static helpers filter out the map and
 * layer parts and are shared with SelectByPropertyAction.
 */
package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Selects every item of the map that has the object type of a selected item.
 */
public class SelectByTypeAction extends AbstractEditPartIteratingAction
{
	public SelectByTypeAction(IWorkbenchPart part)
	{
		super(part);
		setId("com.obvino.editor.action.select_all_by_type");
		setText("Select All of Type");
		setToolTipText("Select all items of the selected items' types");
	}

	protected boolean calculateEnabled()
	{
		// Enabled when at least one selected part shows a map item, other than the map or a layer.
		return !getSelectedItems(getSelectedObjects()).isEmpty();
	}

	public void run()
	{
		Set types = new HashSet();
		List selected = getSelectedItems(getSelectedObjects());
		for (int i = 0; i < selected.size(); i++)
		{
			types.add(((MapItem) ((EditPart) selected.get(i)).getModel()).getObjectType());
		}
		// Its result is unused; the call is kept ahead of the first read of the inherited viewer
		// field below.
		getMapEditPart();
		List toSelect = new ArrayList();
		List parts = getItemParts(viewer);
		for (int i = 0; i < parts.size(); i++)
		{
			if (types.contains(((MapItem) ((EditPart) parts.get(i)).getModel()).getObjectType()))
			{
				toSelect.add(parts.get(i));
			}
		}
		viewer.setSelection(new StructuredSelection(toSelect));
	}

	/**
	 * The parts of the viewer that show map items: all but the map and its layers.
	 */
	static List getItemParts(GraphicalViewer viewer)
	{
		// Every registered part is checked, not just the visible selection, so the result covers
		// the whole map.
		return getSelectedItems(new ArrayList(viewer.getEditPartRegistry().values()));
	}

	/**
	 * The given parts that show map items.
	 */
	static List getSelectedItems(List parts)
	{
		List rc = new ArrayList();
		for (Iterator it = parts.iterator(); it.hasNext();)
		{
			Object part = it.next();
			// A part counts only if it is an EditPart whose model is a MapItem and it is neither
			// the map nor a layer part. Input order is kept, and empty input gives an empty list.
			if (part instanceof EditPart && !(part instanceof MapEditPart) && !(part instanceof LayerEditPart)
					&& ((EditPart) part).getModel() instanceof MapItem)
			{
				rc.add(part);
			}
		}
		return rc;
	}
}
