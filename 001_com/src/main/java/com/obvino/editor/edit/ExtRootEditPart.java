/*
 * Root edit part for a zoomable freeform viewer that adds a SECONDARY_LAYER printable layer and
 * can report one extra top-level edit part after its regular children.
 */
package com.obvino.editor.edit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;

public class ExtRootEditPart extends ScalableFreeformRootEditPart {

	public static final String SECONDARY_LAYER = "Secondary Layer";
	private EditPart topLayer;

	protected LayeredPane createPrintableLayers() {
		LayeredPane layeredPane = super.createPrintableLayers();
		layeredPane.add(new FreeformLayer(), SECONDARY_LAYER);
		return layeredPane;
	}

	public List getChildren() {
		// A new list is built on each call so the superclass list is not changed; a null topLayer
		// is left out.
		List rc = new ArrayList();
		rc.addAll(super.getChildren());
		if (topLayer != null)
			rc.add(topLayer);
		return rc;
	}

	public void setTopLayer(EditPart part) {
		topLayer = part;
	}

	public EditPart getTopLayer() {
		return topLayer;
	}
}
