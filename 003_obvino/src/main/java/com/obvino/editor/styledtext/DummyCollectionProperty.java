package com.obvino.editor.styledtext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection property made from a list of values; the children keep the order of the list and
 * are also its properties.
 */
public class DummyCollectionProperty extends DummySource implements ICollectionProperty {
	private Map children = new LinkedHashMap();

	public DummyCollectionProperty(List values) {
		// There is no left or right pair here; only the children are read.
		super(null, null);
		for (int i = 0; i < values.size(); i++) {
			// Keys start at text1, so the values [a, b] give text1 → a and text2 → b.
			children.put("text" + (i + 1), values.get(i)); //$NON-NLS-1$
		}
	}

	public Map getChildren() {
		return children;
	}

	public Object getPropertyValue(Object id) {
		// Any id other than textN gives null, including left and right.
		return children.get(id);
	}
}
