/*
 * Turns saved editor state, map IDs and paths into open map editors. createElement rebuilds a
 * MapEditorInput from memento keys: it reuses an input already shown in an editor, loads a stored
 * map, or creates an empty one. loadMap fetches the entity, records validation results as problem
 * markers on a workspace MapElement, and attaches item lists from templates in
 * /_internal_templates that share the map's context. The openMap variants resolve a folder ID,
 * then either activate a matching open editor or load the map and open a new editor. Workspace
 * resources for a map and its folder chain are created on demand.
 */
package com.obvino.editor;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.ResourceInfo;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MapFactory2 implements IElementFactory {

	private static final Logger logger = Logger.getLogger(MapFactory2.class);

	/**
	 * Restores an editor input from the memento keys map.name, ds.name and folder.id. It returns
	 * null when the data source has no DAO or when any DAO lookup fails. An open map editor
	 * matching all three keys is reused. Otherwise the map is loaded if the folder listing
	 * contains the name, or created in the folder's context if it does not.
	 */
	public IAdaptable createElement(IMemento memento) {
		MapEditorInput rc = null;
		String name = memento.getString("map.name");
		String dsName = memento.getString("ds.name");
		Integer folderID = memento.getInteger("folder.id");
		Map folderMaps = null;
		try {
			DAO dao = DBUtil.getDao(dsName);
			if (dao == null) {
				return null;
			}
			folderMaps = dao.getFolderMaps(folderID);
		} catch (DAOException e) {
			return null;
		}
		IWorkbench w = PlatformUI.getWorkbench();
		// With no active page the open-editor check is skipped, and the map is loaded or created
		// directly.
		if (w.getActiveWorkbenchWindow().getActivePage() != null) {
			IEditorReference[] er = w.getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			for (int i = 0; i < er.length; i++) {
				// getEditor(false) does not restore editors that have not been created yet; those
				// come back as null and fail the instanceof test.
				IEditorPart ep = er[i].getEditor(false);
				if (ep instanceof MapEditor) {
					MapEditorInput mei = (MapEditorInput) ep.getEditorInput();
					IMapEntity me = mei.getMapDiagram();
					if (me.getName().equals(name) && me.getDsName().equals(dsName) && me.getFolder().equals(folderID))
						return mei;
				}
			}
		}
		// Names found in the folder listing are stored maps. An unknown name becomes a new,
		// unsaved map in that folder, using the folder's context.
		if (folderMaps.containsKey(name))
			try {
				rc = loadMap(dsName, name, folderID);
			} catch (DAOException e) {
				return null;
			}
		else {
			Folder folder = null;
			try {
				folder = FolderFactory.getFolder(dsName, folderID);
			} catch (DAOException e) {
				return null;
			}
			rc = createMap(dsName, name, folderID, folder.getContext());
		}
		return rc;
	}

	public static MapEditorInput createMap(String dsName, String name, Integer folderID, String contextName) {
		MapEntity entity = createMapObject(dsName, name, folderID, contextName);
		return new MapEditorInput(entity);
	}

	/**
	 * Builds an in-memory map with no ID: a root Map item whose diagram holds a new LayerModel
	 * under the property com.obvino.top layer. Both items come from proxy factories for the named
	 * context. Returns null when the context cannot be read.
	 */
	public static MapEntity createMapObject(String dsName, String name, Integer folderID, String contextName) {
		MapEntity entity = new MapEntity(null, dsName, name, folderID, contextName);
		Context context = null;
		try {
			context = ContextFactory.getContext(dsName, contextName);
		} catch (DAOException e) {
			return null;
		}
		// Both type names must be object types in the context. The root item's inner item is cast
		// to MapDiagram, so the Map type must produce one.
		MapItemProxyFactory mapFactory = new MapItemProxyFactory(context, "com.obvino.Map");
		MapItem mapItem = (MapItem) mapFactory.getNewObject();
		MapItemProxyFactory layerModelFactory = new MapItemProxyFactory(context, "com.obvino.LayerModel");
		MapItem layerModel = (MapItem) layerModelFactory.getNewObject();
		MapDiagram diagram = (MapDiagram) mapItem.getMapItem();
		diagram.setPropertyValue("com.obvino.top layer", layerModel.getMapItem());
		diagram.setContextName(contextName);
		diagram.setDsName(dsName);
		entity.setRootItem(mapItem);
		return entity;
	}

	/**
	 * Loads a stored map, refreshes its problem markers and attaches templates. A CoreException
	 * from validation is only printed, and the map still opens. A DAOException from loading or
	 * from the template lookup propagates to the caller.
	 */
	public static MapEditorInput loadMap(String dsName, String name, Integer folderID) throws DAOException {
		MapEntity entity = DBUtil.getDao(dsName).loadMap(name, folderID);
		try {
			validateMap(entity);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		MapEditorInput rc = new MapEditorInput(entity);
		openTemplates(rc);
		return rc;
	}

	/**
	 * For each template in /_internal_templates whose listed context equals this map's context,
	 * collects the diagram's children, the children of its top layer, and every connection
	 * reachable from those items. The lists are stored in a map keyed by template name and set on
	 * the editor input. The template folder must exist.
	 */
	private static void openTemplates(MapEditorInput editorInput) throws DAOException {
		String dsName = editorInput.getMapDiagram().getDsName();
		Folder folder = FolderFactory.getFolder(dsName, "/_internal_templates");
		String contextName = editorInput.getMapDiagram().getContextName();
		Map templates = DBUtil.getDao(dsName).getFolderMaps(folder.getId());
		Map templatesMap = new HashMap();
		for (Iterator tIt = templates.keySet().iterator(); tIt.hasNext();) {
			String templateName = (String) tIt.next();
			if (contextName.equals(templates.get(templateName))) {
				IMapEntity templateEntity = DBUtil.getDao(dsName).loadMap(templateName, folder.getId());
				MapDiagram tplDiagram = (MapDiagram) templateEntity.getRootItem().getMapItem();
				List resultList = tplDiagram.getChildren();
				IContainer layerModel = (IContainer) tplDiagram.getPropertyValue("com.obvino.top layer");
				resultList.addAll(layerModel.getChildren());
				// Connections are extracted only after both child lists are merged, so links on
				// top-layer items are included too.
				resultList.addAll(extractLinks(resultList));
				templatesMap.put(templateName, resultList);
			}
		}
		editorInput.setTemplatesMap(templatesMap);
	}

	/**
	 * Recursively gathers the source and target connections of each connection-target item,
	 * descending into containers. The Set keeps a link reached from both ends only once; for
	 * example, a link from A to B appears among A's sources and B's targets but is stored once.
	 */
	private static Collection extractLinks(List mapChildren) {
		Set rc = new HashSet();
		int size = mapChildren.size();
		for (int i = 0; i < size; i++) {
			AbstractMapItem item = (AbstractMapItem) mapChildren.get(i);
			// A proxy is replaced by the item it wraps, so the type checks below see the real
			// item.
			if (item instanceof IMapItemProxy)
				item = ((IMapItemProxy) item).getMapItem();
			if (item instanceof ConnectionTargetItem) {
				rc.addAll(((ConnectionTargetItem) item).getSourceConnections());
				rc.addAll(((ConnectionTargetItem) item).getTargetConnections());
			}
			if (item instanceof AbstractContainer)
				rc.addAll(extractLinks(((AbstractContainer) item).getChildren()));
		}
		return rc;
	}

	/**
	 * Looks up a map by UUID, then opens it by name and folder. If the lookup fails, it shows a
	 * Broken URL dialog, logs the error and throws EditorRuntimeException.
	 */
	public static void openMapByID(IWorkbenchWindow window, String dsName, String id, IProgressMonitor monitor) {
		MapEntity map = null;
		try {
			map = DBUtil.getDao(dsName).getMapByID(id);
		} catch (DAOException e) {
			MessageDialog.openError(null, "Broken URL", "Map with UUID " + id + " is not found in datasource " + dsName);
			logger.info("Map with UUID " + id + " is not found in datasource " + dsName, e);
			throw new EditorRuntimeException(e);
		}
		openMap(window, dsName, map.getName(), map.getFolder(), monitor);
	}

	public static void openMapByChildID(IWorkbenchWindow window, String dsName, String id, IProgressMonitor monitor) {
		MapEntity map = null;
		try {
			map = DBUtil.getDao(dsName).getMapByChildID(id);
		} catch (DAOException e) {
			MessageDialog.openError(null, "Broken URL", "Map containing element with UUID " + id + " in datasource " + dsName + " is not found!");
			logger
					.info("Map containing element with UUID " + id + " in datasource " + dsName + " is not found!",
							e);
			throw new EditorRuntimeException(e);
		}
		// The opened part is cast to MapEditor. Its edit part registry maps model objects to edit
		// parts, which is how the item with the matching ID is found.
		IEditorPart part = openMap(window, dsName, map.getName(), map.getFolder(), monitor);
		GraphicalViewer viewer = ((MapEditor) part).getGraphicalViewer();
		Map registry = viewer.getEditPartRegistry();
		for (Iterator it = registry.keySet().iterator(); it.hasNext();) {
			Object model = it.next();
			if ((model instanceof MapItem) && id.equals(((MapItem) model).getId())) {
				EditPart p = (EditPart) registry.get(model);
				// The selection is cleared and pending viewer updates are flushed before
				// selecting, so the edit parts of a freshly opened map are current.
				viewer.deselectAll();
				viewer.flush();
				viewer.appendSelection(p);
				viewer.reveal(p);
				// Only the first matching item is selected and revealed.
				break;
			}
		}
	}

	/**
	 * Splits a full path into folder path and map name. For example, /a/b/Map1 gives the name Map1
	 * and, once the trailing slash is removed, the folder /a/b; /Map1 gives the folder /. If the
	 * folder lookup fails and no prefix applies, the first error is rethrown and wrapped in
	 * EditorRuntimeException.
	 */
	public static void openMap(IWorkbenchWindow window, String dsName, String fullPath, IProgressMonitor monitor) {
		String name = getNameFromFullPath(fullPath);
		String folderPath = fullPath.substring(0, fullPath.length() - name.length());
		if (!"/".equals(folderPath) && folderPath.endsWith("/"))
			folderPath = folderPath.substring(0, folderPath.length() - 1);
		Integer folderID = null;
		try {
			folderID = FolderFactory.getFolder(dsName, folderPath).getId();
		} catch (DAOException firstException) {
			try {
				// Retry with a known leading path prefix stripped
				if (folderPath.startsWith("/root"))
					folderID = FolderFactory.getFolder(dsName, folderPath.length() == 5 ? "/" : folderPath.substring(5)).getId();
				else if (folderPath.startsWith("/obvino/root")) {
					// /obvino/root is 12 characters long, so a path of exactly that length maps to
					// the root folder /, and /obvino/root/x maps to /x. /root (5 characters) is
					// handled the same way.
					folderID = FolderFactory.getFolder(dsName, folderPath.length() == 12 ? "/" : folderPath.substring(12)).getId();
				} else if (folderPath.startsWith("/" + dsName)) {
					// For data source ds, /ds/x becomes /x. The bare /ds leaves an empty string,
					// which is replaced by /.
					String folderPathStripped = folderPath.substring(dsName.length() + 1);
					if("".equals(folderPathStripped)){
						folderPathStripped = "/";
					}
					folderID = FolderFactory.getFolder(dsName, folderPathStripped).getId();
				} else
					throw firstException;

			} catch (DAOException e) {
				throw new EditorRuntimeException(e);
			}
		}
		if (folderID == null) {
			MessageDialog.openError(null, "Broken URL", "Folder " + folderPath + " not found");
			logger.info("folder " + folderPath + " not found");
		}
		openMap(window, dsName, name, folderID, monitor);
	}

	/**
	 * Activates an open map editor that matches name, folder ID and data source; otherwise loads
	 * the map and opens it in com.obvino.editor.editor. A PartInitException shows an error dialog
	 * and is rethrown as RuntimeException, and a DAOException becomes EditorRuntimeException. On
	 * the load path the monitor is marked done whether loading succeeds or throws.
	 */
	public static IEditorPart openMap(IWorkbenchWindow window, String dsName, String name, Integer folderID,
			IProgressMonitor monitor) {
		IWorkbenchPage workbenchPage = window.getActivePage();
		IEditorReference[] editorsReferences = workbenchPage.getEditorReferences();
		IEditorPart rc = null;
		for (int i = 0; i < editorsReferences.length; i++) {
			// getEditor(true) restores editors not yet created so their inputs can be compared,
			// unlike the check in createElement.
			IEditorPart editor = editorsReferences[i].getEditor(true);
			if (editor != null) {
				IEditorInput input = editor.getEditorInput();
				if (input instanceof MapEditorInput) {
					IMapEntity entity = ((MapEditorInput) input).getMapDiagram();
					String openedName = entity.getName();
					Integer openedMapFolder = entity.getFolder();
					if (openedName.equals(name) && openedMapFolder.equals(folderID) && dsName.equals(entity.getDsName())) {
						workbenchPage.activate(editor);
						return editor;
					}
				}
			}
		}
		try {
			IEditorInput input = MapFactory2.loadMap(dsName, name, folderID);
			rc = window.getActivePage().openEditor(input, "com.obvino.editor.editor");
		} catch (PartInitException e) {
			e.printStackTrace();
			ErrorDialog.openError(window.getShell(), "Error", e.getMessage(), null);
			throw new RuntimeException(e.getMessage());
		} catch (DAOException e) {
			e.printStackTrace();
			throw new EditorRuntimeException(e);
		} finally {
			monitor.done();
		}
		return rc;
	}

	/**
	 * Builds the workspace MapElement for a map under its folder chain. Slashes in the map name
	 * are replaced with &slash;, and the context description is left empty when the context cannot
	 * be read. The element is created in the workspace only if there is no resource info at its
	 * path yet.
	 */
	public static MapElement getResource(IMapEntity entity) throws CoreException {
		String contextDescription = "";
		try {
			Context ctx = ContextFactory.getContext(entity.getDsName(), entity.getContextName());
			contextDescription = ctx.getDescription();
		} catch (DAOException e) {
			e.printStackTrace();
		}
		MapElement resource = new MapElement(entity.getName().replaceAll("/", "&slash;"), entity.getContextName(), contextDescription,
				getFolderElement(entity.getDsName(), entity.getFolder()));
		Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
		// prepareOperation and beginOperation pair with the endOperation call below;
		// createResource runs between them.
		workspace.prepareOperation(null, null);
		workspace.beginOperation(true);
		ResourceInfo info = workspace.getResourceInfo(resource.getFullPath(), false, true);
		if (info == null) {
			workspace.createResource(resource, info, false, true, true);
		}
		workspace.endOperation(null, true, null);
		return resource;
	}

	/**
	 * Clears all PROBLEM markers on the map resource and everything below it, then validates the
	 * item tree from the root against the root's context. Returns false if any item failed.
	 */
	public static boolean validateMap(IMapEntity entity) throws CoreException {
		MapElement resource = getResource(entity);
		resource.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		MapItem rootItem = (MapItem) entity.getRootItem();
		Context context = rootItem.getContext();
		boolean rc = validateMapItem(rootItem, context, resource);
		return rc;
	}

	/**
	 * Checks each attribute of an item against its object type. A required attribute fails when
	 * its value is null or its string form is empty. A non-empty value fails when the type has a
	 * compiled pattern and the value does not match it. Each failure adds an error marker carrying
	 * itemID. Children are combined with &=, which does not short-circuit, so every child is
	 * validated even after an earlier failure.
	 */
	private static boolean validateMapItem(MapItem mapItem, Context context, MapElement resource)
			throws CoreException {
		boolean rc = true;
		ObjectType type = context.getType(mapItem.getObjectType());
		for (Iterator it = mapItem.getAttributeNames().iterator(); it.hasNext();) {
			String attributeName = (String) it.next();
			Object attributeValue = mapItem.getMapItem().getPropertyValue(attributeName);
			if (type.isRequired(attributeName) && (attributeValue == null || "".equals(attributeValue.toString()))) {
				Map attributes = new HashMap();
				attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				String id = mapItem.getId();
				// An item without an ID gets its negated hash code as itemID; for example, hash 42
				// gives "-42".
				if (id == null)
					id = new Integer(-mapItem.hashCode()).toString();
				attributes.put("itemID", id);
				resource.createMarker(IMarker.PROBLEM, "Property \"" + attributeName + "\" in " + type.getLabel() + " is required", attributes);
				rc = false;
			}
			java.util.regex.Pattern regexp = type.getCompiledRegexp(attributeName);
			// Empty values skip the pattern check, so a required but empty attribute produces only
			// the required-property marker.
			if (regexp != null && attributeValue != null && !"".equals(attributeValue.toString())) {
				Matcher m = regexp.matcher(attributeValue.toString());
				// matches() tests the whole value, so the pattern [0-9]+ rejects 12a.
				if (!m.matches()) {
					Map attributes = new HashMap();
					attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
					String id = mapItem.getId();
					if (id == null)
						id = new Integer(-mapItem.hashCode()).toString();
					attributes.put("itemID", id);
					resource.createMarker(IMarker.PROBLEM,
							"Value \"" + attributeValue.toString() + "\" in property \"" + attributeName + "\" in " + type.getLabel()
									+ " doesn't match pattern \"" + type.getRegexp(attributeName) + "\"", attributes);
					rc = false;
				}
			}
		}
		for (int i = 0; i < mapItem.getChildrenCount(); i++) {
			rc &= validateMapItem(mapItem.getChild(i), context, resource);
		}
		return rc;
	}

	/**
	 * Builds the folder element chain by building the parent first. The folder with no parent
	 * becomes a DataSourceElement carrying the data source info. Each level is created in the
	 * workspace if its path has no resource info yet. A failed folder lookup becomes
	 * EditorRuntimeException.
	 */
	private static FolderElement getFolderElement(String dsName, Integer folderID) throws CoreException {
		Folder folder = null;
		try {
			folder = FolderFactory.getFolder(dsName, folderID);
		} catch (DAOException e) {
			throw new EditorRuntimeException(e);
		}
		FolderElement rc = null;
		if (folder.getParent() != null) {
			FolderElement parent = getFolderElement(dsName, folder.getParent());
			rc = new FolderElement(folder.getName(), folder.getId(), parent);
		} else {
			rc = new DataSourceElement(folder.getName(), folder.getId(), null);
			DataSourceInfo dsInfo = Dao2Plugin.getDefault().getDsManager().getDataSource(dsName);
			((DataSourceElement) rc).setDsInfo(dsInfo);
		}
		Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
		workspace.prepareOperation(null, null);
		workspace.beginOperation(true);
		ResourceInfo info = workspace.getResourceInfo(rc.getFullPath(), false, true);
		if (info == null) {
			workspace.createResource(rc, info, false, true, true);
		}
		workspace.endOperation(null, true, null);
		return rc;
	}

	/**
	 * Returns the last token between slashes, ignoring empty segments: /a/b/Map1 gives Map1, /a/b/
	 * gives b, and both / and the empty string give the empty string.
	 */
	public static String getNameFromFullPath(String fullPath) {
		StringTokenizer tmp = new StringTokenizer(fullPath, "/");
		String name = "";
		while (tmp.hasMoreTokens()) {
			name = (String) tmp.nextElement();
		}
		return name;
	}

}
