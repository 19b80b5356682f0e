package com.obvino.editor.tools;

import java.util.Map;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry of a tool made from a context tool type: a click on a map item gives the item
 * the tool's property values.
 */
public class PropertyToolEntry extends ToolEntry {

	private Map properties;

	public PropertyToolEntry(String label, String shortDesc, ImageDescriptor iconSmall, ImageDescriptor iconLarge,
			Map properties) {
		super(label, shortDesc, iconSmall, iconLarge);
		this.properties = properties;
	}

	public Tool createTool() {
		// Each activation makes a new tool, but all of them share this one map of property values.
		return new RequestTool(new ApplyPropertiesRequest(properties));
	}
}
