package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.EditorRuntimeException;
import com.obvino.editor.MapEditor;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.repository.MapElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;

//
// Creates a task marker for the selected map item.
//
public class AddTaskAction extends SelectionAction
{
	public AddTaskAction(IWorkbenchPart part)
	{
		super(part);
		setId("com.obvino.editor.action.add_task");
		setText("Add new task");
	}
	
	protected boolean calculateEnabled()
	{
		// for our purpose, we assume that only one object can be assigned a task
		boolean rc = false;
		// Enabled only for a single EditPart, although run loops over the whole selection.
		if (getSelectedObjects().size() == 1)
		{
			Object o = getSelectedObjects().get(0);
			if (o instanceof EditPart)
			{
				rc = true;
			}
		}		
		return rc;
	}
	
	public void run()
	{
		// Assumes the active editor is a MapEditor.
		MapEditor editor = (MapEditor) getWorkbenchPart().getSite().getPage().getActiveEditor();
		AddTaskDialog dialog = new AddTaskDialog(null);
		int rc = dialog.open();		
		if (rc == IDialogConstants.OK_ID)
		{
			IMapEntity entity = ((MapEditorInput)editor.getEditorInput()).getMapDiagram();
			try
			{
				MapElement resource = MapFactory2.getResource(entity);
				for (int i = 0; i < getSelectedObjects().size(); i++)
				{
					Object o = (EditPart) getSelectedObjects().get(i);
					if (o instanceof EditPart)
					{
						Object model = ((EditPart) o).getModel();
						// The model must be a MapItem.
						String id = ((MapItem)model).getId(); 
						if (id == null)
						{
							// Items without an id get the negated hash code, so hashCode 12345
							// gives "-12345". This is not guaranteed unique.
							id = (new Integer(-model.hashCode())).toString();
						}
						Map attributes = new HashMap();
						attributes.put(IMarker.PRIORITY, new Integer(dialog.getPriority()));
						attributes.put("itemID", id);
						// Stores the Boolean captured in okPressed.
						attributes.put("done", dialog.getCompleted());
						// The map's resource is named as the map, with no extension that would
						// tell the workbench its editor: the task names the map editor.
						attributes.put(IDE.EDITOR_ID_ATTR, "com.obvino.editor.editor");
						resource.createMarker(IMarker.TASK, dialog.getDescription(), attributes);
					}
				}
			}
			catch (CoreException e)
			{
				// Markers created before the failure remain on the resource.
				throw new EditorRuntimeException(e);
			}
		}
	}
}
