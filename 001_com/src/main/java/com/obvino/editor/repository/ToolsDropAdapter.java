/*
 * Drop target adapter for a tree that prints each drag-over, drag-enter and drop-accept event to
 * standard output, prints the dropped data on drop, and then passes every call on to
 * DropTargetAdapter.
 */
package com.obvino.editor.repository;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Tree;

public class ToolsDropAdapter extends DropTargetAdapter {
	Tree tree;
	public ToolsDropAdapter(Tree tree) {
		this.tree=tree;
	}
	

	public void dragOver(DropTargetEvent event){
		System.out.println("dragOver="+event);
		super.dragOver(event);
	}

	public void dragEnter(DropTargetEvent event){
		System.out.println("dragEnter="+event);
		super.dragEnter(event);
	}

	public void dropAccept(DropTargetEvent event){
		
		System.out.println("dropAccept="+event);
	
		super.dropAccept(event);
	}

	public void drop(DropTargetEvent event){
		// SWT fills event.data with the transferred object only for the drop call.
		System.out.println(event.data);
		
		super.drop(event);
	}
	
	
}
