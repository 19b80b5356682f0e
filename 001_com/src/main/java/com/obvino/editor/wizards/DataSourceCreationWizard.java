/*
 * Runs the new-data-source wizard with a single DataSourceCreationPage. init looks in the first
 * workbench window's active page for the two repository views and keeps their tree viewers.
 * performFinish registers the page's DataSourceInfo with the plugin's data source manager and
 * refreshes those viewers so the new entry shows. performFinish uses the viewers list built in
 * init.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.editor.repository.MapsRepositoryView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class DataSourceCreationWizard extends Wizard implements INewWizard {
	private List viewers;
	DataSourceCreationPage page;
	@Override
	public void addPages() {
		page = new DataSourceCreationPage("datasource"); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {

		DataSourceInfo dsInfo = page.getDsInfo();
		Dao2Plugin.getDefault().getDsManager().addDataSource(dsInfo);
		int size = viewers.size();
		for (int i = 0; i < size; i++) {
			TreeViewer viewer = (TreeViewer) viewers.get(i);
			// Refreshing from the viewer's own input reloads the whole tree.
			viewer.refresh(viewer.getInput());
		}
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.setWindowTitle("New DataSource Connection"); //$NON-NLS-1$
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		IWorkbenchWindow window = windows[0];
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		
		viewers = new ArrayList(3);
		Object view = page.findView("com.obvino.editor.repository.MapsRepositoryView"); //$NON-NLS-1$
		if (view instanceof MapsRepositoryView) {
			viewers.add(((MapsRepositoryView)view).getViewer());
		}
		view = page.findView("com.obvino.editor.repository.FilesRepositoryView"); //$NON-NLS-1$
		// This view id is also checked against MapsRepositoryView, so its viewer is added only
		// when the view is an instance of that class.
		if (view instanceof MapsRepositoryView) {
			viewers.add(((MapsRepositoryView)view).getViewer());
		}
	}
}
