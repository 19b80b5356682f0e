package com.obvino.editor;

import com.obvino.editor.repository.PopupMenuActionDelegate;
import com.obvino.editor.repository.ToolsView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Lays out the "com.obvino.editor" perspective: the repository views and the outline on the left,
 * the maps in the editor area, the tools on the right and the properties below; File > New
 * lists the data source, folder and map wizards.
 */
public class EditorPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		// The left folder takes a quarter of the width, and the editor area keeps the rest.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		left.addView(PopupMenuActionDelegate.MAP_VIEW_ID);
		left.addView(PopupMenuActionDelegate.FILE_VIEW_ID);
		left.addView("com.obvino.editor.NomenclaturesView"); //$NON-NLS-1$

		// This folder is placed relative to "left", so the outline sits below the repository
		// views, which keep the top 60%.
		IFolderLayout leftBottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.6f, "left"); //$NON-NLS-1$ //$NON-NLS-2$
		leftBottom.addView(IPageLayout.ID_OUTLINE);

		// The editor area keeps 80% of its width, and the tools view gets the remaining 20%.
		IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.8f, editorArea); //$NON-NLS-1$
		right.addView(ToolsView.VIEW_ID);

		// The editor keeps 70% of its height above the properties and task list.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea); //$NON-NLS-1$
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		bottom.addView(IPageLayout.ID_TASK_LIST);

		// These shortcuts appear in File > New in this order.
		layout.addNewWizardShortcut("com.obvino.editor.new.datasource"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.obvino.editor.new.folder"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.obvino.editor.new.map"); //$NON-NLS-1$
	}
}
