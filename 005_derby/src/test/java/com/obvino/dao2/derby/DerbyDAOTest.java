/*
 * Exercises the data layer on a Derby data source prepared by DerbyTestCase, which supplies
 * dsName, dao and tmp. It covers creating and moving a data source, updating the schema, folders,
 * saving and loading maps, contexts with their types and defaults, glossary properties, stored
 * files, search and zip backup. The helpers build maps as the creation wizard does: a diagram item
 * whose "com.obvino.top layer" property holds a layer, to which shapes are added and from which
 * layer() reads them back. Several tests clear the ContextFactory or FolderFactory caches before
 * reading, so the values checked come from the database rather than from memory.
 */
package com.obvino.dao2.derby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.ISearchCriteria;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.SimpleSearchCriteria;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.internals.GetVersionForAboutDialog;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.FileUtil;
import com.obvino.dao2.util.ZipUtil;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.styledtext.TextProperty;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.Test;

/**
 * One test per job of the data layer, on a Derby data source in a temporary folder.
 */
public class DerbyDAOTest extends DerbyTestCase {

	@Test
	public void createDataSource() throws Exception {
		Folder root = FolderFactory.getFolder(dsName, "/");
		assertEquals(Context.ROOT_CONTEXT, root.getContext());
		assertTrue(FolderFactory.getFolder(dsName, "/" + Folder.TEMPLATES_FOLDER_NAME).isHidden());
		// The templates folder sits under root yet is not listed here, so hidden folders are left
		// out of getFolderChildren.
		assertTrue(dao.getFolderChildren(root.getId()).isEmpty());
		ObjectType symbol = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT).getType(ContextUtil.SYMBOL_TYPE);
		// A new data source seeds the symbol type with a "process arrow" child of the leg type and
		// a default size of 140x80.
		assertEquals(ContextUtil.LEG_TYPE, symbol.getPossibleChildren().get("process arrow"));
		assertEquals(new Dimension(140, 80), ((SizeProperty) symbol.getDefaultValue("com.obvino.size")).getValue());
		// A freshly created schema is at version 1.
		assertEquals(new Long(1), dao.getDBVersion());
	}

	@Test
	public void newDataSourceSymbolKeepsItsCopyExpression() throws Exception {
		// Clearing the cache makes the symbol type load from the database, so the copy expression
		// is checked as stored rather than as built in memory.
		ContextFactory.clearCache(dsName);
		ObjectType symbol = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT).getType(ContextUtil.SYMBOL_TYPE);
		assertEquals("$parent.mapName: $sources.target.text@ + $ = $targets.target.text@ + $", symbol.getDefaultValue("com.obvino.copy expression"));
	}

	@Test
	public void modifyDataSource() throws Exception {
		File moved = tmp.newFolder();
		DataSourceManager manager = Dao2Plugin.getDefault().getDsManager();
		// Copies the info and points it at a new folder. The caches are cleared, the source is
		// removed and added again, and the open DAO is closed so that getDao opens one on the new
		// location.
		DataSourceInfo info = new DataSourceInfo(manager.getDataSource(dsName));
		info.setDatabase(moved.getPath());
		ContextFactory.clearCache(dsName);
		FolderFactory.clearCache(dsName);
		manager.removeDataSource(info);
		manager.addDataSource(info);
		DBUtil.closeDAO(dsName);
		assertNotNull(DBUtil.getDao(dsName).loadFolder(null, "/"));
		// After the first load through the new DAO, the Derby files are in the moved folder.
		assertTrue(new File(moved, "internal_db_derby").isDirectory());
	}

	@Test
	public void schemaUpdate() throws Exception {
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDatabase(tmp.newFolder().getPath());
		DAO empty = new ClasspathDerbyDAO();
		empty.setDataSourceInfo(info);
		// The folder is empty, so there is no database yet; the first updateSchema creates it and
		// returns true, and the second finds it current and returns false.
		assertFalse(empty.isDBCreated());
		assertTrue(empty.updateSchema());
		assertTrue(empty.isDBCreated());
		assertEquals(new Long(1), empty.getDBVersion());
		assertFalse(empty.updateSchema());
		empty.closeDB();
	}

	@Test
	public void aboutDialogVersion() {
		StringWriter out = new StringWriter();
		new GetVersionForAboutDialog().write(new PrintWriter(out, true));
		// The about-dialog line begins with the data source name and its schema version.
		assertTrue(out.toString(), out.toString().startsWith("DB: " + dsName + " version:1"));
	}

	@Test
	public void folders() throws Exception {
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		Folder a = FolderFactory.createFolder(dsName, "a", Context.ROOT_CONTEXT, root);
		Folder b = FolderFactory.createFolder(dsName, "b", Context.ROOT_CONTEXT, a.getId());
		Folder c = FolderFactory.createFolder(dsName, "c", Context.ROOT_CONTEXT, root);
		assertEquals("/a/b", b.getFullPath());
		// Renaming: a Folder with a's id and parent but the name x is saved, and after the cache
		// is cleared b is found under the new path.
		FolderFactory.saveFolder(dsName, new Folder(dsName, a.getId(), root, "x", Context.ROOT_CONTEXT));
		FolderFactory.clearCache(dsName);
		assertEquals(b.getId(), FolderFactory.getFolder(dsName, "/x/b").getId());
		// Moving a under c carries its subtree, so b's path becomes /c/x/b.
		dao.moveFolder(a.getId(), c.getId());
		assertEquals(b.getId(), FolderFactory.getFolder(dsName, "/c/x/b").getId());
		dao.saveMap(newMap("m", b.getId()));
		// Deleting c takes its subfolders too, so the tree from root holds root alone; the map was
		// saved in b, inside the deleted subtree.
		dao.deleteFolder(c.getId());
		assertEquals(Collections.singletonList(root), dao.getFoldersTree(root));
		// An empty folder list gives no maps.
		assertTrue(dao.getMapForFolders(Collections.EMPTY_LIST).isEmpty());
	}

	@Test
	public void mapSavedAndLoaded() throws Exception {
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		File png = tmp.newFile("pic.png");
		// A 3x2 PNG is added to the image source and referred to by id from the map's root item;
		// its width of 3 is checked after loading.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		ImageItem image = ModelPlugin.getDefault().getImageSource().addImage(dsName, png.getPath(), "pic");
		MapEntity map = newMap("glycolysis", root);
		map.getRootItem().setPropertyValue("com.obvino.image", new ImageProperty(image.getId(), image.getImageData(), "pic"));
		MapItem shape = addShape(map, "Glucose");
		shape.setPropertyValue("com.obvino.size", new SizeProperty(new Dimension(60, 40)));
		// The map is saved twice, the second time after the text changed, so the second save has
		// to update the stored shape.
		dao.saveMap(map);
		shape.setPropertyValue("com.obvino.text", new TextProperty("Glucose 6-phosphate"));
		dao.saveMap(map);

		ModelPlugin.getDefault().getImageSource().clean(dsName);
		MapItem diagram = (MapItem) dao.loadMap("glycolysis", root).getRootItem();
		assertEquals(3, ((ImageProperty) diagram.getPropertyValue("com.obvino.image")).getImageData().width);
		// The shape is the first child of the top layer.
		MapItem loaded = layer(diagram).getChild(0);
		assertEquals("Glucose 6-phosphate", loaded.getPropertyValue("com.obvino.text").toString());
		assertEquals(new Dimension(60, 40), ((SizeProperty) loaded.getPropertyValue("com.obvino.size")).getValue());
	}

	@Test
	public void labelFollowingTwoShapesKeepsBothLeadersWhenSaved() throws Exception {
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		MapEntity map = newMap("glycolysis", root);
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		MapItem label = (MapItem) new MapItemProxyFactory(context, ContextUtil.LABEL_TYPE).getNewObject();
		label.setPropertyValue("com.obvino.location", new Point(0, 0));
		layer((MapItem) map.getRootItem()).addChild(label);
		MapItem glucose = addShape(map, "Glucose");
		MapItem pyruvate = addShape(map, "Pyruvate");
		glucose.setPropertyValue("com.obvino.location", new Point(10, 10));
		pyruvate.setPropertyValue("com.obvino.location", new Point(200, 10));
		label.setPropertyValue("com.obvino.leaders", Arrays.asList(new Object[] {glucose, pyruvate}));
		dao.saveMap(map);

		// Child 0 is the label, added to the layer before both shapes; it must come back with both
		// leaders, not one.
		MapItem loaded = layer((MapItem) dao.loadMap("glycolysis", root).getRootItem()).getChild(0);
		assertEquals(2, ((List) loaded.getPropertyValue("com.obvino.leaders")).size());
	}

	@Test
	public void contextsTypesAndDefaults() throws Exception {
		Context context = ContextFactory.createContext(dsName, "enzymes", "Enzyme maps");
		// A new context gets a custom-shape type carrying a text default, regexp, required flag, a
		// Direction default, a possible child and a nomenclature mapping. It is saved, the cache
		// is cleared, and each part is read back.
		ObjectType enzyme = new ObjectType("my.Enzyme", null, CustomShape.class.getName(), null, true, new HashMap());
		context.setType(enzyme);
		enzyme.setDefaultValue("com.obvino.text", new TextProperty("EC"));
		enzyme.setRegexp("com.obvino.text", "EC.*");
		enzyme.setRequired("com.obvino.text", true);
		enzyme.setDefaultValue("com.obvino.Direction", new Integer(2));
		enzyme.addPossibleChild("port", ContextUtil.PORT_TYPE);
		// Mapping the text property to the set {"KEGG"} makes "KEGG" its nomenclature.
		enzyme.getAttributesMapping().put("com.obvino.text", Collections.singleton("KEGG"));
		ContextFactory.saveContext(context);
		ContextFactory.clearCache(dsName);

		ObjectType loaded = ContextFactory.getContext(dsName, "enzymes").getType("my.Enzyme");
		assertEquals("EC", loaded.getDefaultValue("com.obvino.text").toString());
		assertTrue(loaded.isRequired("com.obvino.text"));
		assertTrue(loaded.getCompiledRegexp("com.obvino.text").matcher("EC 1.1.1.1").matches());
		assertEquals(ContextUtil.PORT_TYPE, loaded.getPossibleChildren().get("port"));
		assertEquals("KEGG", loaded.getNomenclature("com.obvino.text"));
		IPropertyDescriptor[] descriptors = loaded.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			// Direction's default of 2 is shown as "Reversible" by its descriptor's label
			// provider.
			if ("com.obvino.Direction".equals(descriptors[i].getId()))
				assertEquals("Reversible", descriptors[i].getLabelProvider().getText(loaded.getDefaultValue("com.obvino.Direction")));
		}
		assertEquals(2, descriptors.length);
		// The new context also serves the symbol type.
		assertNotNull(ContextFactory.getContext(dsName, "enzymes").getType(ContextUtil.SYMBOL_TYPE));

		dao.saveContextModification(new ContextModification("enzymes", "curator", new Date()));
		assertEquals("curator", ((ContextModification) dao.getContextModifications("enzymes").get(0)).getModUser());
		ContextFactory.deleteContext(dsName, "enzymes");
		// The DAO is closed and a fresh one is opened on the same data source, so listContexts
		// reads from the database, where the deleted context must be gone.
		DBUtil.closeDAO(dsName);
		DAO reopened = new ClasspathDerbyDAO();
		reopened.setDataSourceInfo(Dao2Plugin.getDefault().getDsManager().getDataSource(dsName));
		assertFalse(reopened.listContexts().containsKey("enzymes"));
		reopened.closeDB();
	}

	@Test
	public void toolRenamedAndItsDefaultChangedAreWritten() throws Exception {
		// as the map editor makes a tool, and the tools view then edits it in place and saves
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		// Each step (saving the tool, changing its default through setPropertyValue, then renaming
		// it) is followed by a save and a cache clear, so each change must reach the database.
		ObjectType tool = new ObjectType("New Tool", "com.obvino.Tools", CustomShape.class.getName(), null, false, new HashMap());
		context.setType(tool);
		tool.setDefaultValue("com.obvino.lineWidth", "2");
		ContextFactory.saveContext(context);
		ContextFactory.clearCache(dsName);
		context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		context.getType("New Tool").setPropertyValue("com.obvino.lineWidth", "5");
		ContextFactory.saveContext(context);
		ContextFactory.clearCache(dsName);
		context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		context.getType("New Tool").setName("Thick box");
		ContextFactory.saveContext(context);
		ContextFactory.clearCache(dsName);

		context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		// The rename leaves no type under the old name, and the renamed type keeps the default of
		// "5" set in the second step.
		assertNull(context.getType("New Tool"));
		assertEquals("5", context.getType("Thick box").getDefaultValue("com.obvino.lineWidth"));
	}

	@Test
	public void propertyAddedAndDeletedInTheGlossaryIsWritten() throws Exception {
		// what the glossary's save command and save, then its delete, write
		Property property = ContextFactory.createProperty(dsName, "default.compound id", Property.SIMPLE_DATA);
		property.setLabel("Compound id");
		ContextFactory.saveProperties(dsName);
		ContextFactory.clearCache(dsName);
		assertEquals("Compound id", ContextFactory.getProperty(dsName, "default.compound id").getLabel());
		// A property created here is not hard coded, while the built-in lineWidth is.
		assertFalse(ContextFactory.getProperty(dsName, "default.compound id").isHardCoded());
		assertTrue(ContextFactory.getProperty(dsName, "com.obvino.lineWidth").isHardCoded());
		ContextFactory.removeProperty(dsName, "default.compound id");
		// The removal is written by saveProperties, and after the cache is cleared the property is
		// not found.
		ContextFactory.saveProperties(dsName);
		ContextFactory.clearCache(dsName);
		assertNull(ContextFactory.getProperty(dsName, "default.compound id"));
	}

	@Test
	public void files() throws Exception {
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		byte[] content = "glucose -> glucose 6-phosphate".getBytes();
		dao.importFile(root, "reactions.txt", new ByteArrayInputStream(content), null);
		// the same content again is stored once and listed once
		dao.importFile(root, "reactions.txt", new ByteArrayInputStream(content), null);
		// Maps each file name in the folder to its id string.
		Map files = dao.getFolderFiles(root);
		assertEquals(1, files.size());
		String id = (String) files.get("reactions.txt");
		// getFile gives a stream of the stored bytes, which is read back whole.
		assertArrayEquals(content, dao.getFile(id).readAllBytes());
		dao.deleteFile(id);
		assertTrue(dao.getFolderFiles(root).isEmpty());
	}

	@Test
	public void search() throws Exception {
		Integer root = FolderFactory.getFolder(dsName, "/").getId();
		MapEntity map = newMap("glycolysis", root);
		addShape(map, "Glucose");
		addShape(map, "Pyruvate");
		dao.saveMap(map);
		Folder folder = FolderFactory.getFolder(dsName, root);
		// The result maps the folder to a map keyed by map. Relaxed search finds "GLUC" in
		// "Glucose" regardless of case, giving one hit, while exact match with "gluc" finds
		// nothing.
		Map found = (Map) dao.search(new SimpleSearchCriteria(dsName, null, root, ISearchCriteria.SEARCH_RELAXED, null, null, "GLUC")).get(folder);
		assertEquals(1, ((Map) found.get(map)).size());
		found = (Map) dao.search(new SimpleSearchCriteria(dsName, null, root, ISearchCriteria.SEARCH_EXACT_MATCH, null, null, "gluc")).get(folder);
		assertTrue(found.isEmpty());
	}

	@Test
	public void zipBackup() throws Exception {
		File folder = new File(dao.getDataSourceInfo().getDatabase());
		DBUtil.closeDAO(dsName);
		File backup = new File(tmp.getRoot(), "MyDataSource_1212026_4.tmp");
		// zipDir writes under a .tmp name, and renameFileExt turns it into .zip.
		assertTrue(ZipUtil.zipDir(backup.getPath(), folder.getPath(), true));
		assertTrue(FileUtil.renameFileExt(backup.getPath(), "zip"));
		// The lowercase pattern matches the mixed-case name MyDataSource_1212026_4.zip, so the
		// search ignores case.
		assertEquals(1, FileUtil.searchFile(tmp.getRoot(), "mydatasource_\\d*_4\\.zip").size());
		ZipFile zip = new ZipFile(new File(tmp.getRoot(), "MyDataSource_1212026_4.zip"));
		// Entries keep the database folder's own name as their first path part.
		assertNotNull(zip.getEntry(folder.getName() + "/internal_db_derby/service.properties"));
		zip.close();
	}

	/**
	 * A new map of the root context with its top layer, as the map creation wizard builds it.
	 */
	private MapEntity newMap(String name, Integer folder) throws Exception {
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		MapEntity map = new MapEntity(null, dsName, name, folder, Context.ROOT_CONTEXT);
		MapItem diagram = (MapItem) new MapItemProxyFactory(context, ContextUtil.MAP_TYPE).getNewObject();
		MapItem layer = (MapItem) new MapItemProxyFactory(context, ContextUtil.LAYER_TYPE).getNewObject();
		// The property holds the layer's MapItem; layer() reads it back as an AbstractMapItem and
		// returns its proxy.
		diagram.setPropertyValue("com.obvino.top layer", layer.getMapItem());
		map.setRootItem(diagram);
		return map;
	}

	private MapItem addShape(MapEntity map, String text) throws Exception {
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		// A rectangle of the root context with the given text, added to the top layer.
		MapItem shape = (MapItem) new MapItemProxyFactory(context, ContextUtil.RECTANGLE_TYPE).getNewObject();
		shape.setPropertyValue("com.obvino.text", new TextProperty(text));
		layer((MapItem) map.getRootItem()).addChild(shape);
		return shape;
	}

	private MapItem layer(MapItem diagram) {
		return (MapItem) ((AbstractMapItem) diagram.getPropertyValue("com.obvino.top layer")).getProxy();
	}
}
