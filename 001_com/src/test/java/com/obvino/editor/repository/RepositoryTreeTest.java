/*
 * Checks the repository tree over a Derby data source: which folders, files, nomenclatures and
 * maps appear under a data source element, their names, paths and properties, renaming through
 * RenameElementAction, listing contexts, opening a map link onto an editor already open, and a
 * source that cannot be reached. plugins() prepares static state once for the class: a workspace
 * object for the resources plug-in, the plug-in instances and the Derby DAO binding. Each test
 * calls open to register a data source named dsName over a folder or a file and get its DAO,
 * builds content through FolderFactory, the DAO or MapFactory2, and reads it back through
 * dataSource, child and names. closeDataSource closes the DAO and unregisters the source after
 * each test.
 */
package com.obvino.editor.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvino.common.Constants;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.derby.DerbyDAO;
import com.obvino.dao2.derby.DerbyDataSourceInfo;
import com.obvino.dao2.derby.DerbyTestCase;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.ModelPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

import sun.misc.Unsafe;

/**
 * The repository tree and its operations on a Derby data source in a temporary folder, with the
 * plug-ins' start done by hand.
 */
public class RepositoryTreeTest {

	/**
	 * Static, so each test instance (one per test method) takes a new name such as "ds1" or "ds2"
	 * in the plug-in's data source manager, which the whole class shares.
	 */
	private static int count;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dsName = "ds" + (++count);

