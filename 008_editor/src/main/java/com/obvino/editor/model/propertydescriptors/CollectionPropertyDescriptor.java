/*
 * Describes a property edited through a dialog-style cell editor whose button, labelled "+",
 * returns a new CollectionProperty at once. The new value reuses the current value's children map,
 * parent and name. It is built with a StyledTextPropertyDescriptor with the id "text" and a
 * TextProperty with empty text.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;
import com.obvino.editor.styledtext.TextProperty;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CollectionPropertyDescriptor extends PropertyDescriptor {

    public class CollectionPropertyCellEditor extends DialogCellEditor {

        public CollectionPropertyCellEditor(Composite parent) {
            super(parent);
        }

        protected Object openDialogBox(Control cellEditorWindow) {

            // The value is null when the cell has none yet; the new collection then gets an empty
            // HashMap of children and no parent or name is copied.
            CollectionProperty oldProp = (CollectionProperty) getValue();

            Map children = new HashMap();

            if (oldProp != null) {
                children = oldProp.getChildren();
            }

            // A new object is built on each press, so the returned value never equals the old one.
            CollectionProperty newProp = new CollectionProperty(new StyledTextPropertyDescriptor("text", "Text"),
                    children, new TextProperty(""));
            if (oldProp != null) {
                newProp.setParent(oldProp.getParent());
                newProp.setName(oldProp.getName());
            }
            // DialogCellEditor takes a non-null result as the new cell value and applies it.
            return newProp;

        }

        /**
         * Keeps the standard dialog button but shows it as "+" with the tooltip "Add".
         */
        protected Button createButton(Composite parent) {
            Button button = super.createButton(parent);

            button.setText("+");
            button.setToolTipText("Add");

            return button;

        }
    }

    public CollectionPropertyDescriptor(Object id, String displayName) {
        super(id, displayName);

        setDescription("");
    }

    public CellEditor createPropertyEditor(Composite parent) {
        return new CollectionPropertyCellEditor(parent);
    }
}
