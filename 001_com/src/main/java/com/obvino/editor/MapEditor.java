/*
 * A GEF editor with a palette that shows a map diagram and edits it through a command stack,
 * taking either a map input or a workspace file path that it resolves to a map through folder
 * lookup and map loading. setInput loads the map's context, whose object types fill the palette
 * with creation and connection tools, while the graphical viewer and an outline page with a tree
 * and a thumbnail both show the same diagram proxy. A second, temporary smart-editing command
 * stack counts toward the dirty state and is rolled back before every save. Saving validates the
 * map, writes it through the DAO of its data source, points problem markers of unsaved items at
 * the saved items, marks the save location and touches a workspace project. Templates made from
 * selections are stored as maps in an internal templates folder, and tool entries are rebuilt from
 * the context's tools type.
 */
package com.obvino.editor;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.actions.AddTaskAction;
import com.obvino.editor.actions.ConversionAction;
import com.obvino.editor.actions.CopyActionHandler;
import com.obvino.editor.actions.CopyAddressHandler;
import com.obvino.editor.actions.CopyAsEquationActionHandler;
import com.obvino.editor.actions.CopyToTemplatesActionHandler;
import com.obvino.editor.actions.CreateToolAction;
import com.obvino.editor.actions.CutActionHandler;
import com.obvino.editor.actions.DecorationAction;
import com.obvino.editor.actions.EPEDeleteAction;
import com.obvino.editor.actions.ExitSmartEditingAction;
import com.obvino.editor.actions.FixNodesAction;
import com.obvino.editor.actions.FlipActionH;
import com.obvino.editor.actions.FlipActionV;
import com.obvino.editor.actions.GraphLayoutAction;
import com.obvino.editor.actions.InvertSelectionAction;
import com.obvino.editor.actions.LeashAction;
import com.obvino.editor.actions.LinkSelectionAction;
import com.obvino.editor.actions.NudgeDownAction;
import com.obvino.editor.actions.NudgeLeft;
import com.obvino.editor.actions.NudgeRightAction;
import com.obvino.editor.actions.NudgeUpAction;
import com.obvino.editor.actions.OrderAction;
import com.obvino.editor.actions.OrganizePortsAction;
import com.obvino.editor.actions.OutlineSortingAction;
import com.obvino.editor.actions.PasteActionHandler;
import com.obvino.editor.actions.RotateAction;
import com.obvino.editor.actions.SelectAllAction;
import com.obvino.editor.actions.SelectByPropertyAction;
import com.obvino.editor.actions.SelectByTypeAction;
import com.obvino.editor.actions.SmartEditorAction;
import com.obvino.editor.actions.Snap2GridToggleAction;
import com.obvino.editor.actions.ToolAction;
import com.obvino.editor.actions.UnfixNodesAction;
import com.obvino.editor.edit.ExtRootEditPart;
import com.obvino.editor.edit.GraphicalPartFactory;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.edit.OutlineItemEditPart;
import com.obvino.editor.edit.OutlinePartFactory;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.exceptions.EditorDAOSysException;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.repository.MapsRepositoryView;
import com.obvino.editor.repository.ToolsView;
import com.obvino.editor.smartediting.SmartEditorData;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.tools.CustomCombinedTemplateCreationEntry;
import com.obvino.editor.tools.PropertyToolEntry;
import com.obvino.editor.tools.TemplateToolEntry;
import com.obvino.editor.utils.SaveAsHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.TreeEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.CopyRetargetAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.stackview.CommandStackInspectorPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class MapEditor extends GraphicalEditorWithPalette
		implements CommandStackListener, PropertyChangeListener, IGotoMarker {

	/**
	 * Built lazily by getPaletteRoot; setInput adds the context drawer to it, and getContainer
	 * adds newly created drawers to this field.
	 */
	private PaletteRoot paletteRoot;
	/**
	 * Set once a dirty template entry is added, and cleared by the template save operation before
	 * it writes.
	 */
	private boolean templatesChanged = false;
	/**
	 * The three most recently used non-selection tools, newest first, shifted by
	 * commandStackChanged. They are created in createActions, so commandStackChanged needs
	 * createActions to have run first.
	 */
	private ToolAction LRU1 = null;
	private ToolAction LRU2 = null;
	private ToolAction LRU3 = null;

	/**
	 * Drawer labels that getContainer matches against when it looks up palette drawers.
	 */
	private static final String CONTEXT_CAPTION = "Context";
	private static final String TEMPLATES_CAPTION = "Templates";
	private static final String TOOLS_CAPTION = "Tools";
	/**
	 * Turned off by undoSmartEditingCommands once the smart-editing stack has been rolled back.
	 */
	private boolean smartEditingOn = false;
	private boolean labelsON = true;
	/**
	 * Created on first request by getSmartEditCommandStack; until then isSaveOnCloseNeeded treats
	 * smart editing as clean.
	 */
	private CommandStack smartEditCommandStack = null;
	/**
	 * Created empty on first request by getSmartEditorData, or replaced as a whole by
	 * setSmartEditorData.
	 */
	private Map<String, List<SmartEditorData>> smartEditorData;
	public static boolean m_isNotLabelLisk = false;

	/**
	 * Outline page that holds two controls in a PageBook: a tree viewer over the map and a
	 * thumbnail overview of the graphical viewer. Two toolbar actions switch between them, and the
	 * thumbnail is only built the first time the overview is shown.
	 */
	class OutlinePage extends ContentOutlinePage implements IAdaptable {

		private PageBook pageBook;
		private Control outline;
		private Canvas overview;
		private IAction showOutlineAction, showOverviewAction;
		/**
		 * Page ids passed to showPage; any other value leaves the page and the toolbar checks
		 * unchanged.
		 */
		static final int ID_OUTLINE = 0;
		static final int ID_OVERVIEW = 1;
		private org.eclipse.draw2d.parts.Thumbnail thumbnail;
		private ContextMenuProvider outlineMenuProvider;

		public OutlinePage(EditPartViewer viewer) {
			super(viewer);
		}

		/**
		 * Binds undo, redo and delete to the editor's own registered actions, so they act on the
		 * map's command stack while the outline has focus.
		 */
		public void init(IPageSite pageSite) {
			super.init(pageSite);
			ActionRegistry registry = getActionRegistry();
			IActionBars bars = pageSite.getActionBars();
			String id = ActionFactory.UNDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.REDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.DELETE.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.updateActionBars();
		}

		/**
		 * Gives the tree viewer the editor's edit domain, so commands issued from the outline go
		 * onto the same command stack as the graphical viewer. Both actions have to exist before
		 * showPage is called, because it sets the checked state of each one.
		 */
		protected void configureOutlineViewer() {
			getViewer().setEditDomain(getEditDomain());
			getViewer().setEditPartFactory(new OutlinePartFactory());
			ContextMenuProvider provider = getContextMenuProvider(getViewer());
			getViewer().setContextMenu(provider);
			IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
			showOutlineAction = new Action() {
				public void run() {
					showPage(ID_OUTLINE);
				}
			};
			showOutlineAction.setImageDescriptor(EditorImages.OUTLINE_IMAGE);
			tbm.add(showOutlineAction);
			showOverviewAction = new Action() {
				public void run() {
					showPage(ID_OVERVIEW);
				}
			};
			showOverviewAction.setImageDescriptor(EditorImages.OVERVIEW_IMAGE);
			tbm.add(showOverviewAction);
			showPage(ID_OUTLINE);
		}

		/**
		 * pageBook and the outline control must exist before configureOutlineViewer, because its
		 * final showPage call switches pageBook's page. Hooking adds the tree to the selection
		 * synchronizer before contents are set.
		 */
		public void createControl(Composite parent) {
			pageBook = new PageBook(parent, SWT.NONE);
			outline = getViewer().createControl(pageBook);
			overview = new Canvas(pageBook, SWT.NONE);
			pageBook.showPage(outline);
			configureOutlineViewer();
			hookOutlineViewer();
			initializeOutlineViewer();
		}

		/**
		 * Takes the tree out of the selection synchronizer and stops the thumbnail only if the
		 * overview page was ever opened.
		 */
		public void dispose() {
			unhookOutlineViewer();
			if (thumbnail != null)
				thumbnail.deactivate();
			super.dispose();
		}

		/**
		 * Hands out the zoom manager of the graphical viewer's root. The cast holds because
		 * configureGraphicalViewer installs an ExtRootEditPart, which is a
		 * ScalableFreeformRootEditPart.
		 */
		public Object getAdapter(Class type) {
			if (type == ZoomManager.class)
				return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
			return null;
		}

		/**
		 * Returns the PageBook rather than the tree control, so both pages sit inside the outline
		 * view.
		 */
		public Control getControl() {
			return pageBook;
		}

		protected void hookOutlineViewer() {
			getSelectionSynchronizer().addViewer(getViewer());
		}

		/**
		 * The map proxy becomes the tree contents, then a separate edit part is built for the top
		 * layer and attached directly under the root edit part. The top layer property may hold
		 * either a proxy or an AbstractMapItem, and for the latter its proxy is used. The new part
		 * shares the root's tree widget and is activated by hand, because it is not created
		 * through the contents.
		 */
		protected void initializeOutlineViewer() {
			IMapItemProxy mapProxy = getMapDiagram();
			getViewer().setContents(mapProxy);
			Object wrk = mapProxy.getPropertyValue("com.obvino.top layer");
			IMapItemProxy layerProxy = (wrk instanceof IMapItemProxy) ? (IMapItemProxy) wrk
					: ((AbstractMapItem) wrk).getProxy();
			OutlineItemEditPart topLayer = (OutlineItemEditPart) getViewer().getEditPartFactory().createEditPart(null,
					layerProxy);
			topLayer.setParent(getViewer().getRootEditPart());
			topLayer.setWidget(((TreeEditPart) getViewer().getRootEditPart()).getWidget());
			topLayer.activate();
		}

		/**
		 * Draws a scrollable thumbnail of the printable layers into the overview canvas. It is
		 * only built when the graphical root is a ScalableFreeformRootEditPart, with a 3-pixel
		 * margin.
		 */
		protected void initializeOverview() {
			LightweightSystem lws = new LightweightSystem(overview);
			RootEditPart rep = getGraphicalViewer().getRootEditPart();
			if (rep instanceof ScalableFreeformRootEditPart) {
				ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart) rep;
				thumbnail = new ScrollableThumbnail((Viewport) root.getFigure());
				thumbnail.setBorder(new MarginBorder(3));
				thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
				lws.setContents(thumbnail);
			}
		}

		/**
		 * Switches the visible page and the checked toolbar action. The thumbnail is hidden while
		 * the tree shows, so it does not keep repainting in the background.
		 */
		protected void showPage(int id) {
			if (id == ID_OUTLINE) {
				showOutlineAction.setChecked(true);
				showOverviewAction.setChecked(false);
				pageBook.showPage(outline);
				if (thumbnail != null)
					thumbnail.setVisible(false);
			} else if (id == ID_OVERVIEW) {
				if (thumbnail == null)
					initializeOverview();
				showOutlineAction.setChecked(false);
				showOverviewAction.setChecked(true);
				pageBook.showPage(overview);
				thumbnail.setVisible(true);
			}
		}

		protected void unhookOutlineViewer() {
			getSelectionSynchronizer().removeViewer(getViewer());
		}

		/**
		 * Created once and reused for later calls, sharing the editor's action registry with the
		 * main context menu.
		 */
		public ContextMenuProvider getContextMenuProvider(EditPartViewer viewer) {
			if (outlineMenuProvider == null)
				outlineMenuProvider = new MapContextMenuProvider(viewer, getActionRegistry());
			return outlineMenuProvider;
		}
	}

	/**
	 * The map's root proxy, taken from the input in setInput and used as contents by both viewers.
	 */
	private IMapItemProxy diagram = null;
	/**
	 * Loaded in setInput from the map's data source and context name, and replaced by reloadTools.
	 */
	private Context context;
	private ContextMenuProvider menuProvider;
	private KeyHandler sharedKeyHandler;
	/**
	 * Fires PROP_DIRTY only once on the change from clean to dirty, while every clean notification
	 * fires it again.
	 */
	private boolean dirtyChangeFired = false;
	private ActionBarContributor contributor;

	/**
	 * Forwards to the superclass only while the window has an active page. It then reads the
	 * context and data source names from the first selected element, which can be an edit part
	 * whose model is a MapItem with a diagram or a repository MapElement. Both names go to the
	 * Tools view if it is open, even when neither was found and both are null.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (getSite().getWorkbenchWindow().getActivePage() != null) {
			super.selectionChanged(part, selection);
		}
		if (!selection.isEmpty()) {
			Object element = ((StructuredSelection) selection).getFirstElement();
			String ctxName = null;
			String dsName = null;
			if (element instanceof EditPart) {
				Object model = ((EditPart) element).getModel();
				if (model instanceof MapItem) {
					MapDiagram map = ((MapItem) model).getDiagram();
					if (map != null) {
						ctxName = map.getContextName();
						dsName = map.getDsName();
					}
				}
			} else if (element instanceof MapElement) {
				ctxName = (String) ((MapElement) element).getPropertyValue("map context property");
				dsName = ((MapElement) element).getDsName();
			}
			IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
			if (page != null) {
				ToolsView view = (ToolsView) page.findView("com.obvino.editor.ToolsView");
				if (view != null) {
					view.setCtxName(dsName, ctxName);
				}
			}
		}
	}

	/**
	 * Once the superclass has built the viewers, each stored template from the input is added with
	 * its dirty flag false, so loading templates does not mark them for saving. reloadTools then
	 * uses the context set earlier by setInput.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		Map templatesMap = ((MapEditorInput) getEditorInput()).getTemplatesMap();
		if (templatesMap != null) {
			Iterator iter = templatesMap.keySet().iterator();
			while (iter.hasNext()) {
				String templateName = (String) iter.next();
				addTemplateEntry(templateName, (List) templatesMap.get(templateName), false);
			}
		}
		reloadTools(context);
	}

	/**
	 * Empties the Tools drawer, creating it if absent, and refills it with one property tool per
	 * child type name of the context's tools type. Each tool's property map holds that type's
	 * default value for every property name.
	 */
	public void reloadTools(Context context) {
		this.context = context;
		PaletteViewer viewer = getPaletteViewer();
		PaletteRoot paletteRoot = (PaletteRoot) viewer.getContents().getModel();
		PaletteContainer toolsContainer = getContainer(paletteRoot, TOOLS_CAPTION, true);
		List toolEntries = toolsContainer.getChildren();
		// Removes from the last index down, so a removal never shifts an entry that is still
		// waiting to be removed.
		for (int i = toolEntries.size(); i > 0; i--) {
			toolsContainer.remove((PaletteEntry) toolEntries.get(i - 1));
		}
		// When the context has no "com.obvino.Tools" type, the Tools drawer stays empty.
		ObjectType toolsType = context.getType("com.obvino.Tools");
		if (toolsType != null) {
			Iterator tools = toolsType.getChildren().iterator();
			while (tools.hasNext()) {
				String toolName = (String) tools.next();
				ObjectType tool = context.getType(toolName);
				Map properties = new HashMap<>();
				Iterator propNames = tool.getPropertyNames().iterator();
				while (propNames.hasNext()) {
					String property = (String) propNames.next();
					Object value = tool.getDefaultValue(property);
					properties.put(property, value);
				}
				// Only the label loses the namespace; the type lookup above used the full name.
				toolName = NamespaceHelper.removeNamespace(toolName);
				addToolEntry(toolName, properties);
			}
		}
	}

	public void setFocus() {
	}

	/**
	 * A failed validation asks for confirmation, and declining returns without saving.
	 * Smart-editing commands are undone first, so their temporary changes are never written. Any
	 * exception is shown in an error dialog, and the editor stays dirty because the save location
	 * is never marked.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			if (!MapFactory2.validateMap(((MapEditorInput) getEditorInput()).getMapDiagram())) {
				if (!MessageDialog.openConfirm(null, "Please confirm", "Validation error(s) happened.\nSave anyway?")) {
					return;
				}
			}
			undoSmartEditingCommands();
			performSaveOperation(createSaveOperation(false), monitor);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, "Error", "DAO Error: " + e.getMessage());
		}
	}

	/**
	 * Runs the operation on the calling thread, giving all 100 units of the parent's task to the
	 * operation.
	 */
	protected void performSaveOperation(WorkspaceModifyOperation operation, IProgressMonitor progressMonitor)
			throws Exception {
		// A sub monitor reports into a task of its parent, so the parent's task is begun first.
		progressMonitor.beginTask("", 100); //$NON-NLS-1$
		operation.run(new SubProgressMonitor(progressMonitor, 100));
		progressMonitor.done();
	}

	/**
	 * Builds the operation that writes the map through its data source DAO, updates marker item
	 * ids, marks the command stack's save location and touches a project. Its body runs in the
	 * order written, so a failure at any step skips every step after it.
	 */
	protected WorkspaceModifyOperation createSaveOperation(final boolean overwrite)
			throws InterruptedException, InvocationTargetException {
		return new WorkspaceModifyOperation() {
			public void execute(final IProgressMonitor monitor) throws CoreException, InterruptedException, InvocationTargetException {
				MapEditorInput input = (MapEditorInput) getEditorInput();
				if (templatesChanged) {
					// If templates been changed
					PaletteViewer viewer = getPaletteViewer();
					PaletteRoot paletteRoot = (PaletteRoot) viewer.getContents().getModel();
					PaletteContainer templates = getContainer(paletteRoot, TEMPLATES_CAPTION, false);
					List entries = templates.getChildren();
					Map templatesMap = new HashMap<>();
					for (int i = 0, size = entries.size(); i < size; i++) {
						TemplateToolEntry element = (TemplateToolEntry) entries.get(i);
						if (element.isDirty()) {
							templatesMap.put(element.getLabel(), element.getModels());
						}
					}
				}
				try {
					// A DAO failure ends the operation before the save location below is marked,
					// so the editor stays dirty if the map was not written.
					DBUtil.getDao(input.getMapDiagram().getDsName()).saveMap(input.getMapDiagram(), monitor);
				} catch (DAOException e) {
					e.printStackTrace();
					throw new InvocationTargetException(e, e.getMessage());
				}
				// A null marker type with DEPTH_INFINITE returns every marker on the map's
				// resource and its children.
				IResource resource = MapFactory2.getResource(input.getMapDiagram());
				IMarker[] markers = resource.findMarkers(null, true, IResource.DEPTH_INFINITE);
				for (int i = 0; i < markers.length; i++) {
					IMarker marker = markers[i];
					// A missing or non-numeric itemID leaves unsavedID null, and such markers are
					// not changed.
					String itemID = (String) marker.getAttribute("itemID");
					Integer unsavedID = null;
					try {
						unsavedID = Integer.valueOf(itemID);
					} catch (NumberFormatException e) {
					}
					// markers of unsaved items carry a negative id; point them at the saved item id
					if (itemID != null && unsavedID != null && unsavedID.intValue() < 0) {
						// Scans the models in the viewer's registry for a MapItem whose negated
						// hash code equals the id, or whose own id equals the string. For example,
						// a marker id of "-12345" matches a model whose hashCode is 12345.
						Map registry = getGraphicalViewer().getEditPartRegistry();
						for (Iterator it = registry.keySet().iterator(); it.hasNext();) {
							Object model = it.next();
							if (model instanceof MapItem
									&& (unsavedID.intValue() == -model.hashCode() || itemID.equals(((MapItem) model).getId()))) {
								marker.setAttribute("itemID", ((MapItem) model).getId());
								break;
							}
						}
					}
				}
				// Marking the save location notifies the stack's listeners, so commandStackChanged
				// sees a clean state and fires PROP_DIRTY.
				getCommandStack().markSaveLocation();
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IProject[] projects = workspace.getRoot().getProjects();
				IProject project;
				// Touches the first workspace project, creating and opening "obvino" when none
				// exists, so resource listeners see a change after the save.
				if (projects.length > 0) {
					if (!projects[0].isOpen()) {
						projects[0].open(monitor);
					}
					project = projects[0];
				} else {
					project = workspace.getRoot().getProject("obvino");
					project.create(null);
					project.open(null);
				}
				project.touch(monitor);
				monitor.done();
			}
		};
	}

	/**
	 * Runnable that writes the input's map through its data source DAO. A DAOException is printed
	 * and swallowed, so run completes normally.
	 */
	class MapOpener implements IRunnableWithProgress {

		private MapEditorInput input;

		public MapOpener(MapEditorInput input) {
			this.input = input;
		}

		public void run(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
			try {
				DBUtil.getDao(input.getMapDiagram().getDsName()).saveMap(input.getMapDiagram(), monitor);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless templatesChanged is set. It clears that flag and each dirty entry's flag
	 * before writing, gathers the dirty templates as label to models, saves them as maps, then
	 * touches a project. The flags are already cleared when saveTemplates runs, so a write that
	 * throws leaves them cleared.
	 */
	protected WorkspaceModifyOperation createSaveTemplateOperation() {
		return new WorkspaceModifyOperation() {
			public void execute(final IProgressMonitor monitor) throws CoreException {
				MapEditorInput input = (MapEditorInput) getEditorInput();
				if (templatesChanged) {
					templatesChanged = false;
					// If templates been changed
					PaletteViewer viewer = getPaletteViewer();
					PaletteRoot paletteRoot = (PaletteRoot) viewer.getContents().getModel();
					PaletteContainer templates = getContainer(paletteRoot, TEMPLATES_CAPTION, false);
					List entries = templates.getChildren();
					Map templatesMap = new HashMap<>();
					for (int i = 0, size = entries.size(); i < size; i++) {
						TemplateToolEntry element = (TemplateToolEntry) entries.get(i);
						if (element.isDirty()) {
							templatesMap.put(element.getLabel(), element.getModels());
							element.setDirty(false);
						}
					}
					saveTemplates(templatesMap, input.getMapDiagram().getDsName(), input.getMapDiagram().getContextName());
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					IProject[] projects = workspace.getRoot().getProjects();
					IProject project;
					if (projects.length > 0) {
						if (!projects[0].isOpen()) {
							projects[0].open(monitor);
						}
						project = projects[0];
					} else {
						project = workspace.getRoot().getProject("obvino");
						project.create(null);
						project.open(null);
					}
					project.touch(monitor);
					monitor.done();
				}
			}
		};
	}

	/**
	 * Always passes a non-null monitor, so the null checks in performSaveAs matter only for other
	 * callers.
	 */
	public void doSaveAs() {
		performSaveAs(new NullProgressMonitor());
	}

	/**
	 * Seeds the dialog with the input file, or with the map name plus ".png" for a map input.
	 * Cancelling or getting no path sets the monitor canceled and returns. Otherwise the map is
	 * saved through doSave first, and then it is exported as HTML or as an image, as the dialog's
	 * type selects.
	 */
	protected void performSaveAs(IProgressMonitor progressMonitor) {
		Shell shell = getSite().getShell();
		IEditorInput input = getEditorInput();
		FullSaveAsDialog dialog = new FullSaveAsDialog(shell);
		if (input instanceof IFileEditorInput) {
			dialog.setOriginalFile(((IFileEditorInput) input).getFile());
		} else if (input instanceof MapEditorInput) {
			dialog.setOriginalName(((MapEditorInput) input).getName() + ".png");
		}
		if (dialog.open() == Window.CANCEL) {
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}
		IPath filePath = dialog.getResult();
		if (filePath == null) {
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}
		doSave(progressMonitor);
		SaveAsHelper helper = new SaveAsHelper(dialog.getType(), dialog.isGrid(), dialog.isImage(), dialog.isLink(), dialog.exportProperties(),
				getEditorInput(), getGraphicalViewer());
		// Type 5 takes the HTML branch, whose relativePath climbs one "../" per folder segment. A
		// folder full path of "/a/b/c" gives three tokens and so "../../../".
		if (dialog.getType() == 5) {
			String relativePath = "";
			IMapEntity mapEntity = ((MapEditorInput) getEditorInput()).getMapDiagram();
			try {
				Folder folder = FolderFactory.getFolder(mapEntity.getDsName(), mapEntity.getFolder());
				String pathToRoot = folder.getFullPath();
				StringTokenizer tmp = new StringTokenizer(pathToRoot, "/");
				while (tmp.hasMoreTokens()) {
					tmp.nextToken();
					relativePath += "../";
				}
			} catch (DAOException e) {
				throw new EditorRuntimeException(e);
			}
			helper.performHTMLSaveAs(filePath, relativePath);
		} else {
			helper.performImageSaveAs(filePath, progressMonitor == null ? new NullProgressMonitor() : progressMonitor);
		}
	}

	public CommandStack getCommandStack() {
		return super.getCommandStack();
	}

	/**
	 * Returns the first MapEditPart among the root's children, or null when none is present.
	 */
	public MapEditPart getTopEditPart() {
		FreeformGraphicalRootEditPart root = (FreeformGraphicalRootEditPart) getGraphicalViewer().getRootEditPart();
		List list = root.getChildren();
		for (int i = 0, size = list.size(); i < size; i++) {
			Object obj = list.get(i);
			if (obj instanceof MapEditPart) {
				return (MapEditPart) obj;
			}
		}
		return null;
	}

	/**
	 * Finds the marked item with the same rule the save operation uses: a negated hash code or an
	 * equal id. When nothing matches, item stays null and the registry lookup normally finds no
	 * entry, so the selection is left unchanged. flush brings the viewer up to date before the
	 * edit part is fetched, and the map's own edit part is never selected.
	 */
	public void gotoMarker(IMarker marker) {
		Object item = null;
		String itemID = null;
		try {
			itemID = (String) marker.getAttribute("itemID");
		} catch (CoreException e) {
			throw new EditorRuntimeException(e);
		}
		Map registry = getGraphicalViewer().getEditPartRegistry();
		if (itemID != null) {
			Integer unsavedID = null;
			try {
				unsavedID = Integer.valueOf(itemID);
			} catch (NumberFormatException e) {
			}
			for (Iterator it = registry.keySet().iterator(); it.hasNext();) {
				Object model = it.next();
				if (model instanceof MapItem
						&& ((unsavedID != null && unsavedID.intValue() == -model.hashCode()) || itemID.equals(((MapItem) model).getId()))) {
					item = model;
					break;
				}
			}
		}
		if (registry.containsKey(item)) {
			getGraphicalViewer().deselectAll();
			getGraphicalViewer().flush();
			Object editpart = getGraphicalViewer().getEditPartRegistry().get(item);
			if (editpart instanceof EditPart && !(editpart instanceof MapEditPart)) {
				getGraphicalViewer().appendSelection((EditPart) editpart);
				getGraphicalViewer().reveal((EditPart) editpart);
			}
		}
	}

	/**
	 * The edit domain has to be set before super.init, because the superclass gets the command
	 * stack through it. The input is read again afterwards, since the superclass passes it to
	 * setInput.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setEditDomain(new MapEditDomain(this));
		super.init(site, input);
		// setInput makes the file input a task opens into the map's input
		input = getEditorInput();
		setSite(site);
		setPartName(((MapEditorInput) input).getName());
		setTitleToolTip(((MapEditorInput) input).getPath().toString());
		setContentDescription(((MapEditorInput) input).getPath().toString());
		firePropertyChange(IEditorPart.PROP_DIRTY);
		getCommandStack().addCommandStackListener(this);
	}

	/**
	 * Configuring installs the root edit part and factory, which initializeGraphicalViewer relies
	 * on, so the three calls must stay in this order.
	 */
	protected void createGraphicalViewer(Composite parent) {
		GraphicalViewer viewer = new MapScrollingGraphicalViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	/**
	 * The top layer's edit part is made by the factory, its figure goes into the root's secondary
	 * layer, and it is registered as the root's top layer before the contents are set. It is
	 * activated only after the map contents are in place. The casts need the ExtRootEditPart that
	 * configureGraphicalViewer installs.
	 */
	protected void initializeGraphicalViewer() {
		IMapItemProxy mapProxy = getMapDiagram();
		ExtRootEditPart root = (ExtRootEditPart) getGraphicalViewer().getRootEditPart();
		LayerModel layerModel = (LayerModel) mapProxy.getPropertyValue("com.obvino.top layer");
		LayerEditPart topLayer = (LayerEditPart) getGraphicalViewer().getEditPartFactory()
				.createEditPart(null, layerModel.getProxy());
		root.getLayer("Secondary Layer").add(topLayer.getFigure());
		topLayer.setParent(root);
		root.setTopLayer(topLayer);
		getGraphicalViewer().setContents(mapProxy);
		topLayer.activate();
		addDropTarget();
	}

	/**
	 * Installs ExtRootEditPart with fit-all, fit-width and fit-height zoom choices plus fixed
	 * levels from 10% to 500%. The zoom actions are registered both in the registry and for key
	 * binding. The context menu is registered with the site, and the key handler falls back to the
	 * shared handler for Delete.
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) getGraphicalViewer();
		ScalableFreeformRootEditPart root = new ExtRootEditPart();
		List zoomLevels = new ArrayList<>(3);
		zoomLevels.add(ZoomManager.FIT_ALL);
		zoomLevels.add(ZoomManager.FIT_WIDTH);
		zoomLevels.add(ZoomManager.FIT_HEIGHT);
		root.getZoomManager().setZoomLevelContributions(zoomLevels);
		double[] zl = new double[] { 0.1, 0.25, .5, 0.75, 1, 1.5, 2.0, 2.5, 3, 4, 5 };
		root.getZoomManager().setZoomLevels(zl);
		IAction zoomIn = new ZoomInAction(root.getZoomManager());
		IAction zoomOut = new ZoomOutAction(root.getZoomManager());
		getActionRegistry().registerAction(zoomIn);
		getActionRegistry().registerAction(zoomOut);
		getSite().getKeyBindingService().registerAction(zoomIn);
		getSite().getKeyBindingService().registerAction(zoomOut);
		viewer.setRootEditPart(root);
		((FigureCanvas)viewer.getControl()).setScrollBarVisibility(FigureCanvas.ALWAYS);
		viewer.setEditPartFactory(new GraphicalPartFactory());
		ContextMenuProvider provider = getContextMenuProvider(viewer);
		viewer.setContextMenu(provider);
		getSite().registerContextMenu(provider, viewer);
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(getCommonKeyHandler()));
	}

	/**
	 * A map input is stored, its diagram gets its name property and a context, and this editor
	 * starts listening to it. The palette then gets link tools and a context drawer. A file input
	 * is turned into a data source, a folder and a map name, and the loaded map input comes back
	 * through this method. Any other input type throws.
	 */
	public void setInput(IEditorInput input) {
		if (input instanceof MapEditorInput) {
			super.setInput(input);
			IMapEntity entity = ((MapEditorInput) getEditorInput()).getMapDiagram();
			IMapItemProxy diagram = ((MapEditorInput) input).getDiagramRoot();
			// Set before this editor adds itself as listener, so propertyChange does not see this
			// first name.
			diagram.getMapItem().setPropertyValue("com.obvino.mapName", new TextProperty(input.getName()));
			try {
				context = ContextFactory.getContext(entity.getDsName(), entity.getContextName());
			} catch (DAOException e) {
				e.printStackTrace();
			}
			setMapDiagram(diagram);
			diagram.getMapItem().addPropertyChangeListener(this);
			// Link tools go into the first child of the palette root. Both that and createPalette
			// need context, loaded just above.
			PaletteContainer controlGroup = (PaletteContainer) getPaletteRoot().getChildren().get(0);
			addLinkToolsToPalette(controlGroup);
			paletteRoot.add(createPalette());
		} else if (input instanceof FileEditorInput) {
			FileEditorInput fileInput = (FileEditorInput) input;
			IPath path = fileInput.getPath();
			String mapName = path.lastSegment();
			String folderName = path.toString();
			// Strips the leading slash and the trailing "/" + map name; for
			// "/ws/obvino/ds1/a/b/map1", folderName becomes "ws/obvino/ds1/a/b".
			folderName = folderName.substring(1, folderName.length() - mapName.length() - 1);
			// The last segment stores "/" as "&slash;", so a map name can contain slashes.
			mapName = mapName.replaceAll("&slash;", "/");
			String prefix = "/obvino";
			if (folderName.indexOf(prefix) < 0) {
				throw new IllegalArgumentException("Wrong argument value:" + path.toString());
			}
			// Keeps only what follows the "/obvino" prefix, for example "/ds1/a/b", which
			// starts with the data source segment.
			folderName = folderName.substring(folderName.indexOf(prefix) + prefix.length());
			// Searching from index 2 skips the leading slash. For "/ds1/a/b", pos is 4, dsName is
			// "ds1" and the folder becomes "/a/b". For "/ds1" there is no further slash, so the
			// folder becomes "".
			int pos = folderName.indexOf("/", 2);
			if (pos < 0) {
				pos = folderName.length();
			}
			String dsName = folderName.substring(1, pos);
			folderName = folderName.substring(pos);
			// An empty remainder means the map sits in the data source's root folder.
			if ("".equals(folderName)) {
				folderName = "/";
			}
			try {
				Folder folder = FolderFactory.getFolder(dsName, folderName);
				MapEditorInput mapInput = MapFactory2.loadMap(dsName, mapName, folder.getId());
				setInput(mapInput);
			} catch (DAOException e) {
				throw new EditorRuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("Wrong argument type:" + input.getClass().getName());
		}
	}

	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	public void setMapDiagram(IMapItemProxy diagram) {
		this.diagram = diagram;
	}

	public IMapItemProxy getMapDiagram() {
		return diagram;
	}

	/**
	 * Created once on first call and then shared with setInput, getContainer and the palette
	 * customizer.
	 */
	protected PaletteRoot getPaletteRoot() {
		if (paletteRoot == null) {
			paletteRoot = EditorPlugin.createPalette();
		}
		return paletteRoot;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Adds a connection creation entry for each palette type whose Java class is Link or
	 * ReactionLeg, using the type's icon for both sizes. The sort then orders the whole control
	 * group by label, including entries that were already there.
	 */
	private void addLinkToolsToPalette(PaletteContainer controlGroup) {
		Iterator types = context.getTypes().values().iterator();
		while (types.hasNext()) {
			ObjectType type = (ObjectType) types.next();
			if (type.isPaletteEntry()) {
				if (Link.class.getName().equals(type.getJavaClass()) || ReactionLeg.class.getName().equals(type.getJavaClass())) {
					controlGroup.add(new ConnectionCreationToolEntry(type.getLabel(), type.getName(), new MapItemProxyFactory(context, type
							.getName()), ImageDescriptor.createFromFile(AbstractMapItem.class, type.getIcon()), ImageDescriptor.createFromFile(
							AbstractMapItem.class, type.getIcon())));
				}
			}
		}
		Collections.sort(controlGroup.getChildren(), new ToolComparator());
	}

	/**
	 * Orders palette entries by label with String.compareTo, which is case-sensitive, so "Zeta"
	 * sorts before "alpha".
	 */
	public class ToolComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (!(o1 instanceof ToolEntry) && !(o2 instanceof ToolEntry)) {
				throw new ClassCastException("Need Tool Entries for Comparison");
			}
			ToolEntry t1 = (ToolEntry) o1;
			ToolEntry t2 = (ToolEntry) o2;
			return t1.getLabel().compareTo(t2.getLabel());
		}
	}

	/**
	 * Builds the Context drawer with one creation entry for each palette type that is neither a
	 * link type nor a child of the tools type, sorted by label.
	 */
	private PaletteContainer createPalette() {
		PaletteDrawer drawer = new PaletteDrawer(CONTEXT_CAPTION);
		List entries = new ArrayList<>();
		Iterator types = context.getTypes().values().iterator();
		while (types.hasNext()) {
			ObjectType type = (ObjectType) types.next();
			if (type.isPaletteEntry()) {
				if (!Link.class.getName().equals(type.getJavaClass()) && !ReactionLeg.class.getName().equals(type.getJavaClass())
						&& !("com.obvino.Tools".equals(type.getParent()))) {
					CombinedTemplateCreationEntry combinedEntry = new CustomCombinedTemplateCreationEntry(type.getLabel(), type.getName(),
							type.getName(), new MapItemProxyFactory(context, type.getName()), ImageDescriptor.createFromFile(
									AbstractMapItem.class, type.getIcon()), ImageDescriptor.createFromFile(AbstractMapItem.class, type
									.getIcon()));
					entries.add(combinedEntry);
				}
			}
		}
		Collections.sort(entries, new ToolComparator());
		drawer.addAll(entries);
		return drawer;
	}

	public ContextMenuProvider getContextMenuProvider(GraphicalViewer viewer) {
		if (menuProvider == null) {
			menuProvider = new MapContextMenuProvider(viewer, getActionRegistry());
		}
		return menuProvider;
	}
	
	/**
	 * Maps the Delete key, character and key code 127, to the registered delete action. It is
	 * created once and used as the parent of the viewer's key handler.
	 */
	protected KeyHandler getCommonKeyHandler() {
		if (sharedKeyHandler == null) {
			sharedKeyHandler = new KeyHandler();
			sharedKeyHandler.put(KeyStroke.getPressed((char) 127, 127, 0),
					getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		}
		return sharedKeyHandler;
	}

	/**
	 * A tool that is not among the three recent ones and not the selection tool pushes the list
	 * down. With LRU1=A, LRU2=B, LRU3=C and D active, they become D, A, B, and C is dropped.
	 */
	public void commandStackChanged(EventObject event) {
		ToolEntry activeTool = getPaletteViewer().getActiveTool();
		if (!activeTool.equals(LRU1.getTool()) && !activeTool.equals(LRU2.getTool()) && !activeTool.equals(LRU3.getTool())) {
			if (!(activeTool instanceof SelectionToolEntry)) {
				LRU3.setTool(LRU2.getTool());
				LRU2.setTool(LRU1.getTool());
				LRU1.setTool(activeTool);
			}
		}
		super.commandStackChanged(event);
		if (isDirty()) {
			if (!dirtyChangeFired) {
				dirtyChangeFired = true;
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		} else {
			dirtyChangeFired = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Actions added to the selection actions are updated by the superclass when the selection
	 * changes. Those registered with the key binding service also respond to their key bindings.
	 */
	@SuppressWarnings("unchecked")
	protected void createActions() {
		super.createActions();
		ActionRegistry registry = getActionRegistry();
		IAction action = new SelectAllAction(this);
		registry.registerAction(action);
		
		action = new EPEDeleteAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SmartEditorAction(this);
		registry.registerAction(action);

		action = new ExitSmartEditingAction(this);
		registry.registerAction(action);

		action = new LeashAction(this);
		registry.registerAction(action);

		action = new RotateAction(this, 0);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new RotateAction(this, 1);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new FlipActionV(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new FlipActionH(this);
		registry.registerAction(action);
		getSite().getKeyBindingService().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new DecorationAction(this, 0);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new DecorationAction(this, 1);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new DecorationAction(this, 2);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new GraphLayoutAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new OrderAction(this, 0);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new OrderAction(this, 1);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SelectByTypeAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SelectByPropertyAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new InvertSelectionAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		getSite().getKeyBindingService().registerAction(action);

		action = new OrganizePortsAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CopyActionHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new PasteActionHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CutActionHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CopyToTemplatesActionHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CopyAsEquationActionHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CopyAddressHandler(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new LinkSelectionAction(this, 0);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new LinkSelectionAction(this, 1);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new OutlineSortingAction(this, "com.obvino.editor.action.sort_by_type");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new OutlineSortingAction(this,	"com.obvino.editor.action.sort_by_text");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ConversionAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CreateToolAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		// The three recent-tool actions start with no tool and are filled by commandStackChanged.
		LRU1 = new ToolAction(this, null, "com.obvino.editor.tool.lru1");
		registry.registerAction(LRU1);
		LRU2 = new ToolAction(this, null, "com.obvino.editor.tool.lru2");
		registry.registerAction(LRU2);
		LRU3 = new ToolAction(this, null, "com.obvino.editor.tool.lru3");
		registry.registerAction(LRU3);

		action = new CopyRetargetAction();

		action = new AlignmentAction(this, PositionConstants.LEFT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.RIGHT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.TOP);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.BOTTOM);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.CENTER);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.MIDDLE);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		// add task action
		action = new AddTaskAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		// nudge up action
		action = new NudgeUpAction(this, "com.obvino.editor.nudgeup");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		getSite().getKeyBindingService().registerAction(action);
		
		// nudge down action
		action = new NudgeDownAction(this, "com.obvino.editor.nudgedown");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		getSite().getKeyBindingService().registerAction(action);
		
		// nudge right action
		action = new NudgeRightAction(this, "com.obvino.editor.nudgeright");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		getSite().getKeyBindingService().registerAction(action);
		
		// nudge left action
		action = new NudgeLeft(this, "com.obvino.editor.nudgeleft");
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		getSite().getKeyBindingService().registerAction(action);
		
		// toggle snap to grid action
		action = new Snap2GridToggleAction(this);
		registry.registerAction(action);
		getSite().getKeyBindingService().registerAction(action);
		
		// fix nodes action
		action = new FixNodesAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		// unfix nodes action
		action = new UnfixNodesAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	}

	public boolean isDirty() {
		return isSaveOnCloseNeeded();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Dirty while either the main stack or an existing smart-editing stack has changes since its
	 * save location.
	 */
	public boolean isSaveOnCloseNeeded() {
		if (!getCommandStack().isDirty() && (smartEditCommandStack == null || !smartEditCommandStack.isDirty())) {

			return false;
		}
		return true;
	}

	/**
	 * Each request for an outline page makes a new OutlinePage on a fresh TreeViewer.
	 */
	public Object getAdapter(Class type) {
		if (type == CommandStackInspectorPage.class) {
			return new CommandStackInspectorPage(getCommandStack());
		}
		if (type == IContentOutlinePage.class) {
			return new OutlinePage(new TreeViewer());
		}
		if (type == ZoomManager.class) {
			return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
		}
		return super.getAdapter(type);
	}

	/**
	 * Problem markers on the map's resource are removed before the diagram model is disposed, and
	 * a CoreException there is printed without stopping the disposal.
	 */
	public void dispose() {
		try {
			MapFactory2.getResource(((MapEditorInput) getEditorInput()).getMapDiagram()).deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		((MapDiagram) diagram.getMapItem()).dispose();
		super.dispose();
	}

	public ActionBarContributor getContributor() {
		return contributor;
	}

	public void setContributor(ActionBarContributor contributor) {
		this.contributor = contributor;
	}

	/**
	 * The map name property becomes the title. A selection event activates this editor and selects
	 * the edit part registered for the event's new value.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("com.obvino.mapName")) {
			setTitle(evt.getNewValue().toString());
		} else if ("com.obvino.selection".equals(evt.getPropertyName())) {
			getSite().getWorkbenchWindow().getActivePage().activate(this);
			EditPart part = (EditPart) getGraphicalViewer().getEditPartRegistry().get(evt.getNewValue());
			getGraphicalViewer().select(part);
		}
	}

	public void setActiveTool(ToolEntry tool) {
		getPaletteViewer().setActiveTool(tool);
	}

	/**
	 * The customizer gets the lazily built paletteRoot field, so getPaletteRoot must have run by
	 * this point.
	 */
	protected void configurePaletteViewer() {
		super.configurePaletteViewer();
		PaletteViewer viewer = getPaletteViewer();
		viewer.setContextMenu(new PaletteContextMenuProvider(viewer));
		viewer.setCustomizer(new MapPaletteCustomizer(paletteRoot));
	}

	/**
	 * Adds an unnamed template that is marked dirty, so the template save operation writes it.
	 */
	public void addTemplateEntry(List models) {
		addTemplateEntry(null, models, true);
	}

	/**
	 * A missing name becomes "Template #n", where n is the current entry count plus one, so two
	 * existing templates give "Template #3". templatesChanged only ever turns on here. The save
	 * operation then runs at once in the workbench window, without forking and without a cancel
	 * option.
	 */
	private void addTemplateEntry(String templateName, List models, boolean dirtyFlg) {
		PaletteViewer viewer = getPaletteViewer();
		PaletteRoot paletteRoot = (PaletteRoot) viewer.getContents().getModel();
		PaletteContainer templates = getContainer(paletteRoot, TEMPLATES_CAPTION, true);
		if (templateName == null) {
			int idx = templates.getChildren().size() + 1;
			templateName = "Template #" + idx;
		}
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		TemplateToolEntry template = new TemplateToolEntry(templateName, templateName, sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE),
				sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE), models);
		template.setDirty(dirtyFlg);
		templates.add(template);
		templatesChanged = templatesChanged || dirtyFlg;
		ApplicationWindow window = (ApplicationWindow) getEditorSite().getPage().getWorkbenchWindow();
		try {
			window.run(false, false, createSaveTemplateOperation());
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, "Error", "DAO Error: " + e.getMessage());
		}
	}

	/**
	 * Tool entries carry the property map, and a missing name becomes "Tool #n", counted the same
	 * way as templates.
	 */
	public void addToolEntry(String toolName, Map properties) {
		PaletteViewer viewer = getPaletteViewer();
		PaletteRoot paletteRoot = (PaletteRoot) viewer.getContents().getModel();
		PaletteContainer tools = getContainer(paletteRoot, TOOLS_CAPTION, true);
		if (toolName == null) {
			int idx = tools.getChildren().size() + 1;
			toolName = "Tool #" + idx;
		}
		PropertyToolEntry toolEntry = new PropertyToolEntry(toolName, toolName, WorkbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE),
				WorkbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE), properties);
		tools.add(toolEntry);
	}

	/**
	 * Finds a top-level palette drawer by exact label, and can create a new drawer when none
	 * matches. Every child of the root is cast to PaletteContainer.
	 */
	private PaletteContainer getContainer(PaletteRoot root, String name, boolean createIfNotExist) {
		PaletteContainer rc = null;
		for (int i = 0; i < root.getChildren().size(); i++) {
			rc = (PaletteContainer) root.getChildren().get(i);
			if (name.equals(rc.getLabel())) {
				return rc;
			}
		}
		if (createIfNotExist) {
			rc = new PaletteDrawer(name);
			paletteRoot.add(rc);
		}
		return rc;
	}

	public MapEditDomain getMapEditDomain() {
		return (MapEditDomain) super.getEditDomain();
	}

	public String getTitleToolTip() {
		return "";
	}

	/**
	 * Null or empty input writes nothing. Each template is saved as a map in the data source's
	 * internal templates folder, and a DAO failure is rethrown as EditorDAOSysException.
	 */
	private void saveTemplates(Map templates, String dsName, String contextName) {
		if (templates == null || templates.isEmpty()) {
			return;
		}
		Folder folder;
		try {
			folder = FolderFactory.getFolder(dsName, "/_internal_templates");
			Iterator iter = templates.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				List models = (List) templates.get(name);
				saveTemplate(dsName, name, models, folder.getId(), contextName);
			}
		} catch (DAOException e) {
			throw new EditorDAOSysException(e.getMessage());
		}
	}

	/**
	 * A map with the same name in the folder is deleted, then recreated in the given context.
	 * Every model that is not a Link is added to the new top layer if its parent was a layer, and
	 * to the diagram root otherwise.
	 */
	@SuppressWarnings("unchecked")
	private void saveTemplate(String dsName, String name, List models, Integer folderID, String contextName) throws DAOException {
		Map<String, String> maps = DBUtil.getDao(dsName).getFolderMaps(folderID);
		if (maps.keySet().contains(name)) {
			// Delete all items - work around
			DBUtil.getDao(dsName).deleteMap(name, folderID);
		}
		MapEditorInput input = MapFactory2.createMap(dsName, name, folderID, contextName);
		MapDiagram diagram = (MapDiagram) input.getMapDiagram().getRootItem().getMapItem();
		LayerModel layerModel = (LayerModel) diagram.getPropertyValue("com.obvino.top layer");
		for (int i = 0, size = models.size(); i < size; i++) {
			AbstractMapItem item = (AbstractMapItem) models.get(i);
			if (!(((IMapItemProxy) item).getMapItem() instanceof Link)) {
				if (item.getParent() instanceof LayerModel) {
					layerModel.addChild(item);
				} else {
					diagram.addChild(item);
				}
			}
		}
		DBUtil.getDao(dsName).saveMap(input.getMapDiagram());
	}

	/**
	 * Of the two view ids, only views that are MapsRepositoryView instances are refreshed from
	 * their current input. Nothing happens when there is no active page.
	 */
	private void refreshViews() {
		List viewIDs = new ArrayList<>(2);
		viewIDs.add("com.obvino.editor.repository.MapsRepositoryView");
		viewIDs.add("com.obvino.editor.repository.FilesRepositoryView");

		IWorkbenchPage page = getSite().getWorkbenchWindow().getActivePage();
		if (page == null) {
			return;
		}
		for (int i = 0, size = viewIDs.size(); i < size; i++) {
			Object view = page.findView((String) viewIDs.get(i));
			if (view instanceof MapsRepositoryView) {
				MapsRepositoryView.MyTreeViewer viewer = ((MapsRepositoryView) view).getViewer();
				viewer.refresh(viewer.getInput());
			}
		}
	}

	private void addDropTarget() {
	}

	public boolean isSmartEditingOn() {
		return smartEditingOn;
	}

	public void setSmartEditingOn(boolean smartEditingOn) {
		this.smartEditingOn = smartEditingOn;
	}

	/**
	 * Created on first request, which is what lets isSaveOnCloseNeeded count smart-editing
	 * changes.
	 */
	public CommandStack getSmartEditCommandStack() {
		if (smartEditCommandStack == null) {
			smartEditCommandStack = new CommandStack();
		}
		return smartEditCommandStack;
	}

	/**
	 * Undoes every smart-editing command, disposes the stack and turns smart editing off. The
	 * disposed stack object stays in the field.
	 */
	public void undoSmartEditingCommands() {
		if (smartEditCommandStack != null) {
			while (smartEditCommandStack.canUndo()) {
				smartEditCommandStack.undo();
			}
			smartEditCommandStack.dispose();
			smartEditingOn = false;
		}
	}

	public Map<String, List<SmartEditorData>> getSmartEditorData() {
		if (smartEditorData == null) {
			smartEditorData = new HashMap<>();
		}
		return smartEditorData;
	}

	public void setSmartEditorData(Map smartEditor) {
		this.smartEditorData = smartEditor;
	}

	public boolean isLabelsON() {
		return labelsON;
	}

	public void setLabelsON(boolean labelsON) {
		this.labelsON = labelsON;
	}

}