	@BeforeClass
	public static void plugins() throws Exception {
		// The elements are handles of a workspace; an unopened one is enough for them. Loading its
		// class asks the platform's bundle context for the OS, so an empty context stands in.
		Field context = InternalPlatform.class.getDeclaredField("context");
		// The platform's private bundle context is replaced by a proxy that answers null to every
		// call; it is only needed while the Workspace class loads.
		context.setAccessible(true);
		context.set(InternalPlatform.getDefault(), Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				}));
		// allocateInstance creates a Workspace without running any constructor; it goes into the
		// static workspace field of ResourcesPlugin, so code that asks that plug-in for the
		// workspace gets this unopened object.
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Field workspace = ResourcesPlugin.class.getDeclaredField("workspace");
		workspace.setAccessible(true);
		workspace.set(null, ((Unsafe) theUnsafe.get(null)).allocateInstance(Workspace.class));
		// The bundle context is set back to null once the Workspace class has loaded.
		context.set(InternalPlatform.getDefault(), null);
		// A static method cannot use the TemporaryFolder rule, so Derby's log goes to the system
		// temporary directory instead.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		new ModelPlugin().setImageSource(new ImageSource());
		new Dao2Plugin();
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new DerbyTestCase.ClasspathDerbyDAO());
	}

	@After
	public void closeDataSource() {
		DBUtil.closeDAO(dsName);
		// Unregistering the data source keeps the shared manager to the sources of the tests that
		// are running.
		Dao2Plugin.getDefault().getDsManager().removeDataSource(Dao2Plugin.getDefault().getDsManager().getDataSource(dsName));
	}

	/**
	 * The path may be a folder or a file; registering comes before getDao, so the DAO opens under
	 * dsName.
	 */
	private DAO open(File database) {
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(database.getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		return DBUtil.getDao(dsName);
	}

	private DataSourceElement dataSource() {
		// Data source elements are the children of a project element; the one named dsName is
		// picked, and an AssertionError is thrown if the tree lacks it.
		Object[] dataSources = new ProjectElement("project", new Integer(0), null).getChildren(null);
		for (int i = 0; i < dataSources.length; i++) {
			if (dsName.equals(((DataSourceElement) dataSources[i]).getName()))
				return (DataSourceElement) dataSources[i];
		}
		throw new AssertionError(dsName + " not in the tree");
	}

	private static MapModelElement child(MapModelElement parent, String name) {
		// Passes the parent as the argument of its own getChildren; the search is linear and takes
		// the first child with the name.
		Object[] children = parent.getChildren(parent);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(((MapModelElement) children[i]).getName()))
				return (MapModelElement) children[i];
		}
		throw new AssertionError(name + " not under " + parent.getName());
	}

	private static String[] names(MapModelElement parent) {
		Object[] children = parent.getChildren(parent);
		String[] rc = new String[children.length];
		for (int i = 0; i < children.length; i++)
			rc[i] = ((MapModelElement) children[i]).getName();
		// Sorting makes the assertions independent of the tree's order: for example "b" comes
		// before "notes.txt", and "a" before "units".
		Arrays.sort(rc);
		return rc;
	}

	@Test
	public void treeShowsFoldersFilesAndNomenclatures() throws Exception {
		DAO dao = open(tmp.newFolder());
		// The root folder is looked up by the path "/"; folder a goes under it, b under a, and the
		// file into a.
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		Folder a = FolderFactory.createFolder(dsName, "a", Context.ROOT_CONTEXT, root);
		FolderFactory.createFolder(dsName, "b", Context.ROOT_CONTEXT, a.getId());
		dao.importFile(a.getId(), "notes.txt", new ByteArrayInputStream(new byte[] { 1 }), null);
		dao.createNomenclature("units", "units of measure");

		DataSourceElement ds = dataSource();
		assertTrue(ds.isValid());
		// the hidden templates folder stays out
		assertArrayEquals(new String[] { "a", "units" }, names(ds));
		assertTrue(child(ds, "units") instanceof NomenclatureElement);
		FolderElement folder = (FolderElement) child(ds, "a");
		assertArrayEquals(new String[] { "b", "notes.txt" }, names(folder));
		FolderElement b = (FolderElement) child(folder, "b");
		assertEquals(dsName, b.getDsName());
		assertEquals(Context.ROOT_CONTEXT, b.getContextName());
		// For the data source "ds1" the path reads "/obvino/ds1/a/b": the data source name sits
		// under "/obvino/", followed by the folder names.
		assertEquals("/obvino/" + dsName + "/a/b", b.getFullPath().toString());
		FileElement file = (FileElement) child(folder, "notes.txt");
		// The file element carries the id that the DAO lists for notes.txt in folder a.
		assertEquals(dao.getFolderFiles(a.getId()).get("notes.txt"), file.getFileID());
	}

	@Test
	public void mapPathIsTheOneItsEditorHolds() throws Exception {
		open(tmp.newFolder());
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		Folder a = FolderFactory.createFolder(dsName, "a", Context.ROOT_CONTEXT, root);
		FolderElement folder = (FolderElement) child(dataSource(), "a");
		// A map name holding a slash. The element's path may spell that slash as "&slash;", so it
		// is replaced before comparing with the path that MapEntity builds for the same map.
		MapElement map = new MapElement("TCA/urea", Context.ROOT_CONTEXT, null, folder);
		assertEquals("TCA/urea", map.getName());
		assertEquals(new MapEntity(null, dsName, "TCA/urea", a.getId(), Context.ROOT_CONTEXT).getFullPath().toString(),
				map.getFullPath().toString().replaceAll("&slash;", "/"));
	}

	@Test
	public void newMapIsShownWithItsContextAndRenamed() throws Exception {
		DAO dao = open(tmp.newFolder());
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		// A map saved into the root folder appears directly under the data source element.
		dao.saveMap(MapFactory2.createMapObject(dsName, "glycolysis", root, Context.ROOT_CONTEXT));
		MapElement map = (MapElement) child(dataSource(), "glycolysis");
		assertEquals(Context.ROOT_CONTEXT, map.getPropertyValue(Constants.MAP_CONTEXT_PROPERTY));
		String id = map.getMapId();
		// Renaming keeps the map's id, so the renamed element points at the same stored map.
		RenameElementAction.rename(map, "TCA cycle");
		assertArrayEquals(new String[] { "TCA cycle" }, names(dataSource()));
		assertEquals(id, ((MapElement) child(dataSource(), "TCA cycle")).getMapId());
	}

	@Test
	public void renamedFolderKeepsItsSubfolders() throws Exception {
		open(tmp.newFolder());
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		Folder a = FolderFactory.createFolder(dsName, "a", Context.ROOT_CONTEXT, root);
		Folder b = FolderFactory.createFolder(dsName, "b", Context.ROOT_CONTEXT, a.getId());
		// Renaming folder a to c also changes the stored full path of its subfolder from "/a/b" to
		// "/c/b".
		RenameElementAction.rename(child(dataSource(), "a"), "c");
		assertArrayEquals(new String[] { "c" }, names(dataSource()));
		assertEquals("/c/b", FolderFactory.getFolder(dsName, b.getId()).getFullPath());
	}

	@Test
	public void contextsOfTheDataSourceAreListed() throws Exception {
		open(tmp.newFolder());
		// A new data source lists exactly one context, the root context.
		Object[] contexts = new ContextContentProvider(dsName).getElements(new ProjectElement("project", new Integer(0), null));
		assertEquals(1, contexts.length);
		assertEquals(Context.ROOT_CONTEXT, ((ContextElement) contexts[0]).getContext().getName());
	}

	@Test
	public void linkUnderRootActivatesTheOpenEditorOfTheMap() throws Exception {
		DAO dao = open(tmp.newFolder());
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		dao.saveMap(MapFactory2.createMapObject(dsName, "glycolysis", root, Context.ROOT_CONTEXT));
		// The editor's input is built from the stored map, so the link can find that editor by its
		// input.
		final MapEditorInput input = new MapEditorInput(dao.loadMap("glycolysis", root));
		final Object[] activated = new Object[1];
		// the window as the link sees it: one editor open, showing the map
		final IEditorPart editor = (IEditorPart) proxy(IEditorPart.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getEditorInput".equals(method.getName()) ? input : null;
			}
		});
		final Object reference = proxy(IEditorReference.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getEditor".equals(method.getName()) ? editor : null;
			}
		});
		// The page hands out the one editor reference and records the argument of activate, so the
		// test can check which editor was brought forward.
		final Object page = proxy(IWorkbenchPage.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if ("activate".equals(method.getName()))
					activated[0] = args[0];
				return "getEditorReferences".equals(method.getName()) ? new IEditorReference[] { (IEditorReference) reference } : null;
			}
		});
		IWorkbenchWindow window = (IWorkbenchWindow) proxy(IWorkbenchWindow.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getActivePage".equals(method.getName()) ? page : null;
			}
		});
		// the path of the link "emp://root/glycolysis"
		MapFactory2.openMap(window, dsName, "/root/glycolysis", new NullProgressMonitor());
		// The editor that holds the map's input must be the one activated.
		assertSame(editor, activated[0]);
	}

	private static Object proxy(Class type, InvocationHandler handler) {
		// The proxy is defined in the interface's own class loader, and its handler decides every
		// answer.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}

	@Test
	public void unreachableDataSourceShowsNothing() throws Exception {
		// a file where the database folder should be created
		open(tmp.newFile());
		DataSourceElement ds = dataSource();
		// Over a file, the element reports itself as not valid and lists no children, rather than
		// throwing.
		assertFalse(ds.isValid());
		assertEquals(0, ds.getChildren(ds).length);
	}
}
