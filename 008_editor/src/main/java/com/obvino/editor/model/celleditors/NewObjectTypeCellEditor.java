/*
 * Cell editor that shows only an "Add New Object" button spanning the whole cell. createControl
 * swaps in NewObjectTypeCellLayout, which hides the inherited contents control captured by
 * createContents. Pressing the button opens an ObjectTypeDialog that lists the standard object
 * names with their icons, preselects the first and lets the type be changed. OK yields an
 * ObjectDialogDescriptor of the entered name and chosen type, and cancel yields null.
 */
package com.obvino.editor.model.celleditors;

import com.obvino.editor.model.dialogs.ObjectTypeDialog;
import com.obvino.editor.model.interfaces.IMapContext;
import com.obvino.editor.model.propertydescriptors.ObjectDialogDescriptor;
import com.obvino.editor.model.propertydescriptors.StandardObjectsDescriptors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class NewObjectTypeCellEditor extends DialogCellEditor {
    /**
     * Control built by the inherited createContents; the layout reads it to hide it and to take
     * its height.
     */
    private Control contents;

    private class NewObjectTypeCellLayout extends Layout {
        public void layout(Composite editor, boolean force) {
            Rectangle bounds = editor.getClientArea();
            Button button = getButton(editor);
            button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            // The contents control is hidden and shrunk to nothing so the button alone fills the
            // cell's client area.
            contents.setVisible(false);
            if (contents != null)
                contents.setBounds(0, 0, 0, 0);
            button.setBounds(0, 0, bounds.width, bounds.height);
        }

        public Point computeSize(Composite editor, int wHint, int hHint,
                boolean force) {
            Button button = getButton(editor);
            // When both hints are given they are returned as they are.
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
                return new Point(wHint, hHint);
            // Otherwise the width is the button's alone and the height the taller of the two: a
            // 100x24 button with a 300x18 label gives (100, 24).
            Point contentsSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            // Just return the button width to ensure the button is not clipped
            // if the label is long.
            // The label will just use whatever extra width there is
            Point result = new Point(buttonSize.x, Math.max(contentsSize.y,
                    buttonSize.y));
            return result;
        }

        // find the dialog button among the editor's children and set its caption
        private Button getButton(Composite editor) {
            // Returns the first Button child, or null when there is none, and relabels it on each
            // call, so the caption is set whenever layout or sizing runs.
            Control[] children = editor.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof Button) {
                    ((Button)children[i]).setText("Add New Object");
                    return (Button)children[i];
                }
            }
            return null;
        }

    }

    public NewObjectTypeCellEditor() {
        super();
    }

    public NewObjectTypeCellEditor(Composite parent) {
        super(parent);
    }

    public NewObjectTypeCellEditor(Composite parent, int style) {
        super(parent, style);
    }

    protected Object openDialogBox(Control cellEditorWindow) {
        ObjectTypeDialog dialog = new ObjectTypeDialog(cellEditorWindow
                .getShell());
        IStructuredContentProvider contentProvider = new ArrayContentProvider();
        dialog.setContentProvider(contentProvider);
        ILabelProvider labelProvider = new LabelProvider(){
            public Image getImage(Object element){
                Image result=StandardObjectsDescriptors.getImageByClass(StandardObjectsDescriptors.getClassByName((String)element));
                return result;
            }
        };
        // The current value, when adaptable, gives the map context handed to the dialog; otherwise
        // none is set.
        Object v = getValue();
        if (v instanceof IAdaptable) {
            dialog.setMapContext((IMapContext)((IAdaptable)v).getAdapter(IMapContext.class));
        }
        dialog.setLabelProvider(labelProvider);
        dialog.setInput(StandardObjectsDescriptors.getObjectNames());
        // getObjectNames is asked twice: once as the dialog input and once for its first entry as
        // the initial selection.
        dialog.setInitialSelections(new Object[] {StandardObjectsDescriptors.getObjectNames().get(0)});
        dialog.setTitle("New object type");
        dialog.setTypeCanBeChanged(true);
        if (dialog.open() == Window.OK) {
            // The first result entry is the chosen object type name, paired with the name typed
            // into the dialog.
            return new ObjectDialogDescriptor(dialog.getName(),(String)dialog.getResult()[0]);
        }
        return null;
    }

    protected Control createControl(Composite parent) {

        Control result = super.createControl(parent);
        ((Composite)result).setLayout(new NewObjectTypeCellLayout());
        return result;
    }

    protected Control createContents(Composite cell) {
        contents = super.createContents(cell);
        return contents;
    }
}
