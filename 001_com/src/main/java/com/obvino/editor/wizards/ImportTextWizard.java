/*
 * Builds maps from reaction text files and saves them to a data source. performFinish finds the
 * target from the tree selection: it climbs parents to the enclosing DataSourceElement to get the
 * data source name, and takes the selected folder, or the selected item's parent, for the folder
 * id. The import page supplies the context name, the layout algorithm and the parser. These values
 * go into an ImportJob that runs in the background under a progress dialog. For each file, the job
 * parses reactions, creates map objects and links, lays them out, asks before replacing a map with
 * the same name, and saves the map; it then touches the first workspace project.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.layout.BasicObjectCreationLayout;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.layout.LayoutAlgorithm;
import com.obvino.editor.objectCreators.IObjectCreator;
import com.obvino.editor.objectCreators.IObjectCreatorFactory;
import com.obvino.editor.parsers.IReactionFileParser;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.exp.internals.OverWriteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.progress.IProgressService;

/**
 * This wizard build map from Text file in CSV format
 * 
 */
public class ImportTextWizard extends BaseImportWizard implements IImportWizard {
	private static final String DIALOG_SECTION = "ImportTextWizard";
	/**
	 * Extensions offered by the text import page, which addPages applies.
	 */
	private static final List<String> extensions = new ArrayList<String>();
	static {
		extensions.add("txt");
		extensions.add("rtf");
	}

	public ImportTextWizard() {
		super(DIALOG_SECTION);
	}

	public boolean performFinish() {
		File[] files = importPage.getSelectedFiles();
		Integer folderID = null;
		FolderElement folderElement;
		MapModelElement element = ((MapModelElement) mainPage
				.getCurrentSelection().getFirstElement());
		MapModelElement dataSourceElement = element;
		// The loop climbs until it reaches a DataSourceElement and has no other exit, so the
		// selection has to lie under a data source.
		while (!(dataSourceElement instanceof DataSourceElement)) {
			dataSourceElement = (MapModelElement) dataSourceElement.getParent();
		}
		String dataSourceName = ((DataSourceElement) dataSourceElement)
				.getDsName();
		// A selected folder is used as the target itself; for any other element, its parent is
		// cast to a folder, and that folder's database id becomes folderID.
		if (element instanceof FolderElement) {
			folderElement = (FolderElement) element;
		} else {
			folderElement = (FolderElement) element.getParent();
		}
		folderID = folderElement.getDbId();
		String contextName = ((WizardImportFromTextPage1) importPage)
				.getSelectedContext();
		LayoutAlgorithm lAlg = ((WizardImportFromTextPage1) importPage)
				.getSelectedAlgorithm();
		IReactionFileParser parser = ((WizardImportFromTextPage1) importPage)
				.getSelectedParser();
		// The active window's shell is used for the progress dialog and is also handed to the job
		// and to the overwrite query.
		org.eclipse.swt.widgets.Shell shellToUse = this.workbench
				.getActiveWorkbenchWindow().getShell();
		Job job = new ImportJob(dataSourceName, folderID, files, shellToUse,
				contextName, parser, lAlg, new OverwriteQuery(
						shellToUse));
		IProgressService progressService = PlatformUI.getWorkbench()
				.getProgressService();
		// The job is shown in a dialog and then scheduled; performFinish returns
		// importPage.finish() right away without waiting for the import to end.
		progressService.showInDialog(shellToUse, job);
		job.setPriority(Job.LONG);
		job.schedule();
		return importPage.finish();
	}

	/**
	 * A background job that holds copies of everything performFinish collected, so it needs no
	 * access to the wizard pages while it runs.
	 */
	class ImportJob extends Job {
		private Integer folderID;
		private String dataSourceName;
		private org.eclipse.swt.widgets.Shell shellToUse;
		private File[] selectedFiles;
		private String contextName;
		private IReactionFileParser parser;
		private LayoutAlgorithm algorithm;
		/**
		 * Decides what happens when a map with the same name already exists; it is built from the
		 * overwrite query and the DAO of the target data source.
		 */
		private OverWriteHandler handler;
		
		public ImportJob(String dataSourceName, Integer folderID,
				File[] selectedFiles, org.eclipse.swt.widgets.Shell shellToUse,
				String contextName, IReactionFileParser parser,
				LayoutAlgorithm algorithm, IOverwriteQuery importPage) {
			super("Import from text file");
			this.folderID = folderID;
			this.dataSourceName = dataSourceName;
			this.shellToUse = shellToUse;
			this.selectedFiles = selectedFiles;
			this.contextName = contextName;
			this.parser = parser;
			this.algorithm = algorithm;
			this.handler = new OverWriteHandler(importPage, DBUtil
					.getDao(dataSourceName));

		}

