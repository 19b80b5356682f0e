/*
 * Exports a repository map or folder to a file by running ExportJob in the background.
 * performFinish climbs from the export page's selected element to its DataSourceElement for the
 * data source name, builds the target path from the page's folder and file name, then schedules
 * the job with a progress dialog and returns without waiting for it. The job calls SBMLExportUtil
 * for a whole folder (by database id) or a single map (by parent folder id and map name), then, on
 * the UI thread, deletes the file after a cancel and refreshes the workspace. selectionChanged and
 * customizeResourceGroup act on the separate save page, suggesting a file name and, through
 * reflection, letting it overwrite existing files.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorPlugin;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.repository.ProjectElement;
import com.obvino.exp.SBMLExportUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;

public class ExportToEMPSBMLWizard extends Wizard implements IExportWizard,
		ISelectionChangedListener {

	/**
	 * Name of the section this wizard keeps inside the plugin's dialog settings, shared by every
	 * instance of the wizard.
	 */
	private final static String DIALOG_SECTION = "ExportToEMPSBMLWizard";

	private WizardFileSystemResourceExportPage1 mainPage;
	

	protected WizardNewFileCreationPage savePage;

	protected IStructuredSelection selection;

	protected ResourceAndContainerGroup saveGroup; // resource group of the save page,
	// accessed by reflection

	private IWorkbench workbench; // the workbench from the callback on init()

	/**
	 * Reuses the plugin's DIALOG_SECTION section, creating it on first use, so settings stored by
	 * the pages live in one named section that outlasts this wizard instance.
	 */
	public ExportToEMPSBMLWizard() {
		AbstractUIPlugin plugin = EditorPlugin.getDefault();
		IDialogSettings pluginSettings = plugin.getDialogSettings();
		IDialogSettings section = pluginSettings
				.getSection(DIALOG_SECTION);
		if (section == null)
			section = pluginSettings.addNewSection(DIALOG_SECTION);
		setDialogSettings(section);
	}

	public boolean performFinish() {

		// The page's selected element is the export source; the code below assumes it is a map or
		// folder lying under a data source.
		MapModelElement selection = mainPage.getSelection();

		MapModelElement loop = selection;
		String dsNameStr = null;
		// Walks up parents until a DataSourceElement is reached; if the selection is itself one,
		// the loop runs zero times, otherwise the element must have a data source among its
		// ancestors.
		while (!(loop instanceof DataSourceElement)) {
			loop = (MapModelElement) loop.getParent();
		}
		dsNameStr = ((DataSourceElement) loop).getDsName();

		String filename = mainPage.getFileName();
		// Workspace path of the target, e.g. folder /proj/out plus file name liver gives
		// /proj/out/liver; for a single map the job may still add an extension.
		final IPath path = mainPage.getContainerFullPath().append(filename);
		final String dataSourceName = dsNameStr;
		final MapModelElement firstSelected = selection;
		// The shell is taken here on the UI thread; the job later uses its Display to get back
		// onto that thread.
		final Shell shellToUse = workbench.getActiveWorkbenchWindow().getShell();

		Job job = new ExportJob("Export", path, firstSelected, dataSourceName, shellToUse);
        IProgressService service = PlatformUI.getWorkbench().getProgressService();  
        // Progress is shown in a dialog over shellToUse and the job runs at LONG priority;
        // performFinish does not wait for it.
        service.showInDialog(shellToUse, job);
        job.setPriority(Job.LONG);
        job.schedule();
		
		// The wizard's finish result comes from the page alone; export failures only appear as the
		// status the job returns.
		return mainPage.finish();
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public void addPages() {

		// main page
		mainPage = new WizardFileSystemResourceExportPage1(
				new StructuredSelection(new ProjectElement("project",
						new Integer(0), null)));
		// The page above is rooted at a ProjectElement named project with id 0 and a null parent;
		// no save page is added here.
		addPage(mainPage);
	}

	/**
	 * Initializes this wizard with the workbench and the current selection.
	 * <p>
	 * Subclasses may extend.
	 * </p>
	 * 
	 * @param workbench
	 *            the current workbench
	 * @param currentSelection
	 *            the current object selection
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Kept for the selection listener; the workbench later supplies the active window's shell
		// in performFinish.
		this.selection = currentSelection;
		this.workbench = workbench;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// suggest a file name for the selected map or folder

		customizeResourceGroup();
		// The resource group is unlocked before the name is set, so a suggestion naming an
		// existing file is not rejected by the page.
		this.selection = (IStructuredSelection) event.getSelection();

		Object source = selection.getFirstElement();
		if (source != null) {
			// Only maps and folders get a suggested name; any other element leaves the file name
			// as it was.
			if (source instanceof MapElement || source instanceof FolderElement) {
				MapModelElement elem = (MapModelElement) source;
				savePage.setFileName(elem.getName()
						+ getExtension());

			}
		}
	}

	/**
	 * Using reflection, access the save page's private resourceGroup field so
	 * that existing resources may be overwritten.
	 */
	private void customizeResourceGroup() {
		// The reflection runs once: after a successful lookup saveGroup is set and later calls
		// return here, while a failed lookup leaves it null so the next selection change retries.
		if (saveGroup != null) {
			return;
		}
		Field f;
		try {
			Class clas = savePage.getClass();
			// getDeclaredField searches only the runtime class of savePage, not its superclasses.
			f = clas.getDeclaredField("resourceGroup");
			f.setAccessible(true);
			saveGroup = (ResourceAndContainerGroup) f.get(savePage);
			saveGroup.setAllowExistingResources(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	protected String getExtension() {
		return "xml";
	}

	/**
	 * Carries the target path, selected element, data source name and shell captured on the UI
	 * thread, so run reads no wizard page.
	 */
	class ExportJob extends Job {

		/**
		 * Not final: run may append an extension, and the UI-thread runnable reads this field
		 * afterwards, so the deleted and refreshed file is the extended one.
		 */
		private IPath path;
		private MapModelElement firstSelected;
		private String dataSourceName;
		private Shell shellToUse;
		
		public ExportJob(String name, IPath path,
				MapModelElement firstSelected, String dataSourceName, Shell shellToUse) {
			super(name);
			this.path = path;
			this.firstSelected = firstSelected;
			this.dataSourceName = dataSourceName;
			this.shellToUse = shellToUse;
		}

		public IStatus run(final IProgressMonitor monitor) {
			try {
				final IStatus rc;
				
				if (!(firstSelected instanceof MapModelElement)) {
					throw new IllegalArgumentException("Wrong class "
							+ firstSelected.getClass());
				}

				// A folder is exported as a whole by its database id, and its path is used as
				// given with no extension added.
				if (firstSelected instanceof FolderElement) {
					Integer id = ((FolderElement) firstSelected).getDbId();
					rc = new SBMLExportUtil().exportEMPSBMLFolder(dataSourceName, id,
							path.toOSString(), monitor);
				} else {
					
					// Example: /proj/out/liver becomes /proj/out/liver.xml, since addFileExtension
					// inserts the dot; /proj/out/liver.sbml keeps its own extension.
					if (path.getFileExtension() ==null) {
						path = path.addFileExtension(getExtension());
					}
					
					// A map's parent must be a FolderElement; the exporter locates the map by that
					// folder's database id and the map name.
					FolderElement folder = (FolderElement) ((MapElement) firstSelected)
							.getParent();
					String mapName = ((MapElement) firstSelected).getName();
					rc = new SBMLExportUtil().exportEMPSBMLMap(
							dataSourceName, folder.getDbId(), mapName, path
									.toOSString(), monitor);
				}

				final IWorkspace workspace = ResourcesPlugin.getWorkspace();
				// syncExec blocks this worker thread until the runnable has finished on the UI
				// thread, so deletion and refresh complete before run returns.
				shellToUse.getDisplay().syncExec(new Runnable() {
					public void run() {
						try {
							// When the exporter returns the shared CANCEL_STATUS, the file at the
							// target path is deleted; any other status keeps it.
							if (Status.CANCEL_STATUS.equals(rc)) {
								// delete the empty file
								File f = new File(path.toOSString());
								f.delete();
							}
							// The whole workspace is refreshed so the written or deleted file
							// shows up; a refresh failure is only printed.
							workspace.getRoot().refreshLocal(
									IResource.DEPTH_INFINITE,
									new NullProgressMonitor());
						} catch (CoreException e) {
							e.printStackTrace();
						}
						monitor.done();
					}

				});
				// A non-OK status from the exporter, cancel included, becomes the job's result; a
				// null or OK status falls through to OK_STATUS.
				if (rc != null && !rc.isOK()) {
					return rc;
				}
			} catch (FileNotFoundException e) {
				// Each checked exporter failure becomes an ERROR status with code 1, an empty
				// message and the exception attached; an IllegalArgumentException from the class
				// check is not caught here.
				e.printStackTrace();
				return new Status(IStatus.ERROR,
						"org.eclipse.core.runtime",
						1,
						"", e);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR,
						"org.eclipse.core.runtime",
						1,
						"", e);
			
			} catch (IOException e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR,
						"org.eclipse.core.runtime",
						1,
						"", e);
			
			} catch (DAOException e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR,
						"org.eclipse.core.runtime",
						1,
						"", e);
			
			}
			return Status.OK_STATUS;
		}
	}

}
