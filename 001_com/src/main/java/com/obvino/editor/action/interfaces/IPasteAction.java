package com.obvino.editor.action.interfaces;

import com.obvino.editor.layout.ILayoutManager;

/**Common functionality of paste action**/
public interface IPasteAction {
	
	/**
	 * Sets default layout manager to be used by this action
	 * @param layoutManager - layout manager to be used
	 */
	void setLayoutManager(ILayoutManager layoutManager);

	/**
	 * Returns default layout manager used by this action
	 * @return - default layout manager used by this action
	 */
	ILayoutManager getLayoutManager();
	
	/**
	 * Performs paste
	 */
	void doPaste();
}
