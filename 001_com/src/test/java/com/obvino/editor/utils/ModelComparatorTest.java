/*
 * Checks the order ModelComparator gives map items. item builds each one as a LayerModel with an
 * id and an optional parent, wrapped in an IMapItemProxy whose getMapItem returns that model and
 * whose other methods return null.
 */
package com.obvino.editor.utils;

import static org.junit.Assert.assertEquals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The order of the HTML export's items and hot areas.
 */
public class ModelComparatorTest {

	/**
	 * Nested items before their containers, the outermost last; by id at the same depth.
	 */
	@Test
	public void deeperFirstThenById() {
		// Layer l is on top, a and b sit under it, and z sits under b. The expected "zabl" puts z
		// first as the deepest, then a before b by id at the same depth, and the layer last.
		IMapItemProxy layer = item("l", null);
		IMapItemProxy b = item("b", layer);
		IMapItemProxy a = item("a", layer);
		IMapItemProxy inner = item("z", b);
		List items = Arrays.asList(new Object[] { layer, b, a, inner });
		Collections.sort(items, new ModelComparator());
		String ids = "";
		for (int i = 0; i < items.size(); i++)
			ids += ((IMapItemProxy) items.get(i)).getMapItem().getId();
		assertEquals("zabl", ids);
	}

	private static IMapItemProxy item(String id, IMapItemProxy parent) {
		final AbstractMapItem item = new LayerModel();
		item.setId(id);
		if (parent != null)
			item.setParent(parent.getMapItem());
		return (IMapItemProxy) Proxy.newProxyInstance(IMapItemProxy.class.getClassLoader(), new Class[] { IMapItemProxy.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getMapItem".equals(method.getName()) ? item : null;
					}
				});
	}
}
