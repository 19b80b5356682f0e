/*
 * Handles two workbench window toggle actions: a grid switch for the active map editor and a
 * view/edit mode switch. run pushes the action's checked flag into shared state, either the grid
 * property on the map's root item or the double-click preference in ModelPlugin's store.
 * selectionChanged reads that same state back to set the checked flag and icon. The workbench must
 * call init first, since both grid branches reach the active editor through the stored window.
 */
package com.obvino.editor;

import com.obvino.editor.commands.NullCommand;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ActionSet implements IWorkbenchWindowActionDelegate {	
	/**
	 * One command instance, reused on every grid toggle and run through the active map editor's
	 * command stack after the grid property changes.
	 */
	protected NullCommand command = new NullCommand();
	/**
	 * Null until init runs; the grid branches of run and selectionChanged use it to find the
	 * active editor.
	 */
	private IWorkbenchWindow window;

	/**
	 * Constructor for ActionSet.
	 */
	public ActionSet() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		if (action.getId().equals("com.obvino.editor.gridMap")) { //$NON-NLS-1$
            IEditorPart editor = window.getActivePage().getActiveEditor();
            // Any other editor, or none, leaves the grid untouched; the cast below relies on a
            // MapEditor holding a MapEditorInput.
            if (editor != null && editor instanceof MapEditor) {
                MapEditorInput editorInput = (MapEditorInput)editor.getEditorInput();
                IMapItemProxy diagram = editorInput.getMapDiagram().getRootItem();
                // 0 turns the grid on, 1 turns it off
                int grid = action.isChecked() ? 0 : 1;
                // Stored as an Integer because selectionChanged casts the stored value back to
                // Integer.
                diagram.getMapItem().setPropertyValue("com.obvino.grid", new Integer(grid)); //$NON-NLS-1$
                
                ((MapEditor)editor).getCommandStack().execute(command);
            }
        }
        else if (action.getId().equals("com.obvino.editor.toggleViewEdit")) {	//$NON-NLS-1$
            // Checked means edit mode: the edit icon is shown and double-click is set to
            // alwaysselect; unchecked shows the view icon and sets openlink.
            if (action.isChecked()) {
            	action.setImageDescriptor(EditorImages.EDIT_MODE_IMAGE);
                ModelPlugin.getDefault().getPreferenceStore().setValue("doubleclick action","alwaysselect"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else {
            	action.setImageDescriptor(EditorImages.VIEW_MODE_IMAGE);
                ModelPlugin.getDefault().getPreferenceStore().setValue("doubleclick action","openlink"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
        if (action.getId().equals("com.obvino.editor.gridMap")) { //$NON-NLS-1$
            IEditorPart editor = window.getActivePage().getActiveEditor();
            if (editor != null && editor instanceof MapEditor) {
	            MapEditorInput editorInput = (MapEditorInput)editor.getEditorInput();
	            IMapItemProxy diagram = editorInput.getMapDiagram().getRootItem();
	            // Reads the value run wrote, which must be a non-null Integer for the cast and
	            // unboxing to succeed; 0 maps to checked.
	            int value = ((Integer)diagram.getMapItem().getPropertyValue("com.obvino.grid")).intValue(); //$NON-NLS-1$
	            action.setChecked(value == 0);
            }
            else
            {
            	// With no map editor active, the grid action shows unchecked.
            	action.setChecked(false);
            	
            }
        }
        else if (action.getId().equals("com.obvino.editor.toggleViewEdit") ||	//$NON-NLS-1$
        		action.getId().equals("PluginAction.2") ||	//$NON-NLS-1$
        		action.getId().equals("PluginAction.4"))	//$NON-NLS-1$
        {	
        	// Any value other than openlink, including null, counts as edit mode, so a missing
        	// preference shows the edit icon and the checked state.
        	if ("openlink".equals(ModelPlugin.getDefault().getDoubleClickAction())) //$NON-NLS-1$
        	{
	        	action.setImageDescriptor(EditorImages.VIEW_MODE_IMAGE);
	        	action.setChecked(false);
        	}
        	else
        	{
	        	action.setImageDescriptor(EditorImages.EDIT_MODE_IMAGE);
	        	action.setChecked(true);
        	}
        }
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}
