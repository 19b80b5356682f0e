package com.obvino.editor.repository;

import org.eclipse.core.internal.resources.MapModelElement;

/**
 * A nomenclature of a data source, named as in the data source.
 */
public class NomenclatureElement extends MapModelElement {

	public NomenclatureElement(String name, DataSourceElement parent) {
		// The path is the data source's path plus the name.
		super(parent.getFullPath().append(name), name, null, parent);
	}

	public int getType() {
		return FILE;
	}
}
