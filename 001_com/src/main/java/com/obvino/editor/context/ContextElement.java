package com.obvino.editor.context;

import com.obvino.dao2.entities.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the context editor's contexts tree: the root context on top, the other contexts of the
 * data source below it.
 */
public class ContextElement {
	private Context context;
	private ContextElement parent;
	/**
	 * getChildren returns this list itself, and the editor adds and removes children through it.
	 */
	private List children = new ArrayList();

	public ContextElement(Context context, ContextElement parent) {
		this.context = context;
		// Only the root is made with a null parent.
		this.parent = parent;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return context.getName();
	}

	public ContextElement getParent() {
		return parent;
	}

	public List getChildren() {
		return children;
	}
}
