/*
 * Selects every edit part at any depth below the viewer's contents except map and layer parts,
 * which are walked through but not selected. run gets the viewer from the part's adapter and does
 * nothing when there is none.
 */
package com.obvino.editor.actions;

import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * An action for selecting all children of a viewer's primary contents.
 */
public class SelectAllAction extends Action {

private IWorkbenchPart part;

	/**
	 * Constructor for SelectAllAction.
	 * 
	 * @param part
	 *            The part associated with this action.
	 */
	public SelectAllAction(IWorkbenchPart part) {
		this.part = part;
		setText(GEFMessages.SelectAllAction_Label);
		setToolTipText(GEFMessages.SelectAllAction_Tooltip);
		setId(ActionFactory.SELECT_ALL.getId());
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		GraphicalViewer viewer = (GraphicalViewer) part
				.getAdapter(GraphicalViewer.class);
		List toSelect = new ArrayList();
			
		if (viewer != null) {
			List children = viewer.getContents().getChildren();
			this.addChildren(toSelect, children);
			viewer.setSelection(new StructuredSelection(toSelect));
		}
		
	}
	
	
	/**
	 * Walks depth first; contains keeps each part once, and the children of every part are visited
	 * whether it was added or not, which relies on each child being a GraphicalEditPart.
	 */
	private void addChildren(List toAdd, List children){

		Iterator it = children.iterator();
	
		while(it.hasNext()){
			Object next = it.next();
			
			if(!toAdd.contains(next)){
				if(!(next instanceof MapEditPart)){
		    		if(!(next instanceof LayerEditPart)){
						toAdd.add(next);
		    		}
				}
			}					
			
			List newChildren = ((GraphicalEditPart)next).getChildren();
			this.addChildren(toAdd, newChildren);
		}
	}
}
