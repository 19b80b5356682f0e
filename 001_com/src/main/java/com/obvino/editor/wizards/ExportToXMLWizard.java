/*
 * Exports a repository map or folder to a file in a background job that calls ExportUtil, and
 * provides the save-page helpers that ExportToRTFWizard reuses. performFinish climbs from the
 * page's selected element to its DataSourceElement for the data source name, appends the extension
 * to the file name when missing, and schedules an anonymous Job shown in a progress dialog without
 * waiting for it. The job exports a folder by database id or one map by parent folder id and name,
 * then on the UI thread deletes the file after a cancel and refreshes the workspace.
 * selectionChanged suggests a file name ending in getExtension() and, through reflection, lets the
 * save page overwrite existing files.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorPlugin;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.repository.ProjectElement;
import com.obvino.exp.ExportUtil;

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

public class ExportToXMLWizard extends Wizard implements IExportWizard,
    ISelectionChangedListener {

  /**
   * Section name for this wizard's dialog settings inside the plugin's settings.
   */
  private final static String DIALOG_SECTION = "ExportToXMLWizard";

  /**
   * Set only by this class's addPages; ExportToRTFWizard overrides addPages and performFinish, so
   * there it stays null.
   */
  private WizardFileSystemResourceExportPage1 mainPage;

  /**
   * Created by subclasses such as ExportToRTFWizard; selectionChanged and customizeResourceGroup
   * need it to exist.
   */
  protected WizardNewFileCreationPage savePage;

  protected IStructuredSelection selection;

  protected ResourceAndContainerGroup saveGroup; // resource group of the save
  // page, accessed by reflection

  private IWorkbench workbench; // the workbench from the callback on init()

  /**
   * Reuses or creates the DIALOG_SECTION section in the plugin's settings and hands it to the
   * wizard.
   */
  public ExportToXMLWizard() {
    AbstractUIPlugin plugin = EditorPlugin.getDefault();
    IDialogSettings pluginSettings = plugin.getDialogSettings();
    IDialogSettings section = pluginSettings
        .getSection(DIALOG_SECTION);
    if (section == null)
      section = pluginSettings.addNewSection(DIALOG_SECTION);
    setDialogSettings(section);
  }

  @Override
  public boolean performFinish() {

    MapModelElement selection = mainPage.getSelection();

    MapModelElement loop = selection;
    String dsNameStr = null;
    // Zero iterations when the selection is itself a data source; otherwise it must lie somewhere
    // under one.
    while (!(loop instanceof DataSourceElement)) {
      loop = (MapModelElement) loop.getParent();
    }
    dsNameStr = ((DataSourceElement) loop).getDsName();

    String filename = mainPage.getFileName();
    // Example: liver becomes liver.pwz and liver.pwz is kept, but the check is case-sensitive, so
    // liver.PWZ becomes liver.PWZ.pwz.
    if (!filename.endsWith(getExtension())) {
      filename = filename + getExtension();
    }
    final IPath path = mainPage.getContainerFullPath().append(filename);
    final String dataSourceName = dsNameStr;
    final MapModelElement firstSelected = selection;
    // Taken on the UI thread; the job uses its Display to run the cleanup back on that thread.
    final Shell shellToUse = workbench.getActiveWorkbenchWindow().getShell();

    // The job captures final locals, so run works with the values fixed when Finish was pressed.
    Job job = new Job("Export") {

      public IStatus run(final IProgressMonitor monitor) {
        try {
          final IStatus rc;

          if (!(firstSelected instanceof MapModelElement)) {
            throw new IllegalArgumentException("Wrong class "
                + firstSelected.getClass());
          }

          // A folder is exported whole by database id; a map is found by its parent folder's
          // database id and its name, so that parent must be a FolderElement.
          if (firstSelected instanceof FolderElement) {
            Integer id = ((FolderElement) firstSelected).getDbId();
            ExportUtil exp = new ExportUtil();
            rc = exp.exportFolder(dataSourceName, id, path.toOSString(),
                monitor);
          } else {
            FolderElement folder = (FolderElement) ((MapElement) firstSelected)
                .getParent();
            String mapName = ((MapElement) firstSelected).getName();
            rc = new ExportUtil().exportMap(dataSourceName,
                folder.getDbId(), mapName, path.toOSString(), monitor);
          }

          final IWorkspace workspace = ResourcesPlugin.getWorkspace();
          // syncExec blocks until the runnable finishes on the UI thread, so the file is removed
          // and the workspace refreshed before the status is returned.
          shellToUse.getDisplay().syncExec(new Runnable() {
            public void run() {
              try {
                // Only the shared CANCEL_STATUS triggers deletion of the target file; any other
                // status keeps it.
                if (Status.CANCEL_STATUS.equals(rc)) {
                  // delete the empty file
                  File f = new File(path.toOSString());
                  f.delete();
                }
                workspace.getRoot().refreshLocal(IResource.DEPTH_INFINITE,
                    new NullProgressMonitor());
              } catch (CoreException e) {
                e.printStackTrace();
              }
              monitor.done();
            }

          });
          // Non-OK statuses, cancel included, become the job's result; null and OK fall through to
          // OK_STATUS.
          if (rc != null && !rc.isOK()) {
            return rc;
          }
        } catch (FileNotFoundException e) {
          // Each checked exporter failure becomes an ERROR status with code 1, an empty message
          // and the exception attached.
          e.printStackTrace();
          return new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1,
              "", e);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          return new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1,
              "", e);

        } catch (IOException e) {
          e.printStackTrace();
          return new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1,
              "", e);

        } catch (DAOException e) {
          e.printStackTrace();
          return new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1,
              "", e);

        }
        return Status.OK_STATUS;
      }

    };

    IProgressService service = PlatformUI.getWorkbench()
        .getProgressService();
    // Progress shows in a dialog over shellToUse, then the job is scheduled at LONG priority; the
    // returned finish result says nothing about the export outcome.
    service.showInDialog(shellToUse, job);
    job.setPriority(Job.LONG);
    job.schedule();

    return mainPage.finish();
  }

  /*
   * (non-Javadoc) Method declared on IWizard.
   */
  public void addPages() {

    // main page
    mainPage = new WizardFileSystemResourceExportPage1(
        new StructuredSelection(new ProjectElement("project", new Integer(0),
            null)));
    // Only the file-system page is added, rooted at a ProjectElement named project with id 0 and
    // no parent.
    addPage(mainPage);
  }

  /**
   * Initializes this wizard with the workbench and the current selection.
   * <p>
   * Subclasses may extend.
   * </p>
   * 
   * @param workbench
   *          the current workbench
   * @param currentSelection
   *          the current object selection
   */
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    // Stored for the listener and subclass pages; the workbench later supplies the active window's
    // shell at finish.
    this.selection = currentSelection;
    this.workbench = workbench;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    // suggest a file name for the selected map or folder

    customizeResourceGroup();
    // The group is unlocked before the name is set, so a suggested name matching an existing file
    // is accepted by the page.
    this.selection = (IStructuredSelection) event.getSelection();

    Object source = selection.getFirstElement();
    if (source != null) {
      // Only maps and folders get a suggestion, e.g. map liver gives liver.pwz here; other
      // elements leave the name untouched.
      if (source instanceof MapElement || source instanceof FolderElement) {
        MapModelElement elem = (MapModelElement) source;
        savePage.setFileName(elem.getName() + getExtension());

      }
    }
  }

  /**
   * Using reflection, access the save page's private resourceGroup field so
   * that existing resources may be overwritten.
   */
  private void customizeResourceGroup() {
    // After a successful lookup later calls return here; a failed one leaves saveGroup null, so
    // each selection change retries and prints the error again.
    if (saveGroup != null) {
      return;
    }
    Field f;
    try {
      Class clas = savePage.getClass();
      // getDeclaredField looks only at the runtime class itself, not at its superclasses.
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
    // Includes the leading dot, which performFinish and selectionChanged append as is.
    return ".pwz";
  }

}
