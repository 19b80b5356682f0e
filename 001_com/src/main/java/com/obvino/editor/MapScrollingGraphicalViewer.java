/*
 * A scrolling GEF viewer whose reveal, select, appendSelection, deselect and deselectAll calls do
 * nothing between freeze() and unFreeze(). While select runs, it exposes the part being selected
 * through getSelectingEditPart.
 */
package com.obvino.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class MapScrollingGraphicalViewer extends ScrollingGraphicalViewer {

	/**
	 * Non-null only while super.select runs, so code called back during that selection can tell
	 * which part is being selected.
	 */
	private EditPart m_SelectingEditPart;

	private boolean frozen;

	public void reveal(EditPart part) {
		if (!frozen) {
			super.reveal(part);
		}
	}

	public void select(EditPart editpart) {
		if (!frozen) {
			m_SelectingEditPart = editpart;
			super.select(editpart);
			m_SelectingEditPart = null;
		}
	}

	public EditPart getSelectingEditPart() {
		return m_SelectingEditPart;
	}

	public void appendSelection(EditPart editpart) {
		if (!frozen) {
			super.appendSelection(editpart);
		}
	}

	public void deselect(EditPart editpart) {
		if (!frozen) {
			super.deselect(editpart);
		}
	}

	public void deselectAll() {
		if (!frozen) {
			super.deselectAll();
		}
	}

	public void freeze() {
		frozen = true;
	}

	public void unFreeze() {
		frozen = false;
	}
}
