/*
 * Cell editor that shows a nomenclature mapping set as a label and edits it through MappingDialog,
 * which changes the same Set object in place. On confirmation the set itself is returned as the
 * new value; on cancel its earlier contents are put back.
 */
package com.obvino.editor.context;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Mapping cell editor
 *
 */
public class MappingCellEditor extends DialogCellEditor {
    
    private Label label;
    private Set mapping;
    private Object value;

    public MappingCellEditor(Composite parent, Set mapping) {
        super(parent);
        this.mapping = mapping;
        // label already exists here because the DialogCellEditor constructor builds the control,
        // which calls createContents.
        label.setText(mapping == null || mapping.size() == 0 ? "Unmapped" : mapping.toString());
    }

    protected Control createControl(Composite parent) {
        return super.createControl(parent);
    }

    protected Object doGetValue() {
        return value;
    }

    protected void doSetFocus() {
    }

    protected void doSetValue(Object value) {
        this.value = value;
    }
    
    public void deactivate() {
        super.deactivate();
    }

    protected Object openDialogBox(Control cellEditorWindow) {
        // A copy is taken before the dialog opens so a cancel can restore it; LinkedHashSet keeps
        // the original iteration order.
        Set original = mapping == null ? null : new LinkedHashSet(mapping);
        MappingDialog dialog = new MappingDialog(cellEditorWindow.getShell(), mapping);
        if (dialog.open() != Window.OK) {
            // Cancelled: put back the entries the dialog may have changed in place.
            if (original != null) {
                mapping.clear();
                mapping.addAll(original);
            }
            // A null result tells DialogCellEditor that no new value was chosen.
            return null;
        }
        // The dialog edits this same set in place, so the set is returned once confirmed.
        return mapping;
    }

    protected Control createContents(Composite parent) {
        label = new Label(parent, SWT.NONE);
        label.setBackground(ColorConstants.white);
        return label;
    }

}
