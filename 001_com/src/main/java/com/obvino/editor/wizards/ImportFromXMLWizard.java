/*
 * Imports XML map files into a data-source folder, scheduling one background job per selected
 * file. During init, every editor with unsaved changes is saved after an information dialog, so
 * the import starts from saved maps. Each job finds the target folder from the folder page when it
 * runs and imports through ImportUtil with an overwrite query. It shows an error dialog on
 * failure, then touches the first workspace project on the UI thread. selectionChanged copies a
 * selected workspace file's name, without its extension, into the folder page.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.exp.ImportUtil;
import com.obvino.exp.versionhandler.VersionIncompatibilityException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorManager;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.progress.IProgressService;

/**
 * Wizard for importing EPE maps from XML Files.
 *
 */
public class ImportFromXMLWizard extends BaseImportWizard implements IImportWizard, ISelectionChangedListener {

	private static final String DIALOG_SECTION = "ImportToXMLWizard";
	
	public ImportFromXMLWizard() {
	    super(DIALOG_SECTION);		
	}
		
	/**
	 * Each file's job runs in the background, so finish returns before the imports complete.
	 */
	public boolean performFinish() {
		File selectedFiles[] = importPage.getSelectedFiles();		
		importAllFiles(selectedFiles);		
		return importPage.finish();
	}
	
	/**
	 * Informs the user about maps with unsaved changes and saves them
	 * before importing.
	 */
	private void checkandSaveOpenMaps() {
		// Parts to save, gathered across every page of the active window.
		ArrayList dirtyParts = new ArrayList();
		// Editor inputs already collected, so each input is saved only once
		ArrayList dirtyEditorsInput = new ArrayList();
		
		IWorkbenchWindow		window		= workbench.getActiveWorkbenchWindow();
		IWorkbenchPage[]		pages		= window.getPages();
		for (int j = 0; j < pages.length; j++) {
			WorkbenchPage page = (WorkbenchPage) pages[j];
			ISaveablePart[] parts = page.getDirtyParts();
			for (int k = 0; k < parts.length; k++) {
				ISaveablePart part = parts[k];
				// Only parts that need saving on close are taken; editors that share one input are
				// added once, while other saveable parts are added each time they appear.
				if (part.isSaveOnCloseNeeded()) {		
					if (part instanceof IEditorPart) {
						IEditorPart editor = (IEditorPart) part;	
						if (!dirtyEditorsInput.contains(editor.getEditorInput())) {
							dirtyParts.add(editor);		
							dirtyEditorsInput.add(editor.getEditorInput());							
						}
					} else {
						dirtyParts.add(part);		
					}
				}			
			}					
		}
		
		// The user is informed, not asked; all gathered parts are saved once the dialog closes.
		if (dirtyParts.size() > 0) {
			MessageDialog.openInformation(
				workbench.getActiveWorkbenchWindow().getShell(),
				"Unsaved maps",
				"You have maps with unsaved changes. Maps will  be saved now  before importing  to preserve database integrity.");
			
			EditorManager.saveAll(dirtyParts, false, false, false, window);
		}
	}
	
	public void importAllFiles(File[] files){
		for (int i = 0 ;i< files.length;i++){
			// True for each file except the last; with three files the values are true, true,
			// false.
			boolean multipleFlag = (i != files.length-1);
			importSingle(files[i],multipleFlag);
		}
	}

	/**
	 * Schedules a background job importing the given file
	 * into the selected folder.
	 * @param selected
	 * @param multipleFlag
	 * @return
	 */
	private boolean importSingle(final File selected, boolean multipleFlag) {
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		final Shell shellToUse = workbench.getActiveWorkbenchWindow().getShell();
		// The job body reads the folder page selection when the job runs, not when it is
		// scheduled.
		Job job = new Job("Import") {

	            public IStatus run(IProgressMonitor monitor){
	                Integer folderID = null;
	                MapModelElement dataSourceElement;
	                MapModelElement element = (MapModelElement) mainPage.getCurrentSelection().getFirstElement();
	                dataSourceElement = element;
	                // Follows parent links up from the selected element until it reaches a
	                // DataSourceElement, so the selection must lie under a data source.
	                while (!(dataSourceElement instanceof DataSourceElement)) {
	                    dataSourceElement = (MapModelElement) dataSourceElement.getParent();
	                }
	                String dataSourceName = ((DataSourceElement) dataSourceElement).getDsName();
	                
	                // A selected folder is itself the target; any other selection, such as a map,
	                // targets its parent, which must be a FolderElement.
	                FolderElement folderElement =
	                        (element instanceof FolderElement) ? (FolderElement) element : (FolderElement) element.getParent();
	                folderID = folderElement.getDbId();	                  	                    
	                try {
                        // Each kind of failure gets its own error dialog; after any of them the
                        // job still touches the project and returns OK_STATUS.
                        new ImportUtil().importObject(dataSourceName, folderID, selected, monitor, new OverwriteQuery(shellToUse));
                    } catch (IOException e) {
                        showError("File IO error", "Error reading selected file - " + e.getMessage());
                    } catch (DAOException e) {
                        showError("DAtabase error", "Error importing file - " + e.getMessage());
                    } catch (VersionIncompatibilityException e) {
                        showError("Compatibility error", "Imported version incomaptible with this version of EPE " + e.getMessage());
                    }
	                // The project open and touch run on the UI thread, and the job waits for them;
	                // a CoreException there is only printed.
	                shellToUse.getDisplay().syncExec(new Runnable() {
	                    public void run() {
	    
                            IProject[] projectList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
                            
                            try {
                                if (projectList.length > 0) {
                                    if (projectList[0].isOpen() == false) {
                                        projectList[0].open(monitor);
                                    }
                                    // This is just a touch to make Eclipse reads map
                                    projectList[0].touch(monitor);                                    
                                }
                            } catch (CoreException e) {
                                e.printStackTrace();
                            }
                            
	                    }
	                });

	                monitor.done();               
	                return Status.OK_STATUS;
	            }
	        };
		progressService.showInDialog(shellToUse, job);
		job.setPriority(Job.LONG);
	    job.schedule(); 		
		return true;
	}

	/**
	 * Saving happens during init, before any import job can be scheduled.
	 */
	public void init(IWorkbench workbench,
			IStructuredSelection selection) {
		super.init(workbench,selection);
		checkandSaveOpenMaps();
	}
	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public void addPages() {
		importPage = new WizardFileSystemResourceImportPage1("Choose file",workbench , selection);		
		super.addPages();		
	}

	public void selectionChanged(SelectionChangedEvent event) {		
		selection = (IStructuredSelection)event.getSelection();
		Object firstSelected = selection.getFirstElement();
		if (firstSelected != null && firstSelected instanceof IFile) {
			String fileName = ((IFile)firstSelected).getName();
			
			// Strip the extension
			int idx = fileName.lastIndexOf(".");
			// Only the last dot counts: report.v2.xml becomes report.v2, a name with no dot stays
			// whole, and .project becomes empty.
			if (idx >= 0) fileName = fileName.substring(0, idx);
			mainPage.setFileName(fileName);			
		}
	}
	
	
	
}
