/*
 * Palette customizer bound to the palette root passed to its constructor. revertToSaved walks that
 * root's top-level children, casting each to PaletteContainer, so every child must be a container
 * or the cast fails.
 */
package com.obvino.editor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteCustomizer;

public class MapPaletteCustomizer extends PaletteCustomizer {

	private PaletteRoot prevRoot;

	private boolean hasSavedVersion = false;

	private PaletteRoot root;

	public MapPaletteCustomizer(PaletteRoot root) {
		this.root = root;
	}

	public void revertToSaved() {
		AZorder(root);
	}

	public void save() {
	}

	private void AZorder(PaletteRoot root) {
		List l = root.getChildren();
		Iterator it = l.iterator();
		while (it.hasNext()) {
			PaletteContainer pc = (PaletteContainer) it.next();
		}
	}
}
