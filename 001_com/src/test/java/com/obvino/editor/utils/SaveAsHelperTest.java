package com.obvino.editor.utils;

import static org.junit.Assert.assertEquals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.wizards.ImportExportTestCase;

import java.awt.image.BufferedImage;
import java.io.File;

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
		assumeDisplay();
		String ds = open();
		MapEntity map = newMap(ds, Context.ROOT_CONTEXT, "glycolysis", root(ds));
		MapItem shape = (MapItem) new MapItemProxyFactory(ContextFactory.getContext(ds, Context.ROOT_CONTEXT),
				ContextUtil.RECTANGLE_TYPE).getNewObject();
		shape.setPropertyValue("com.obvino.text", new TextProperty("Glucose"));
		shape.setPropertyValue("com.obvino.location", new Point(40, 30));
		((MapItem) map.getRootItem()).addChild(shape);
		dao(ds).saveMap(map);
		SaveAsHelper helper = new SaveAsHelper(map.getId(), root(ds), false, true, false, ds);
		String[] names = { "map.png", "map.gif" };
		for (int i = 0; i < names.length; i++) {
			File file = new File(tmp.getRoot(), names[i]);
			Rectangle bounds = helper.performImageSaveAs(new Path(file.getPath()), null);
			BufferedImage image = ImageIO.read(file);
			assertEquals(bounds.width, image.getWidth());
			assertEquals(bounds.height, image.getHeight());
		}
		helper.dispose();
	}
}
