/*
 * Runs the New Map wizard. init stores the workbench and selection, and addPages then reads that
 * selection, so init must run first. addPages builds a naming page and a context page, and it
 * seeds the context page from the folder of the selected element. performFinish takes the folder
 * chosen on the main page and the context chosen on the second page, creates the map input and
 * opens it in an editor.
 */
package com.obvino.editor.wizards;

import com.obvino.editor.MapFactory2;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.repository.ContextElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class MapCreationWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private IWorkbench workbench;
	private MapCreationPage mainPage;
	private SelectCTXPage selectCTXPage;
	private static Logger logger = Logger.getLogger(MapCreationWizard.class);

	@Override
	public void addPages() {
		mainPage = new MapCreationPage("Map Creation", selection);
		ContextElement contextElement = null;
		Object firstElement = selection.getFirstElement();
		String ctxName = null;
		String dsName = null;
		// A selected folder gives the context and data source directly. A selected map takes them
		// from its parent, which is cast to FolderElement.
		if (firstElement instanceof FolderElement) {
			ctxName = ((FolderElement) firstElement).getContextName();
			dsName = ((FolderElement) firstElement).getDsName();
		} else if (firstElement instanceof MapElement) {
			FolderElement folder = (FolderElement) ((MapElement) firstElement)
					.getParent();
			ctxName = folder.getContextName();
			dsName = folder.getDsName();
		}
		// With no context name, a selected MapModelElement falls back to the context "root", and
		// dsName is still null because neither branch above set it. Any other element leaves
		// contextElement null, so the context page starts with an empty selection.
		if (ctxName != null)
			contextElement = new ContextElement(dsName, ctxName, null);
		else if (firstElement instanceof MapModelElement)
			contextElement = new ContextElement(dsName, "root", null);
		IStructuredSelection ctxSelection = null;
		if (contextElement != null)
			ctxSelection = new StructuredSelection(contextElement);
		else
			ctxSelection = new StructuredSelection();
		selectCTXPage = new SelectCTXPage("Context Selection", ctxSelection);
		addPage(mainPage); // Add the entry page
		addPage(selectCTXPage);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle("New Map");
	}

	@Override
	public boolean performFinish() {
		// Assumes the main page's current container is a FolderElement and the context page's is a
		// ContextElement; both are used without checks below.
		String name = mainPage.getResourceGroup().getResourceNameField()
				.getText();
		FolderElement folder = (FolderElement) mainPage.getResourceGroup()
				.getCurrentContainer();
		ContextElement context = (ContextElement) selectCTXPage.getResourceGroup().getCurrentContainer();
		MapEditorInput input = MapFactory2.createMap(folder.getDsName(), name,
				folder.getDbId(), context.getContext().getName());
		// The editor opens in the first workbench window returned, which is not necessarily the
		// active one.
		IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
		try {
			window.getActivePage().openEditor(input,
					"com.obvino.editor.editor");
		} catch (PartInitException e) {
			logger.error("exception caught", e);
			ErrorDialog.openError(window.getShell(), "Error", e.getMessage(),
					null);
			throw new RuntimeException(e.getMessage());
		}
		return true;
	}

	public MapCreationPage getMainPage() {
		return mainPage;
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

}
