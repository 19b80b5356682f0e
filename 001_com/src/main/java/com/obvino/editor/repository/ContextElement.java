package com.obvino.editor.repository;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorRuntimeException;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.runtime.Path;

/**
 * A context of a data source, as listed for choosing the context of a new folder or map.
 */
public class ContextElement extends MapModelElement {

	private String dsName;

	public ContextElement(String dsName, String contextName, MapModelElement parent) {
		// For data source "main" and context "metabolic" the path is "/main/metabolic".
		super(new Path("/" + dsName + "/" + contextName), contextName, null, parent);
		this.dsName = dsName;
	}

	public String getDsName() {
		return dsName;
	}

	public Context getContext() {
		try {
			// The context is looked up again on each call, by data source and element name.
			return ContextFactory.getContext(dsName, getName());
		} catch (DAOException e) {
			throw new EditorRuntimeException(e);
		}
	}
}
