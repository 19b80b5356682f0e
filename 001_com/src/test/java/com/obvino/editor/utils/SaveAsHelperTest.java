package com.obvino.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.FullSaveAsDialog;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.wizards.ImportExportTestCase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/**
 * A stored map saved as an image as File > Save As does, through the helper's own hidden viewer;
 * it paints with SWT, so the test needs a display.
 */
public class SaveAsHelperTest extends ImportExportTestCase {

	/**
	 * The PNG goes through the JPEG render and Jimi, the GIF through the GIF encoder; both cover the
	 * map's bounds.
	 */
	@Test
	public void savesMapAsPngAndGif() throws Exception {
		// Rendering goes through SWT, so without a display the test is skipped rather than failed.
		assumeDisplay();
		String ds = open();
		MapEntity map = storedMap(ds);
		SaveAsHelper helper = new SaveAsHelper(map.getId(), root(ds), false, true, false, ds);
		String[] names = { "map.png", "map.gif" };
		for (int i = 0; i < names.length; i++) {
			File file = new File(tmp.getRoot(), names[i]);
			// The returned bounds are what the written image must match exactly, for each format.
			Rectangle bounds = helper.performImageSaveAs(new Path(file.getPath()), null);
			BufferedImage image = ImageIO.read(file);
			assertEquals(bounds.width, image.getWidth());
			assertEquals(bounds.height, image.getHeight());
		}
		// Frees the helper's hidden viewer once both files are written.
		helper.dispose();
	}

	/**
	 * WMF, the dialog's first type, goes through the stand-in of the native storeWMF library: a
	 * placeable metafile within the map's bounds whose bitmap record shows the shape.
	 */
	@Test
	public void savesMapAsWmf() throws Exception {
		assumeDisplay();
		String ds = open();
		storedMap(ds);
		SaveAsHelper helper = new SaveAsHelper(FullSaveAsDialog.WMF, false, true, false, false,
				MapFactory2.loadMap(ds, "glycolysis", root(ds)), null);
		File file = new File(tmp.getRoot(), "map.wmf");
		Rectangle bounds = helper.performImageSaveAs(new Path(file.getPath()), null);
		// Disposed before reading, so the file is complete on disk.
		helper.dispose();
		ByteBuffer wmf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The little-endian key of a placeable metafile header.
		assertEquals(0x9AC6CDD7, wmf.getInt(0));
		// The placeable header holds the bounding box as shorts: left at 6, top at 8, right at 10,
		// bottom at 12.
		int width = wmf.getShort(10) - wmf.getShort(6), height = wmf.getShort(12) - wmf.getShort(8);
		// The metafile may be smaller than the bounds but never empty or larger.
		assertTrue(width > 0 && width <= bounds.width && height > 0 && height <= bounds.height);
		// The 22-byte placeable header and the 18-byte metafile header end at byte 40, so the
		// first record's function word sits at 44.
		assertEquals(0x0F43, wmf.getShort(44));
		// 24-bit rows are padded to a multiple of 4 bytes: a width of 5 gives 15 bytes and a row
		// of 16.
		int row = (width * 3 + 3) & ~3, painted = 0;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width * 3; x++)
				if (wmf.get(108 + y * row + x) != -1)
					painted++;
		assertTrue(painted > 0);
	}

	/**
	 * HTML with properties, for a file name holding brackets: the frameset, the map page and the
	 * properties page each go to their own file.
	 */
	@Test
	public void savesMapAsHtmlFramesetWithBracketsInTheName() throws Exception {
		assumeDisplay();
		String ds = open();
		storedMap(ds);
		SaveAsHelper helper = new SaveAsHelper(FullSaveAsDialog.HTML, false, true, false, true,
				MapFactory2.loadMap(ds, "glycolysis", root(ds)), null);
		// The map page is named by appending "map.html" to "glycolysis (2)", so the brackets must
		// survive in that name.
		helper.performHTMLSaveAs(new Path(new File(tmp.getRoot(), "glycolysis (2).html").getPath()), "");
		helper.dispose();
		String frameset = new String(Files.readAllBytes(new File(tmp.getRoot(), "glycolysis (2).html").toPath()));
		assertTrue(frameset, frameset.contains("<frame src=\"glycolysis (2)map.html\""));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "glycolysis (2)map.html").toPath())).contains("<map name=\"map\">"));
		// The properties page keeps a fixed name, whatever the map is called.
		assertTrue(new File(tmp.getRoot(), "props.html").exists());
	}

	/**
	 * A stored map with one shape.
	 */
	private MapEntity storedMap(String ds) throws Exception {
		MapEntity map = newMap(ds, Context.ROOT_CONTEXT, "glycolysis", root(ds));
		MapItem shape = (MapItem) new MapItemProxyFactory(ContextFactory.getContext(ds, Context.ROOT_CONTEXT),
				ContextUtil.RECTANGLE_TYPE).getNewObject();
		shape.setPropertyValue("com.obvino.text", new TextProperty("Glucose"));
		// An explicit location, so the shape lies inside the map's bounds.
		shape.setPropertyValue("com.obvino.location", new Point(40, 30));
		((MapItem) map.getRootItem()).addChild(shape);
		// Saved, so that the helper and loadMap read it back from the data source.
		dao(ds).saveMap(map);
		return map;
	}
}
