package com.obvino.editor.wizards;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.repository.FolderElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Import wizard that stores each selected workspace file in the chosen folder of a data source,
 * one workspace operation per file.
 */
public class FileImportWizard extends Wizard implements IImportWizard, ISelectionChangedListener {

	private ImportFromFileWizardPage importPage;
	private IStructuredSelection selection;
	private FileImportPage mainPage;	
	
	public class FileImportPage extends MapCreationPage {

		
		public FileImportPage(String pageName, IStructuredSelection selection) {
			super(pageName, selection);			
		}

		/**
		 * An option to point to a custom file name (for importing).
		 */
		protected String getNewFileLabel() {
			return "New file name:";
		}	
		
	}	
	
	/**
	 * Performs final work for finish button - in this case executes the import operation for each selected file.
	 */
	public boolean performFinish() {
		// Every element of the selection is cast to IFile, so a selection holding anything else
		// fails with a ClassCastException.
		importSingle(selection.toArray());				
		return true;
	}
	
	private void importSingle(Object files[]) {
		IProgressMonitor monitor = new NullProgressMonitor();
		// The total work equals the number of files; with zero files no operation runs.
		monitor.beginTask("Import", files.length);
		for (int i = 0; i < files.length; i++) {
			IFile file = (IFile)files[i];
			WorkspaceModifyOperation op = createImportOperation(file);
			try {
				// A failing operation is printed, reported to the user and skipped, so the remaining files are still
				// processed and finish still returns true.
				op.run(monitor);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), "Import", "Could not import " + file.getName() + ": " + e.getTargetException().getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reports i units rather than one per file, so for 3 files the reported work is 0+1+2
			// = 3, not 3 files' worth.
			monitor.worked(i);
		}		
		monitor.done();
	}	
	
	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
	
	public void addPages() {
		importPage = new ImportFromFileWizardPage("Choose file", selection);
		importPage.addSelectionChangedListener(this);
		addPage(importPage);

		mainPage = new FileImportPage("Choose folder", selection);
		addPage(mainPage);		
		mainPage.setDescription("Select folder for imported file");	
	}	

	public void selectionChanged(SelectionChangedEvent event) {
		// Replaces the wizard's selection, so performFinish later imports whatever the file page
		// last selected.
		selection = (IStructuredSelection)event.getSelection();
		Object firstSelected = selection.getFirstElement();
		// Only a workspace file proposes a name; the full name is kept, extension included.
		if (firstSelected != null && firstSelected instanceof IFile) {
			
			String fileName = ((IFile)firstSelected).getName();			
			mainPage.setFileName(fileName);			
		}
	}
	
	/**
	 * Creates the operation that stores the file in the chosen folder, then opens and touches the
	 * first workspace project so the repository display picks up the import.
	 * A single file is stored under the name given on the folder page.
	 * @param file
	 * @return
	 */
	private WorkspaceModifyOperation createImportOperation(final IFile file) {	
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws CoreException {
				FolderElement folder = (FolderElement) mainPage.getCurrentSelection().getFirstElement();
				String name = selection.size() == 1 ? mainPage.getFileName() : file.getName();
				try {
					folder.getDao().importFile(folder.getDbId(), name, file.getContents(), null);
				} catch (DAOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.obvino.editor", 0, e.getMessage(), e));
				}

				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				
				// A workspace with no projects skips the open and touch; opening first is needed
				// because a closed project cannot be touched.
				if (projects.length > 0) {
					if (!projects[0].isOpen()) projects[0].open(monitor);				
					projects[0].touch(monitor);
				}
				
				monitor.done();					
			}			
		};
		return op;
	}

	
	
}
