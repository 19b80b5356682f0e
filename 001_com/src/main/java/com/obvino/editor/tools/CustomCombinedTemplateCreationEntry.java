package com.obvino.editor.tools;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates an item of one context object type; the template is the type's name.
 */
public class CustomCombinedTemplateCreationEntry extends CombinedTemplateCreationEntry {

	public CustomCombinedTemplateCreationEntry(String label, String shortDesc, Object template,
			CreationFactory factory, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		// Behaves as the GEF entry it extends: the factory makes the new item, and the template is
		// what a drag from the palette carries.
		super(label, shortDesc, template, factory, iconSmall, iconLarge);
	}
}
