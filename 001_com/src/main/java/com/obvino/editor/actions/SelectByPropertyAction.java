package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Asks for one property of the selected item and selects every item of the map that has the
 * same value of that property.
 */
public class SelectByPropertyAction extends AbstractEditPartIteratingAction
{
	public SelectByPropertyAction(IWorkbenchPart part)
	{
		super(part);
		setId("com.obvino.editor.action.select_all_by_property");
		setText("Select All by Property...");
		setToolTipText("Select all items with the same value of a property of the selected item");
	}

	/**
	 * Exactly one item part must be selected. Selected map or layer parts do not count towards
	 * that one.
	 */
	protected boolean calculateEnabled()
	{
		return SelectByTypeAction.getSelectedItems(getSelectedObjects()).size() == 1;
	}

	public void run()
	{
		MapItem item = (MapItem) ((EditPart) SelectByTypeAction.getSelectedItems(getSelectedObjects()).get(0)).getModel();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getWorkbenchPart().getSite().getShell(),
				new LabelProvider()
				{
					public String getText(Object element)
					{
						return ((IPropertyDescriptor) element).getDisplayName();
					}
				});
		dialog.setTitle(getText());
		dialog.setMessage("Select the property whose value the items must share:");
		dialog.setElements(item.getPropertyDescriptors());
		// Cancelling the dialog, or closing it with no property chosen, leaves the selection
		// unchanged.
		if (dialog.open() != Window.OK || dialog.getFirstResult() == null)
		{
			return;
		}
		Object id = ((IPropertyDescriptor) dialog.getFirstResult()).getId();
		List toSelect = new ArrayList();
		// getMapEditPart() is called before viewer is read below.
		getMapEditPart();
		List parts = SelectByTypeAction.getItemParts(viewer);
		for (int i = 0; i < parts.size(); i++)
		{
			// The selected item is compared with itself too, so it stays selected whenever it has
			// a value.
			if (isSameValue(item, (MapItem) ((EditPart) parts.get(i)).getModel(), id))
			{
				toSelect.add(parts.get(i));
			}
		}
		viewer.setSelection(new StructuredSelection(toSelect));
	}

	/**
	 * Values are compared by their text, so that two texts of the same words match whatever
	 * objects hold them; an item without the property, or without a value of it, matches none.
	 */
	static boolean isSameValue(MapItem item, MapItem other, Object id)
	{
		// When the selected item lacks the value, nothing matches and the selection ends up empty.
		if (!item.isPropertySet(id) || !other.isPropertySet(id))
		{
			return false;
		}
		// Example: the Integer 3 and the String "3" give the same text, so they match.
		return item.getPropertyValue(id).toString().equals(other.getPropertyValue(id).toString());
	}
}
