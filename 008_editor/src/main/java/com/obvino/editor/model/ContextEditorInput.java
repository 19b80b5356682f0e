/*
 * Carries only the data source name, set after the no-argument constructor. Because exists is
 * false and getPersistable is null, the workbench neither lists this input among recent editors
 * nor restores it on restart. Its name and tooltip are both fixed.
 */
package com.obvino.editor.model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the context editor; it names the data source whose contexts are edited.
 */
public class ContextEditorInput implements IEditorInput {

	private String dsName;

	public ContextEditorInput() {
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Contexts";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}
}
