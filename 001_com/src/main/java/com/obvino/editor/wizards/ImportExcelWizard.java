/*
 * Imports Excel files into a data-source folder as a background job. performFinish finds the
 * target folder and its data source from the folder page selection, reads the context from the
 * Excel page, and schedules an ImportJob whose progress is shown in a dialog. The job runs the
 * Excel import and reports the files that failed in one dialog. It then opens and touches the
 * first workspace project on the UI thread.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.layout.Excel2KK.JungExcelImport;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.exp.exceptions.ImportException;
import com.obvino.exp.internals.OverWriteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Wizard for importing EPE maps from Excel Files.
 *  
 * @see JungExcelImport
 */
public class ImportExcelWizard extends BaseImportWizard implements IImportWizard {

    private static final String DIALOG_SECTION = "ImportExcelWizard";

    /**
     * File extensions offered by the Excel file page; only xls is listed.
     */
    private static final List<String> extensions;

    static {
        extensions = new ArrayList();
        extensions.add("xls");
    }

    public ImportExcelWizard() {
        super(DIALOG_SECTION);
    }

    /**
     * Performs final work for finish button - in this case executes import operation.
     */
    public boolean performFinish() {
        File selectedFiles[] = importPage.getSelectedFiles();
        Integer folderID = null;
        MapModelElement dataSourceElement;
        MapModelElement element = (MapModelElement) mainPage.getCurrentSelection().getFirstElement();
        dataSourceElement = element;
        // Follows parent links up from the selected element until it reaches a DataSourceElement,
        // so the selection must lie under a data source.
        while (!(dataSourceElement instanceof DataSourceElement)) {
            dataSourceElement = (MapModelElement) dataSourceElement.getParent();
        }
        String dataSourceName = ((DataSourceElement) dataSourceElement).getDsName();
        // A selected folder is itself the target; any other selection, such as a map, targets its
        // parent, which must be a FolderElement.
        FolderElement folderElement =
                (element instanceof FolderElement) ? (FolderElement) element : (FolderElement) element.getParent();
        folderID = folderElement.getDbId();
        String contextName = ((WizardImportFromExcelPage1) importPage).getSelectedContext();
        ((WizardImportFromExcelPage1) importPage).getSelectedAlgorithm();
        Shell shellToUse = workbench.getActiveWorkbenchWindow().getShell();
        // The overwrite query and the job's final UI work both use the active window's shell.
        final Job job =
                new ImportJob(dataSourceName, folderID, selectedFiles, contextName, shellToUse,
                        new OverwriteQuery(shellToUse));
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        progressService.showInDialog(shellToUse, job);
        job.setPriority(Job.LONG);
        job.schedule();
        // schedule returns at once, so the wizard finishes while the import may still be running
        // in the background.
        return importPage.finish();
    }

    /*
     * (non-Javadoc) Method declared on IWizard.
      */
    public void addPages() {
        importPage = new WizardImportFromExcelPage1("Choose file", workbench, selection);
        importPage.setFileExtensions(extensions);
        super.addPages();
    }

    /**
     * Background job holding everything the import needs, captured when finish is pressed, so it
     * does not read the wizard pages while it runs.
     */
    class ImportJob extends Job {

        private Integer folderID;
        private String dataSourceName;
        private Shell shellToUse;
        private File[] selectedFiles;
        private String contextName;
        private OverWriteHandler handler;

        public ImportJob(String ds, Integer folderID, File[] selectedFiles, String contextName, Shell shellToUse,
                         OverwriteQuery query) {
            super("import");
            this.folderID = folderID;
            this.selectedFiles = selectedFiles;
            this.dataSourceName = ds;
            this.shellToUse = shellToUse;
            this.contextName = contextName;
            // The overwrite handler is built here, on the thread that creates the job, from the
            // query and the data source's DAO.
            this.handler = new OverWriteHandler(query, DBUtil.getDao(this.dataSourceName));
        }

        /**
         * Builds one line per failed file, for example a.xls with message bad row gives "a.xls :
         * bad row", and shows one dialog only when at least one file failed.
         */
        private void showExceptions(HashMap<String, ImportException> exceptions) {
            String exceptionMsg = "";
            Iterator iter = exceptions.keySet().iterator();
            while (iter.hasNext()) {
                String fileName = (String) iter.next();
                String exceptionLine = fileName + " : " + exceptions.get(fileName).getMessage() + "\n";
                exceptionMsg = exceptionMsg + exceptionLine;
            }
            if (exceptionMsg != "") {
                showError("File import status", exceptionMsg);
            }
        }

        public IStatus run(IProgressMonitor monitor) {
            JungExcelImport excelImport = null;
            // If the context cannot be loaded, no import object is built: the monitor is
            // cancelled, CANCEL_STATUS is returned, and the project touch is skipped.
            try {
                excelImport =
                        new JungExcelImport(dataSourceName, folderID, selectedFiles, contextName, handler);
            } catch (DAOException daoE) {
                showError("Database error",
                        "Error getting context from DB - does the requested context exist in this datasource?" +
                                daoE.getMessage());
                monitor.setCanceled(true);
                return Status.CANCEL_STATUS;
            }
            // Failures for single files are collected by the import rather than thrown, so the job
            // still returns OK_STATUS after reporting them.
            excelImport.importMetabolicExcelMaps(monitor);
            showExceptions(excelImport.getExceptions());
            // The project open and touch run on the UI thread through syncExec, which blocks the
            // job until they finish; a CoreException there is only printed.
            shellToUse.getDisplay().syncExec(new Runnable() {
                public void run() {

                    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

                    try {
                        if (projects.length > 0) {
                            if (!projects[0].isOpen()) projects[0].open(monitor);
                            projects[0].touch(monitor);
                        }
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                }
            });
         
            monitor.done();
            return Status.OK_STATUS;

        }

    }

}
