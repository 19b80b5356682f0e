/*
 * Edits a TextProperty in a property-sheet cell: a label shows the readable text, and the cell's
 * button opens a StyledTextEditDialog on a shared StyledTextViewer. doSetValue loads the incoming
 * value into the viewer and keeps its size and model. openDialogBox and doGetValue rebuild a
 * TextProperty from the viewer's source with that same size and model. createControl must create
 * the viewer before the superclass builds the contents, because createContents reads from it.
 */
package com.obvino.editor.styledtext;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.IPropertySource;

/** 
 *
 * This is a dialog cell editor that shows the readable
 * text in a label and edits it in a StyledTextEditDialog
 */
public class BoxCellEditor extends DialogCellEditor{
	private StyledTextViewer viewer;
	private Dimension size;
	private IPropertySource model;
	private Label label;
	
	public BoxCellEditor(Composite parent) {
		super(parent);
	}
	
	@Override
	protected Control createControl(Composite parent) {
		viewer = new StyledTextViewer();
		return super.createControl(parent);
	}
	@Override
	protected Object doGetValue() {
		return new TextProperty(viewer.getSource(), size, model);
	}

	@Override
	protected void doSetFocus() {
		// do nothing, this method has no meaning for a dialog cell editor.
	}

	@Override
	protected void doSetValue(Object value) {
		// A null value is replaced by an empty TextProperty so the casts below always have an
		// object.
		if(null == value)value = new TextProperty("");
		viewer.setText(((TextProperty)value).getValue());
		label.setText(value.toString());
		size = ((TextProperty)value).getSize();
		model = ((TextProperty)value).getModel();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		StyledTextEditDialog dialog = new StyledTextEditDialog(cellEditorWindow.getShell(), 
															   viewer, size, model);
		// This is the bottom-right corner of the cell control in its parent's coordinates: a
		// control at (10, 20) sized 100 by 18 gives (110, 38), which toDisplay turns into screen
		// coordinates for the dialog.
		Point i = new Point(cellEditorWindow.getLocation().x + cellEditorWindow.getSize().x, cellEditorWindow.getLocation().y + cellEditorWindow.getSize().y);
		dialog.setLocation(cellEditorWindow.getParent().toDisplay(i));
		dialog.open();
		label.setText(viewer.getReadableText());
		return new TextProperty(viewer.getSource(), size, model);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		label = new Label(parent, SWT.NONE);
		label.setBackground(ColorConstants.white);
		label.setText(viewer.getReadableText());
		return label;
	}

}
