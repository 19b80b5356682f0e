/*
 * Ties a property to a named nomenclature: each edit gets a NomenclatureIDCellEditor for that
 * name, and getNomenclature returns the name.
 */
package com.obvino.editor.model.propertydescriptors;

import java.io.Serializable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class NomenclatureIDPropertyDescriptor extends PropertyDescriptor implements Serializable {

	/**
	 * The name under which the editor's button looks up the nomenclature in
	 * ModelPlugin.getNomenclatures().
	 */
	private String nomenclature;

	public NomenclatureIDPropertyDescriptor(Object id, String displayName, String nomenclature) {
		super(id, displayName);
		this.nomenclature = nomenclature;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		return new NomenclatureIDCellEditor(parent, nomenclature);
	}
	/**
	 * @return Returns the nomenclature.
	 */
	public String getNomenclature() {
		return nomenclature;
	}

}
