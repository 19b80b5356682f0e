package com.obvino.editor.model.celleditors;

import com.obvino.editor.model.dialogs.LinkPropertiesDialog;
import com.obvino.editor.model.dialogs.ObjectTypeDialog;
import com.obvino.editor.model.interfaces.IObjectType;

import java.util.Map;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits one link of the object type dialog; results are written back into that dialog's
 * objName2Descriptor map.
 */
public class LinkPropertiesCellEditor extends DialogCellEditor {

    //Button that is appearing on Properties View to start a dialog
    private Button dialogButton;
    //Dialog that owns the links edited by this cell
    private ObjectTypeDialog objectTypedialog;


    /**
     * To create the cell editor we need a reference to the object
     * type dialog to know links that were created in it and
     * to correctly paint the button.
     *
     * @param parent
     *            the parent composite
     * @param objectTypedialog dialog that owns the edited links
     */
    public LinkPropertiesCellEditor(Composite parent, ObjectTypeDialog objectTypedialog) {
        super(parent);
        this.objectTypedialog = objectTypedialog;
    }

    /**
     * Show a new dialog window with link properties
     * initialized with some map of ObjectName : LinkedObjectDescriptor pairs
     */
    protected Object openDialogBox(Control cellEditorWindow) {

        LinkPropertiesDialog dialog = new LinkPropertiesDialog(cellEditorWindow.getShell());
        dialog.setOwnObjectType(objectTypedialog.getCurrentObjectType());
        // getValue must be an IObjectType; the cast here and the name lookup below fail on any
        // other value.
        dialog.setForeignObjectType((IObjectType)getValue());

        Map objName2Descriptor = objectTypedialog.getObjName2Descriptor();
        String objectTypeName = ((IObjectType)getValue()).getObjectTypeName();
        LinkedObjectDescriptor clonedDescriptor;
        //to avoid modification of map in an original properties
        //clone it and set to dialog
        try {
            // Assumes the map holds a descriptor for this name; a missing entry throws a
            // NullPointerException here. The clone is shallow, so its maps and sets are shared
            // with the stored descriptor.
            clonedDescriptor = (LinkedObjectDescriptor)((LinkedObjectDescriptor)objName2Descriptor.get(objectTypeName)).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        dialog.setLinkedObjectDescriptor(clonedDescriptor);
        //if we pressed OK button then put new link information to map
        if (dialog.open() == Window.OK) {
            // Cancelling discards the clone; OK replaces the stored descriptor with the edited
            // copy.
            objName2Descriptor.put(objectTypeName, clonedDescriptor);
        }
        // Always returns null, so the cell value itself is never changed; the edit lives only in
        // the map.
        return null;
    }

    /**
     * Shows the object type name instead of the object type itself
     */
    protected void updateContents(Object value) {
        if (value instanceof IObjectType) {
            super.updateContents(((IObjectType)value).getObjectTypeName());
        } else {
            super.updateContents(value);
        }
    }

    @Override
    protected Button createButton(Composite parent) {
        this.dialogButton = super.createButton(parent);
        // The button may be created before any value is set, so the tooltip is only set when a
        // value exists.
        if(getValue()!=null) {
            dialogButton.setToolTipText
                    ("Link properties of " +objectTypedialog.getName()+
                            " and "+((IObjectType)getValue()).getObjectTypeName());
        }
        return dialogButton;
    }

    /**
     * Updates the button tooltip with the names of the linked objects
     */
    @Override
    protected void doSetValue(Object value) {
        super.doSetValue(value);
        // Assumes the button exists and the value is a non-null IObjectType; a null value throws
        // here.
        dialogButton.setToolTipText
                ("Link properties of " +objectTypedialog.getName()+
                        " and "+((IObjectType)getValue()).getObjectTypeName());
    }

}
