/*
 * Builds the top level of the repository tree: each getChildren call asks the data source manager
 * for its data source names and wraps each name in a new data source element that carries that
 * source's info.
 */
package com.obvino.editor.repository;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceManager;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.internal.resources.MapModelElement;

/**
 * Invisible root of the repository trees: its children are the configured data sources.
 */
public class ProjectElement extends MapModelElement {

	public ProjectElement(String name, Integer id, MapModelElement parent) {
		super(PROJECT_PATH, name, id, parent);
	}

	public Object[] getChildren(Object o) {
		DataSourceManager dsManager = Dao2Plugin.getDefault().getDsManager();
		Set dsNames = dsManager.getDataSourceNames();
		// The array is sized from the name set, so it holds exactly one element per name, in the
		// set's iteration order.
		Object[] rc = new Object[dsNames.size()];
		int i = 0;
		for (Iterator it = dsNames.iterator(); it.hasNext();) {
			String dsName = (String) it.next();
			DataSourceElement element = new DataSourceElement(dsName, null, this);
			element.setDsInfo(dsManager.getDataSource(dsName));
			rc[i++] = element;
		}
		return rc;
	}
}
