package com.obvino.editor.objectCreators;

import org.eclipse.gef.GraphicalViewer;

/**
 * Interface used by an action to pass the current viewer
 * It is used to have the actions work separately on each editor. 
 */
public interface IViewable {
	
	/**
	 * This is set per editor, so each creator acts on its own viewer.
	 */
	public void setViewer(GraphicalViewer viewer);
	
	public GraphicalViewer getViewer();
}
