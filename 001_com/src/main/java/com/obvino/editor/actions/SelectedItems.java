package com.obvino.editor.actions;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;

/**
 * The map items shown by selected parts, for the actions that work on the items.
 */
class SelectedItems {

	/**
	 * The map item of each part that shows one, in selection order.
	 */
	static List of(List parts) {
		List rc = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			// Objects that are not edit parts, and parts whose model is no proxy, are skipped. The
			// result can therefore be shorter than the selection, which SymbolAction checks.
			if (parts.get(i) instanceof EditPart && ((EditPart) parts.get(i)).getModel() instanceof IMapItemProxy) {
				rc.add(((IMapItemProxy) ((EditPart) parts.get(i)).getModel()).getMapItem());
			}
		}
		return rc;
	}
}
