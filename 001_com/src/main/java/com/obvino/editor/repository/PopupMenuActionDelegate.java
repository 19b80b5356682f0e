/*
 * Handles the repository popup-menu actions for maps, folders, files and data sources. run reads
 * the structured selection from the active part and hands its elements to a MapOperation, which
 * dispatches on the action id to open, delete, rename, move, attach, open-file, reset-database,
 * modify-datasource or editor-opening handlers. setActivePart must be called before run, because
 * every handler reaches the workbench through the stored part, and renameElement reuses the
 * selection stored by run. Map and folder deletes run as IRunnableWithProgress deleters under the
 * workbench progress service. Several handlers end by refreshing the maps and files repository
 * views through their tree viewers, and selectionChanged only enables the save-attachments action.
 */
package com.obvino.editor.repository;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.EditorRuntimeException;
import com.obvino.editor.MapEditor;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.model.ContextEditorInput;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.repository.dialogs.MoveSelectionDialog;
import com.obvino.editor.wizards.DataSourceModifyWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Keeps the target part from setActivePart and the selection read in run as instance state, so the
 * private handlers can reach the shell, page and views without being passed them.
 */
public class PopupMenuActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	/**
	 * logger traces the delete flow at debug level, while log below records the errors caught in
	 * run and performMapOpen.
	 */
	private static Logger logger = Logger.getLogger(PopupMenuActionDelegate.class);
	
	private static final Category log = Category.getInstance(PopupMenuActionDelegate.class.getName());
	
    /**
     * Each command constant is compared with IAction.getId() in MapOperation.run, so its value has
     * to equal the id of the action that should trigger that branch.
     */
    public static final String OPEN_COMMAND = "com.obvino.editor.repository.OpenMap";

    public static final String DELETE_COMMAND = "com.obvino.editor.repository.Delete";

    public static final String RENAME_COMMAND = "com.obvino.editor.repository.Rename";

    public static final String MOVE_COMMAND = "com.obvino.editor.repository.Move";

    public static final String ATTACH_COMMAND = "com.obvino.editor.repository.Attach";

    public static final String SAVE_ATTACHMENTS_COMMAND = "com.obvino.editor.repository.SaveAttachments";
    
    /**
     * Both view ids are passed to IWorkbenchPage.findView, and a view is only refreshed when the
     * part found is a MapsRepositoryView; any other result is ignored.
     */
    public static final String MAP_VIEW_ID = "com.obvino.editor.repository.MapsRepositoryView";
    
    public static final String FILE_VIEW_ID = "com.obvino.editor.repository.FilesRepositoryView";

    /**
     * Used as an editor id as well as an action id: MapOperation.run passes it to openEditor, and
     * emptyTables matches it against editor reference ids.
     */
    public static final String PROPERIES_GLOSSARY_VIEW_ID = "com.obvino.editor.PropertyGlossaryView";
    
    public static final String OPEN_FILE_COMMAND = "com.obvino.editor.repository.OpenFile";
    
    public static final String SAVE_FILE_COMMAND = "com.obvino.editor.repository.SaveFile";
    
    public static final String SAVE_FOLDER_COMMAND = "com.obvino.editor.repository.SaveFolder";
    
    /**
     * Selecting this action runs MapOperation.emptyTables on the first selected data source.
     */
    public static final String RECREATE_TABLES_COMMAND = "com.obvino.editor.recreateTables";

    /**
     * Like the glossary id, this serves both as the action id and as the editor id given to
     * openEditor.
     */
    public static final String CONTEXT_EDITOR_ID = "com.obvino.editor.context.ContextEditor";
    
    public static final String MODIFY_DATASOURCE_COMMAND = "com.obvino.editor.modifyDatasource";
    
    /**
     * Set by setActivePart and read by every handler; run dereferences it at once, so it has to be
     * set first.
     */
    private IWorkbenchPart part;

    /**
     * Overwritten on every run; renameElement hands this whole selection to its
     * RenameElementAction.
     */
    private ISelection selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
    }

    /**
     * The selection comes from the part's selection provider at run time rather than from the last
     * selectionChanged call, and anything other than a structured selection is ignored.
     */
    public void run(IAction action) {
        selection = part.getSite().getSelectionProvider().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
        try {
            // toArray passes every selected element, but most handlers use only index 0; only move
            // and getDsName look at all of them.
            MapOperation mapOp = new MapOperation(action, ((IStructuredSelection) 
                    selection).toArray());
            mapOp.run();
        }
        catch(Exception e) {
            log.error("Exception caught", e);
            // Only the message is carried into the RuntimeException; the full cause is kept solely
            // in the log entry above.
            throw new RuntimeException(e.getMessage());
        }
    }   

    /**
     * Chooses the view by element type: maps and folders are shown in the maps view, files in the
     * files view. The element only picks the view; the rename itself acts on the stored selection.
     */
    private void renameElement(Object element)
    {
        IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
        if (page == null) {
            return;
        }
        
        String viewID = null;
        if(element instanceof MapElement) {
            viewID = MAP_VIEW_ID;
        }
        else if(element instanceof FolderElement) {
            viewID = MAP_VIEW_ID;
        }
        else if(element instanceof FileElement) {
            viewID = FILE_VIEW_ID;
        }

        Object view = page.findView(viewID);

        if(view instanceof MapsRepositoryView) {
            MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
            RenameElementAction action =
                new RenameElementAction(part.getSite().getWorkbenchWindow().
                                        getShell(), viewer);
            // The rename action receives the full selection stored by run, not just the element
            // passed in.
            action.selectionChanged((IStructuredSelection)selection);
            action.run();
            action = null;
        }
    }

    /**
     * Asks for confirmation, deletes by element type, then refreshes the views that show that
     * type. The confirmation and the parent lookup happen only for MapModelElement instances, and
     * the refresh happens only when a parent was found.
     */
    private void deleteElement(Object mapModelElement) throws DAOException, InvocationTargetException,
            InterruptedException {
    	logger.debug("Entering deleteElement(mapModelElement: " + mapModelElement);
        Object parentFolder = null;
        if (mapModelElement instanceof MapModelElement)
        {
            //for refreshing the viewer later
            parentFolder = ((MapModelElement) mapModelElement).getParent(null);
            
            // For an element type outside the three checked below both strings stay empty, and the
            // dialog still appears.
            String msg1 = "";
            String msg2 = "";
            if (mapModelElement instanceof MapElement) {
                msg1 = "Map";
                msg2 = "map";
            } else if (mapModelElement instanceof DataSourceElement) {
                msg1 = "Datasource";
                msg2 = "datasource";
            } else if (mapModelElement instanceof FolderElement) {
                msg1 = "Folder";
                msg2 = "folder";
            }

            if (!MessageDialog.openConfirm(
                    part.getSite().getWorkbenchWindow().getShell(),
                    "Confirm " + msg1 + " Delete",
                    "Are you sure you want to delete " + msg2
                            + " \""
                            + ((MapModelElement) mapModelElement).getLabel(mapModelElement)
                            + "\"?"))
            {
                // Cancelling returns before anything is deleted or refreshed.
                return;
            }
            logger.debug("Deleting " + msg2 + " \""
                    + ((MapModelElement) mapModelElement).getLabel(mapModelElement)
                    + "\"");
        }
        
        // Records which views display the deleted kind: maps only the maps view, files only the
        // files view, data sources and folders both views.
        List viewIDs = new ArrayList(2); //for refreshing the viewer later

        if (mapModelElement instanceof MapElement) {
            MapElement mapElement = (MapElement) mapModelElement;
            
            deleteMap(mapElement);
            viewIDs.add(MAP_VIEW_ID);
            
        } else if (mapModelElement instanceof DataSourceElement) {
            DataSourceElement dsElem = (DataSourceElement) mapModelElement;
            
            DataSourceInfo dsInfo = ((DataSourceElement) dsElem).getDsInfo();
            // Data source removal goes straight to the data source manager on the UI thread,
            // without a deleter or progress dialog.
            Dao2Plugin.getDefault().getDsManager().removeDataSource(dsInfo);
            viewIDs.add(MAP_VIEW_ID);
            viewIDs.add(FILE_VIEW_ID);
            
        } else if (mapModelElement instanceof FolderElement) {
            FolderElement folderElement = (FolderElement) mapModelElement;            

            deleteFolder(folderElement);
            logger.debug("Deleted Folder");
            
            viewIDs.add(MAP_VIEW_ID);
            viewIDs.add(FILE_VIEW_ID);
            
        } else if (mapModelElement instanceof FileElement) {
        	FileElement fileElem = (FileElement)mapModelElement;            

            // deleteFile reports its own DAO errors in a dialog, so the files view is still
            // refreshed after a failed file delete.
            deleteFile(fileElem);
            
            viewIDs.add(FILE_VIEW_ID);
        }
        
        //refresh viewer
        if (parentFolder != null) {
            IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
            if (page == null) {
                // With no active page the method returns here, skipping the refresh and the exit
                // trace.
                return;
            }
            
            logger.debug("Begin Refreshing viewer");
            int size = viewIDs.size();
            for (int i = 0; i < size; i++) {
                Object view = page.findView((String) viewIDs.get(i));

                if (view instanceof MapsRepositoryView) {
                    MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
                    // Refreshing from the viewer input rebuilds the whole tree; expanding the
                    // saved parent one level then shows the remaining siblings of the deleted
                    // element.
                    viewer.refresh(viewer.getInput());
                    viewer.expandToLevel(parentFolder, 1);
                }
            }
            logger.debug("Finished Refreshing viewer");
        }
        logger.debug("Exiting deleteElement(mapModelElement)");
    }

    private void deleteFolder(FolderElement folderElement) throws DAOException, 
            InterruptedException, InvocationTargetException
    {
        logger.debug("Entering deleteFolder(folderElement: " + folderElement + ")");
        // A DAOException raised while deleting the folder leaves through runDeleter, so the caller
        // stops before refreshing.
        runDeleter(new FolderDeleter(folderElement));
        logger.debug("Exiting deleteFolder");
    }

    private void deleteMap(MapElement mapElement) throws DAOException, 
            InterruptedException, InvocationTargetException
    {
        runDeleter(new MapDeleter(mapElement));
    }

    /**
     * busyCursorWhile shows a busy cursor, and a progress dialog if the work runs long. The
     * deleters wrap DAO failures, which are passed on here as DAOException so deleteElement stops
     * before refreshing the views.
     */
    private void runDeleter(IRunnableWithProgress deleter) throws DAOException,
            InterruptedException, InvocationTargetException
    {
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(deleter);
        } catch (InvocationTargetException e) {
            // Example: MapDeleter wraps a failing deleteMap DAOException in
            // InvocationTargetException; it is unwrapped here so MapOperation.run can show its
            // message in an error dialog, while any other cause is rethrown still wrapped.
            if (e.getCause() instanceof DAOException) {
                throw (DAOException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Overload for raw selection objects; anything that is not a MapModelElement is ignored.
     */
    private void openMap(Object mapModelElement) 
        throws DAOException, InvocationTargetException, InterruptedException {
        
        if(mapModelElement instanceof MapModelElement) {
            openMap((MapModelElement) mapModelElement);                   
        }        
    }
    
    private void openMap(MapModelElement mapModelElement) 
            throws DAOException, InvocationTargetException, InterruptedException { 
    	
        // Folders, data sources and other model elements are skipped, so Open only acts on map
        // elements.
        if(!(mapModelElement instanceof MapElement)) {
            return;
        }
        performMapOpen(mapModelElement);                   
    }
    
    /**
     * Moves the selected folders and maps into a folder the user chooses, only when all of them
     * belong to one data source as decided by getDsName.
     */
    private void moveElement(final Object[] mapModelElements)  {
        final String dsName = getDsName(mapModelElements);
        if(dsName == null) {
            MessageDialog.openError(part.getSite().getWorkbenchWindow().getShell(),
                    "Error", "Move is only allowed inside datasource");
            return;
        }
        MoveSelectionDialog dialog = new MoveSelectionDialog(part.getSite().getWorkbenchWindow().getShell(), mapModelElements);
        dialog.setContentProvider(new WorkbenchContentProvider());
        dialog.setLabelProvider(new WorkbenchLabelProvider());
        dialog.setTitle("Select folder");
        // The dialog tree starts from a ProjectElement root built here.
        dialog.setInput(new ProjectElement("project", new Integer(0), null));
        // Hides data source nodes other than the one shared by the selection, so only folders of
        // that data source can be chosen; every other node passes.
        dialog.setFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                if((element instanceof DataSourceElement) &&
                        (!dsName.equals(((DataSourceElement)element).getDsName()))){
                    return false;
                }
                return true;
            }
            
        });
        if(dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            // One DAO for the shared data source serves every move in the loop.
            DAO dao = DBUtil.getDao(dsName);
            if (result != null) {
                // Only the first chosen result is used as the destination and is cast to a folder.
                FolderElement dest = (FolderElement)result[0];
                Integer destID = dest.getDbId();
                try {
                    // Folders move by database id, maps by name together with their current folder
                    // id; other element types are skipped. The first DAOException ends the loop
                    // and skips refreshViews.
                    for (int i = 0; i < mapModelElements.length; i++) {
                        MapModelElement   element = (MapModelElement)mapModelElements[i];
                        if(element instanceof FolderElement) {
                            FolderElement folderElement = (FolderElement)element;
                            dao.moveFolder(folderElement.getDbId(), destID);
                        }
                        else if(element instanceof MapElement) {
                            dao.moveMap(element.getName(), ((FolderElement)element.
                                    getParent()).getDbId(), destID);
                        }                        
                    }                    
                } catch(DAOException e) {
                    throw new EditorRuntimeException(e);
                }
                refreshViews();
            }
        }
        
    }
    
    /**
     * Imports a file picked from the local file system into the repository, attaching it to the
     * first selected element. A folder receives it directly; for a map or file the parent folder
     * receives it, and a map also passes its map id so the file is tied to that map.
     */
    private void attachFile(Object[] mapModelElements) throws IOException, DAOException
    {
        if(mapModelElements == null || mapModelElements.length == 0) {
            return;
        }

        FileDialog dialog = new FileDialog(part.getSite().getWorkbenchWindow().getShell());
            
        String filePath = dialog.open();
        // A null path means the file dialog was cancelled.
        if(filePath == null) {
            return;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        InputStream is = new FileInputStream(file);
        MapModelElement  element = (MapModelElement) mapModelElements[0];
        FolderElement parent = null;
        if(element instanceof FolderElement) {
            FolderElement folderElement = (FolderElement)element;
            parent = folderElement;
            parent.getDao().importFile(folderElement.getDbId(), 
                    fileName, is, null);
        }
        else if(element instanceof MapElement) {
            FolderElement folderElement = (FolderElement)element.getParent();
            parent = folderElement;
            String mapId = ((MapElement)element).getMapId();
            Integer parentFolderID = parent.getDbId();
            parent.getDao().importFile(parentFolderID, 
                    fileName, is, mapId);
        }
        else if(element instanceof FileElement) {
            FolderElement folderElement = (FolderElement)element.getParent();
            parent = folderElement;
            parent.getDao().importFile(parent.getDbId(), 
                    fileName, is, null);
        }
        // parent stays null when the first element is none of the three handled types; nothing is
        // imported and no view is refreshed.
        if(parent == null) {
            return;
        }
        
        //refresh Map view
        IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
        if (page == null) {
            return;
        }
        
        // Both repository views are refreshed and expanded one level at the folder that received
        // the file.
        Object view = page.findView(MAP_VIEW_ID);

        if(view instanceof MapsRepositoryView) {
            MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
            viewer.refresh(viewer.getInput());
            viewer.expandToLevel(parent, 1);
        }
        
        //refresh File view
        view = page.findView(FILE_VIEW_ID);

        if(view instanceof MapsRepositoryView) {
            MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
            viewer.refresh(viewer.getInput());
            viewer.expandToLevel(parent, 1);
        }
    }
    
    /**
     * Uses the DAO, name and file id of the element itself.
     */
    private void openFile(FileElement element) {
        openFile(element.getDao(), element.getName(), element.getFileID());
    }

    /**
     * Writes the stored file under the "tmp" folder of the "obvino" workspace project, then
     * opens it with the system program registered for it. That project must already exist.
     */
    public static void openFile(DAO dao, String fileName, String fileID)
    {
        try {
            IWorkspace workspace= ResourcesPlugin.getWorkspace();
            
            IProject prj = workspace.getRoot().getProject("obvino");
            
            IFolder tmp = prj.getFolder("tmp");
            // The tmp folder is created on first use; the force flag makes it created even if the
            // workspace is out of sync with the disk.
            if(!tmp.exists()) {
                tmp.create(true, true, null);
            }
            InputStream is = dao.getFile(fileID);
            IFile file = tmp.getFile(fileName);         
            // IFile.create fails for a resource that already exists, so an earlier copy with the
            // same name is deleted first and replaced by the current stored content.
            if(file.exists()) {
                file.delete(true, null);
            }
            file.create(is, true, null);
            // Program.launch needs an operating-system path, so the workspace location is
            // converted with toOSString.
            Program.launch(file.getLocation().toOSString());
        }  catch(DAOException e) {
            throw new EditorRuntimeException(e);
        } catch (CoreException e) {
            throw new EditorRuntimeException(e);
        }
    }
    
    private void saveFile(Object mapModelElement) {
        
    }
    
    private void saveFolder(Object mapModelElement) {
        
    }

    /**
     * Holds the triggering action and the selected elements; run chooses the handler by comparing
     * the action id with the command constants in order.
     */
    private class MapOperation {
        private Object[] mapModelElements;
        private IAction action; 
		
        public MapOperation(IAction action, Object[] mapModelElements) {
            this.mapModelElements = mapModelElements;
            this.action = action;
        }
        
        public void run() throws InvocationTargetException, InterruptedException {
            String actionID = action.getId();
            if (actionID.equals(OPEN_COMMAND)) {
                try {
					// A DAOException from opening a map is only printed, so no error reaches the
					// user.
					openMap(mapModelElements[0]);
				} catch (DAOException e) {
					e.printStackTrace();
				}
            }
            else if (actionID.equals(OPEN_FILE_COMMAND)) {
                // The cast assumes the first selected element is a file element.
                openFile((FileElement)mapModelElements[0]);
            }
            else if (actionID.equals(SAVE_FILE_COMMAND)) {
                saveFile(mapModelElements[0]);
            }
            else if (actionID.equals(SAVE_FOLDER_COMMAND)) {
                saveFolder(mapModelElements[0]);
            }
            else if (actionID.equals(DELETE_COMMAND)) {
                try {
                    // DAO failures during delete are shown in an error dialog instead of
                    // propagating to run.
                    deleteElement(mapModelElements[0]);
                } catch (DAOException e) {
                    MessageDialog.openError(part.getSite().getWorkbenchWindow().getShell(),
                            "Error", e.getMessage());
                }
            }
            else if (actionID.equals(RENAME_COMMAND)) {
                renameElement(mapModelElements[0]);
            }
            else if (actionID.equals(MOVE_COMMAND)) {
                moveElement(mapModelElements);
            }
            else if (actionID.equals(ATTACH_COMMAND)) {
                try {
                    attachFile(mapModelElements);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new InvocationTargetException(e);
                } catch (DAOException e) {
                    e.printStackTrace();
                    throw new InvocationTargetException(e);
                }
            }
            else if (RECREATE_TABLES_COMMAND.equals(actionID)) {
                emptyTables();
            }
            else if (MODIFY_DATASOURCE_COMMAND.equals(actionID)) {
                // The context and folder caches of this data source are cleared before the wizard
                // opens, and its DAO is closed after the wizard returns, whether it was finished
                // or cancelled; both views are then refreshed.
                String dsName = ((DataSourceElement)mapModelElements[0]).getDsName();
            	ContextFactory.clearCache(dsName);
            	FolderFactory.clearCache(dsName);
            	modifyDatasource(mapModelElements[0]);
            	DBUtil.closeDAO(dsName);
            	refreshViews();
            }
            else if (PROPERIES_GLOSSARY_VIEW_ID.equals(actionID)
                    || CONTEXT_EDITOR_ID.equals(actionID)) {
                // Both actions carry the id of the editor they open on the selected data source.
                ContextEditorInput input = new ContextEditorInput();
                input.setDsName(((DataSourceElement)mapModelElements[0]).getDsName());
                try {
                    part.getSite().getPage().openEditor(input, actionID);
                } catch (PartInitException e) {
                    throw new InvocationTargetException(e);
                }
            }
            else {
                // An unknown id gets an error dialog and then a RuntimeException, which run logs
                // and rethrows.
                MessageDialog.openError(part.getSite().getWorkbenchWindow().getShell(),
                        "Error", "Action " + actionID + " handler not implemented");
                throw new RuntimeException("Action " + actionID + " handler not implemented");                        
            }
        }

        /**
         * Resets the first selected data source after confirmation: closes its open map editors
         * without saving, drops and recreates the database, clears its caches, refreshes the views
         * and reopens the context and glossary editors.
         */
        private void emptyTables() {
            if(!MessageDialog.openConfirm(null, 
                    "Are you sure?", 
                    "All the data in this DB will be lost.\n" + 
                    "You should export your data before emptying the database if you want to keep your data." )) {
                    return ;
            }
        	String dsName = ((DataSourceElement)mapModelElements[0]).getDsName();
            IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
            if(page != null) {
                IEditorReference[] editors = page.getEditorReferences();
                for (int i = 0; i < editors.length; i++) {
                    // getEditor(false) does not restore editors, so editors that are not yet
                    // restored return null and are skipped by the instanceof test.
                    IEditorPart editor = editors[i].getEditor(false);
                    if(editor instanceof MapEditor) {
                        // The match compares the data source name of the map diagram in the editor
                        // input with the one being reset.
                        if(dsName.equals(((MapEditorInput)((MapEditor)editor).
                                    getEditorInput()).getMapDiagram().getDsName())) {
                            page.closeEditor(editor, false);
                        }                        
                    }
                }
            }
            DAO dao = DBUtil.getDao(dsName);
            try {
                // The tables are dropped first, then the cached contexts and folders are cleared,
                // and only then is the database recreated on the same DAO.
                dao.dropDB();
                ContextFactory.clearCache(dsName);
                FolderFactory.clearCache(dsName);
                DBUtil.createDB(dao);
            } catch (SQLException e) {
                e.printStackTrace();
                // Only the SQL error message is passed on; the exception itself is printed.
                throw new EditorRuntimeException(e.getMessage());
            } catch (DAOException e) {
                throw new EditorRuntimeException(e.getMessage(), e);
            }
            
            refreshViews();
            if(page != null) {
                IEditorReference[] editors = page.getEditorReferences();
                // After the reset, each restored context or glossary editor is closed and opened
                // again with its own input, so it shows the recreated tables.
                for (int i = 0; i < editors.length; i++) {
                    IEditorPart editor = editors[i].getEditor(false);
                    String editorID = editors[i].getId();
                    // Editors that are not restored or that have another id are skipped; note this
                    // check covers every open context or glossary editor, not only those of the
                    // reset data source.
                    if (editor == null || !(CONTEXT_EDITOR_ID.equals(editorID)
                            || PROPERIES_GLOSSARY_VIEW_ID.equals(editorID))) {
                        continue;
                    }
                    IEditorInput editorInput = editor.getEditorInput();
					try {
						// Closing without saving and reopening with the same input makes the
						// editor load its content again.
						page.closeEditor(editor, false);
						page.openEditor(editorInput, editorID);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
                }
            }
        }
        
    }

    /**
     * Opens a modal wizard on the selected data source's DataSourceInfo; the dialog result is not
     * examined.
     */
    private void modifyDatasource(Object datasourceElement) {
		DataSourceElement element = (DataSourceElement)datasourceElement;
		DataSourceModifyWizard wizard = new DataSourceModifyWizard(element.getDsInfo());
		WizardDialog dialog = new WizardDialog(part.getSite().getShell(), wizard);
		dialog.open();
	}
    
    /**
     * Deletes the stored file through its parent folder's DAO and reports failures in a dialog
     * rather than throwing.
     */
    private void deleteFile(FileElement element) {
        try {
            FolderElement parent = (FolderElement)element.getParent();
            parent.getDao().deleteFile(element.getFileID());
        } catch (DAOException e) {
            MessageDialog.openError(part.getSite().getWorkbenchWindow().getShell(),
                    "Can't remove", e.getMessage());
        }
    }
    
    /**
     * Only the save-attachments action is updated here: it is enabled when the first selected
     * element is a folder holding at least one file, and disabled when that folder has none. Other
     * selections, and DAO errors, leave its enabled state unchanged.
     */
    public void selectionChanged(IAction action, ISelection selection){
        if(!SAVE_ATTACHMENTS_COMMAND.equals(action.getId())) {
            return ;
        }
        if( !selection.isEmpty() ){
            Object element = ((StructuredSelection) selection).getFirstElement();
            if(element instanceof FolderElement ) {
                FolderElement folder = (FolderElement)element;
                try{
                    if(folder.getDao().getFolderFiles(folder.getDbId()).size() > 0){
                        action.setEnabled(true);
                    }else {
                        action.setEnabled(false);
                    }
                } catch( DAOException e ){
                }
            }
        }
    }
    
    /**
     * Refreshes both repository views from their roots without expanding any node, unlike
     * deleteElement and attachFile.
     */
    private void refreshViews() {
        List viewIDs = new ArrayList(2); //for refreshing the viewer later
        viewIDs.add(MAP_VIEW_ID);
        viewIDs.add(FILE_VIEW_ID);
        
        //refresh viewer
        IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
        if (page == null) {
            return;
        }
        
        int size = viewIDs.size();
        for (int i = 0; i < size; i++) {
            Object view = page.findView((String) viewIDs.get(i));

            if (view instanceof MapsRepositoryView) {
                MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
                viewer.refresh(viewer.getInput());
            }
        }    
        
    }
    
    /**
     * Returns the data source name shared by the folders and maps in the array, or null. Example:
     * a folder in "A" and a map whose folder is in "A" give "A"; a folder in "A" and a folder in
     * "B" give null at the second element. Other element types contribute no name and are passed
     * over, and an empty array gives null.
     */
    private String getDsName(Object[] mapModelElements) {
        String rc = null;
        for (int i = 0; i < mapModelElements.length; i++) {
            Object element = mapModelElements[i];
            String dsName = null;
            if(element instanceof FolderElement) {
                dsName = ((FolderElement)element).getDsName();
            }
            else if(element instanceof MapElement) {
                // A map's data source is read from its parent folder, which is cast to
                // FolderElement.
                dsName = ((FolderElement)((MapElement)element).getParent()).getDsName();
            }
            if(rc == null) {
                rc = dsName;
            }
            else if(dsName != null) {
                if(!dsName.equals(rc)) {
                    rc = null;
                    break;
                }
            }
        }       
        return rc;
    }
    
    /**
     * Activates an already open editor for the same map, or loads the map and opens a new editor.
     * A match needs both the same name and the same full path as the editor's diagram.
     */
    private void performMapOpen(MapModelElement mapModelElement) throws DAOException {
        IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
        IWorkbenchPage workbenchPage = window.getActivePage();
        IEditorReference[] editorsReferences = workbenchPage.getEditorReferences();
        for (int i = 0; i < editorsReferences.length; i++) {
	    	// getEditor(true) restores editors that are not yet restored, so every open editor can
	    	// be checked.
	    	IEditorPart editor = editorsReferences[i].getEditor(true);
	        if(editor != null) {
	            IEditorInput input = editor.getEditorInput();
	            if(input instanceof MapEditorInput) {
	                if(mapModelElement.getName().equals(((MapEditorInput)input).getMapDiagram().getName()))
	                {
                    if(mapModelElement.getFullPath().equals(((MapEditorInput)input).getMapDiagram().getFullPath())){
                        workbenchPage.activate(editor);
                        return;
                    }
	                }
	            }
	        }
        }
        FolderElement folder = (FolderElement) mapModelElement.getParent();
        IEditorInput input = null;
        // The map is loaded by data source, map name and parent folder id before the editor opens.
        input = MapFactory2.loadMap(folder.getDsName(), mapModelElement.getName(), folder.getDbId());
        try {
            long starttime = System.currentTimeMillis();
            window.getActivePage().openEditor(input, "com.obvino.editor.editor");
            System.out.println("editor opened in " + (System.currentTimeMillis() - starttime));
        } 
        catch (PartInitException e) {
            log.error("exception caught", e);
            ErrorDialog.openError(window.getShell(), "Error", e.getMessage(),null);
            throw new DAOException(e.getMessage());
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Deletes one map by name within its parent folder's database id, reporting indeterminate
     * progress since -1 is IProgressMonitor.UNKNOWN. DAO failures leave as
     * InvocationTargetException for runDeleter to unwrap.
     */
    class MapDeleter implements IRunnableWithProgress {
        
        MapModelElement mapElement;
        
        public MapDeleter(MapModelElement mapElement) {
            this.mapElement = mapElement;
        }

        public void run(IProgressMonitor monitor) throws InvocationTargetException,
                InterruptedException {
            
            try {
                monitor.beginTask("Deleting map", -1);
                FolderElement folder = (FolderElement) mapElement.getParent();
                folder.getDao().deleteMap(mapElement.getName(), folder
                        .getDbId());
            } catch (DAOException de) {
                throw new InvocationTargetException(de);
            }
        }
        
    }
    
    /**
     * Deletes a folder through its DAO, handing it a sub-monitor worth 5 ticks of the progress
     * service monitor. The data source's folder cache is cleared only after the database delete
     * succeeds; a DAOException skips the clear and is wrapped for runDeleter.
     */
    class FolderDeleter implements IRunnableWithProgress {
      FolderElement folderElement;
      
      public FolderDeleter(FolderElement folderElement) {
          this.folderElement = folderElement;
          logger.debug("Constructed FolderDeleter(folderElement: " + folderElement + ")");
      }

      public void run(IProgressMonitor monitor) throws InvocationTargetException,
              InterruptedException {
          logger.debug("Entering run(Monitor");
          try {
              folderElement.getDao().deleteFolder(folderElement.getDbId(),
                      new SubProgressMonitor(monitor, 5));
              logger.debug("Deleted from DB");
              FolderFactory.clearCache(folderElement.getDsName());
              logger.debug("Cleared cache");
          } catch (DAOException de) {
              throw new InvocationTargetException(de);
          }
          logger.debug("Exiting run()");
      }
  }


    
}
