/*
 * Workbench retarget action under the standard select-all id with GEF's label and tooltip; when
 * run it forwards to the handler the active part registered for that id.
 */
package com.obvino.editor.actions;

import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Action which retargets other actions.
 * 
 */
public class SelectAllRetargetAction extends RetargetAction {
	
	/**
	 * Constructor for SelectAllRetargetAction.
	 */
	public SelectAllRetargetAction() {
		super(ActionFactory.SELECT_ALL.getId(), GEFMessages.SelectAllAction_Label);
		setToolTipText(GEFMessages.SelectAllAction_Tooltip);
		PlatformUI.getWorkbench().getSharedImages();
	}
	
}
