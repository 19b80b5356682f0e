package com.obvino.editor.nomenclature;

import com.obvino.dao2.entities.NomenclatureItem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the nomenclature editors: the nomenclature and, for the data editor, its data. Inputs
 * of the same nomenclature and name are equal, so opening it again shows the open editor.
 */
public class NomenclatureEditorInput implements IEditorInput {

	private DataSourceNomenclature nomenclature;
	private NomenclatureItem data;
	private String name;

	public NomenclatureEditorInput(DataSourceNomenclature nomenclature, NomenclatureItem data, String name) {
		this.nomenclature = nomenclature;
		this.data = data;
		this.name = name;
	}

	public DataSourceNomenclature getNomenclature() {
		return nomenclature;
	}

	public NomenclatureItem getData() {
		return data;
	}

	public boolean exists() {
		// This input cannot be restored, so the workbench does not keep it in its list of recent
		// editors.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		// With no persistable element, the editor is not reopened when the workbench restarts.
		return null;
	}

	public String getToolTipText() {
		return nomenclature.getNomenclatureID();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean equals(Object obj) {
		// Data is not compared, so inputs with different loaded data but the same name and
		// nomenclature id are equal.
		return obj instanceof NomenclatureEditorInput && name.equals(((NomenclatureEditorInput) obj).name)
				&& getToolTipText().equals(((NomenclatureEditorInput) obj).getToolTipText());
	}

	public int hashCode() {
		// Only the id is hashed. equals also requires the same id, so equal inputs hash alike.
		return getToolTipText().hashCode();
	}
}
