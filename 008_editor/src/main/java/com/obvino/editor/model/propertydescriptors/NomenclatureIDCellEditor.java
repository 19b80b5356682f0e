/*
 * Edits a nomenclature id as free text with a button beside it. The button finds the nomenclature
 * by its stored name in ModelPlugin.getNomenclatures() and opens its viewer on the current text.
 * It returns null, so the button itself leaves the cell value unchanged.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.Nomenclature;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class NomenclatureIDCellEditor extends DialogCellEditor {

    private String nomenclature;
    private Text text;

    public NomenclatureIDCellEditor(Composite parent, String nomenclature) {
        super(parent);
        this.nomenclature = nomenclature;
    }

    protected Object openDialogBox(Control cellEditorWindow) {
        Nomenclature tmp = ((Nomenclature) ModelPlugin.getNomenclatures().get(nomenclature));
        tmp.openViewer(doGetValue());
        return null;
    }

    protected Control createContents(Composite cell) {
        text = new Text(cell, SWT.NONE);
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                NomenclatureIDCellEditor.this.focusLost();
            }
        });
        return text;
    }

    /**
     * A click into the text or on the button moves the focus between them: the editing goes on.
     */
    protected void focusLost() {
        // The control now under the mouse decides: if it is the button or another child of the
        // same parent, editing goes on, while a control elsewhere, or none, ends the edit.
        Control control = text.getDisplay().getCursorControl();
        if (control == null || control.getParent() != text.getParent())
            super.focusLost();
    }

    protected Object doGetValue() {
        return text.getText();
    }

    protected void doSetValue(Object value) {
        // A null value leaves the current text in place.
        if (value != null)
            text.setText((String) value);
    }
}
