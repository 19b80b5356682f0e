/*
 * Creates a new folder in a data source through two pages: the first picks the parent folder and
 * the new name, the second picks the context. addPages relies on the selection stored by init, so
 * init must run first. init also gathers the tree viewers of any open repository views.
 * performFinish creates the folder through FolderFactory and then refreshes each gathered viewer
 * so the new folder appears.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.repository.ContextElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.repository.MapsRepositoryView;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class FolderCreationWizard extends Wizard implements INewWizard {

    private static Logger logger = Logger.getLogger(FolderCreationWizard.class);
    private IStructuredSelection selection;
    private FolderCreationPage mainPage;
    private SelectCTXPage selectCTXPage;
    
    /**
     * Tree viewers of the repository views found on the active page when init ran; performFinish
     * refreshes each of them after a folder is created.
     */
    private List viewers;
    

    public FolderCreationWizard() {
        super();
    }

    public void addPages() {
        mainPage = new FolderCreationPage("Folder Creation", selection);       
        Object firstElement = selection.getFirstElement();
        String ctxName = null;
        String dsName = null;
        
       	// The context page starts at the context and data source of the selected folder, or of the
       	// parent folder when a map is selected; for any other selection both names stay null.
       	if (firstElement instanceof FolderElement){
       		ctxName = ((FolderElement)firstElement).getContextName();
       		dsName= ((FolderElement)firstElement).getDsName();
       	}else if (firstElement instanceof MapElement){
       		FolderElement folder = (FolderElement) ((MapElement)firstElement).getParent();
       		ctxName = folder.getContextName();
       		dsName = folder.getDsName();
       	}
       	// Given to the context page as its initial selection.
       	ContextElement cElement = new ContextElement (dsName, ctxName, null);  
       	selectCTXPage = new SelectCTXPage("Context Selection", new StructuredSelection(cElement));
        
        addPage(mainPage);
        addPage(selectCTXPage);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
        setWindowTitle("New Folder");
        // Collect the repository viewers of the active page so they can be refreshed on finish
        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        // Only the first workbench window is searched for repository views.
        IWorkbenchWindow window = windows[0];
        IWorkbenchPage page = window.getActivePage();
       
        // Without an active page no viewers are gathered and init returns at this point.
        if (page == null) {
            return;
        }
        viewers = new ArrayList(3);
        // Three view ids are looked up, and each one that is open and is a MapsRepositoryView adds
        // its viewer, so the list holds zero to three entries.
        Object view  = page.findView("com.obvino.editor.repository.RDFMapsRepositoryView");
        if (view instanceof MapsRepositoryView) {
            MapsRepositoryView mapsRepositoryView = (MapsRepositoryView) view;
            viewers.add(mapsRepositoryView.getViewer());

        }
        view  = page.findView("com.obvino.editor.repository.MapsRepositoryView");
        if (view instanceof MapsRepositoryView) {
            MapsRepositoryView mapsRepositoryView = (MapsRepositoryView) view;
            viewers.add(mapsRepositoryView.getViewer());
        }
        
        view = page.findView("com.obvino.editor.repository.FilesRepositoryView");
        if (view instanceof MapsRepositoryView) {
            MapsRepositoryView mapsRepositoryView = (MapsRepositoryView) view;            
            viewers.add(mapsRepositoryView.getViewer());   
        }   
       
    }
    
    public boolean performFinish() {
        logger.debug("Entering finish()");
        // The name comes straight from the page's name field, and the parent from the container
        // chosen on the same page, which must be a FolderElement.
        String name = mainPage.getResourceGroup().getResourceNameField().getText();
        FolderElement parentFolder = (FolderElement) mainPage.getResourceGroup().getCurrentContainer();
        
        // The context name comes from the container chosen on the second page, which must be a
        // ContextElement.
        String contextName = ((ContextElement) selectCTXPage.getResourceGroup().getCurrentContainer()).getContext().getName();
        try {
            Integer parentDbId = parentFolder.getDbId();
        	
            logger.debug("Creating new folder \"" + name + "\"" + ", " + "parentFolderId = " + parentDbId +
                    ", contextName = \"" + contextName + "\"");
                  // The folder is created in the parent's data source, under the parent's database
                  // id.
                  FolderFactory.createFolder(parentFolder.getDsName(), name, contextName, parentDbId);

        } catch (DAOException e) {
            // A failed creation is logged and reported; the wizard stays open.
            logger.error("DAOException thrown", e);
            MessageDialog.openError(getShell(), "New Folder", "The folder could not be created: " + e.getMessage());
            return false;
        }
        logger.debug("Refreshing tree viewer");        	        
        
		// Refresh viewers
        int size = viewers.size();
        // Each viewer is refreshed from its root input, and the parent folder is expanded one
        // level so its new child shows.
        for (int i = 0; i < size; i++) {
            TreeViewer viewer = (TreeViewer) viewers.get(i);
            viewer.refresh(viewer.getInput());
            viewer.expandToLevel(parentFolder,1);
        }
        
        logger.debug("Exiting finish()");
        return true;
        
    }

}
