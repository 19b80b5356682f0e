package com.obvino.editor.tools;

import java.util.List;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry of a template: a click on the map pastes copies of the template's items there.
 * A dirty template has not been stored yet.
 */
public class TemplateToolEntry extends ToolEntry {

	/**
	 * The template's items. Every click pastes copies of this same list.
	 */
	private List models;
	/**
	 * This stays false until setDirty is called.
	 */
	private boolean dirty;

	public TemplateToolEntry(String label, String shortDesc, ImageDescriptor iconSmall, ImageDescriptor iconLarge,
			List models) {
		super(label, shortDesc, iconSmall, iconLarge);
		this.models = models;
	}

	public Tool createTool() {
		// Each activation makes a new tool with a fresh request over the same list.
		return new RequestTool(new PasteRequest(models));
	}

	public List getModels() {
		return models;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