		/**
		 * Files are handled in order, one map per file. The first parse or save failure shows an
		 * error and returns CANCEL_STATUS, so later files are skipped, while maps already saved
		 * for earlier files stay saved.
		 */
		public IStatus run(IProgressMonitor monitor) {
			for (int i = 0; i < selectedFiles.length; i++) {
				File file = selectedFiles[i].getAbsoluteFile();
				List<IReactionData> allReactionData = null;
				try {
					allReactionData = parser.parseFile(file);
				} catch (Exception e) {
					showError("Parse error", new String(
							"Error parsing reactions. " + e.getMessage()));
					return Status.CANCEL_STATUS;
				}

				try {
					createAndSaveMap(allReactionData, monitor);
				} catch (DAOException e) {
					showError("DAO error", new String(
							"Error saving reactions to DataSource. "
									+ e.getMessage()));
					return Status.CANCEL_STATUS;
				} catch (Exception e) {
					showError("Unknown  error", new String("Error creating map. "
							+ e.getMessage()));
					return Status.CANCEL_STATUS;
				}
			}

			// This block runs on the UI thread, and syncExec blocks until it finishes. It opens
			// the first workspace project if that project is closed and then touches it. A
			// CoreException here is only printed, and the job still returns OK_STATUS.
			shellToUse.getDisplay().syncExec(new Runnable() {
				public void run() {
					IProject[] projects = ResourcesPlugin.getWorkspace()
							.getRoot().getProjects();
					try {
						if (projects.length > 0) {
							if (!projects[0].isOpen()) {
								projects[0].open(monitor);
							}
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

		/**
		 * Builds one map from the parsed reactions and saves it, unless the overwrite handler
		 * declines to replace an existing map.
		 */
		private void createAndSaveMap(List<IReactionData> allReactionData,
				IProgressMonitor monitor) throws DAOException {
			ILayoutManager layoutManager;
			try {
				// The layout class named by the chosen algorithm is created by reflection; any
				// failure, such as a missing class or a wrong type, falls back to
				// BasicObjectCreationLayout.
				layoutManager = (ILayoutManager) Class.forName(
						algorithm.getClazz()).newInstance();
			} catch (Exception e) {
				layoutManager = new BasicObjectCreationLayout();
			}
			// The new map is named after the first reaction's post-reaction info, so an empty
			// reaction list throws here, and run reports this as an unknown error.
			MapEntity newMapEntity = MapFactory2.createMapObject(
					dataSourceName, allReactionData.get(0)
							.getPostReactionInfo().toString(), folderID,
					contextName);
			MapItem rootItem = (MapItem) newMapEntity.getRootItem();
			Context rootContext = null;
			// If the context lookup throws, an error is shown, and creation continues with
			// rootContext still null.
			try {
				rootContext = ContextFactory.getContext(dataSourceName,
						contextName);
			} catch (Exception e) {
				showError(
								"Context error",
								"Unable to find the requested context in this datasource. Please check that the datasource that you want to import contains the required context.");
			}
			IObjectCreator creator = IObjectCreatorFactory.getObjectCreator(
					rootContext, rootItem, false);
			try {
				// A parser that throws UnsupportedOperationException leaves the creator without a
				// property handler; a message is shown and creation continues.
				creator.setPropertyHandler(parser
						.getPropertyHandler(rootContext));
			} catch (UnsupportedOperationException e) {
				showError("Unsupported context", "No property handler has been provided with this parser, so properties will be populated.");
			}
			// Objects are created before links, and createLinks receives the layout manager; a
			// manager that is not independent then positions the whole map item in one pass
			// afterwards.
			creator.createObjects(allReactionData);
			creator.createLinks(rootItem, layoutManager);
			if (!layoutManager.isIndependent())
				layoutManager.calculatePosition(rootItem.getMapItem());

			DAO dao = DBUtil.getDao(dataSourceName);
			// The map's folder is checked for a map with the same name; if one exists and
			// handleOverWrite returns false, the method returns without saving.
			Map existedMaps = dao.getFolderMaps(newMapEntity.getFolder());
			if (existedMaps.containsKey(newMapEntity.getName())) {
				if (!handler.handleOverWrite(monitor, newMapEntity)) {
					return;
				}
			}

			dao.saveMap(newMapEntity);
		}

	}

	/**
	 * The text-specific page is assigned to importPage before super.addPages(); performFinish
	 * later casts importPage to WizardImportFromTextPage1.
	 */
	public void addPages() {
		importPage = new WizardImportFromTextPage1("Choose file", workbench,
				selection);
		importPage.setFileExtensions(extensions);
		super.addPages();
	}
}
