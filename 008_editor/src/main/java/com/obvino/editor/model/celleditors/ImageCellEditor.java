package com.obvino.editor.model.celleditors;

import com.obvino.editor.model.ContextEditorInput;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.dialogs.ImageDialog;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Image cell editor. It shows a label that has text of
 * an <code>ImageProperty.getName()</code> and an image of the
 * <code>ImageProperty.getImageData()</code>
 * Upon activating this cell editor, a dialog appears with list of
 * images to select an image.
 */
public class ImageCellEditor extends DialogCellEditor {

    /**
     * Value that was selected via the dialog (even if set programmatically)
     */
    private ImageProperty value;

    /**
     * This label will be shown in the cell
     */
    private CLabel label;

    /**
     * Just calls <code>super()</code>
     * See <code>others</code> constructors for details
     */
    public ImageCellEditor() {
        super();
    }

    /**
     * Just calls <code>super(Composite parent)</code>
     * See <code>others</code> constructors for details
     */
    public ImageCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * Just calls <code>super(Composite parent, int style)</code>
     * See <code>others</code> constructors for details
     */
    public ImageCellEditor(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Is called when the user wants to change the cell's value.
     * This impl opens an <code>ImageDialog</code>. Opening this
     * dialog requires the data source name, which is taken from the
     * active editor's input (<code>MapEditorInput</code> or
     * <code>ContextEditorInput</code>). The current value, if any,
     * is passed to the dialog as the initial selection.
     */
    protected Object openDialogBox(Control cellEditorWindow) {

        // Stays null unless the active editor's input is a MapEditorInput or ContextEditorInput;
        // the dialog then never opens and the current value is returned unchanged.
        String dsName = null;
        //try to get dsName of current map by active map editor
        IEditorPart part = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // Assumes an active window, page and editor exist; with no active editor, part is null and
        // this throws.
        IEditorInput editorInput = part.getEditorInput();
        if (editorInput instanceof MapEditorInput)
        {
            dsName = ((MapEditorInput)editorInput).getMapDiagram().getDsName();
        }
        else if (editorInput instanceof ContextEditorInput)
        {
            dsName = ((ContextEditorInput)editorInput).getDsName();
        }
        //if we have dsName, go on
        if (dsName != null) {
            ImageDialog dialog = new ImageDialog(cellEditorWindow.getShell(), dsName);
            // Passes the current value only when one exists, so a null value opens the dialog with
            // no preselection.
            if (this.value != null) {
                dialog.setSelectedItem(this.value);
            }
            // Cancelling leaves this.value as it was, so the cell keeps its old image.
            if (dialog.open() == Window.OK) {
                this.value = dialog.getSelectedItem();
            }
        }

        return doGetValue();
    }

    /**
     * Gets the selected value from the dialog.
     * @return Selected image or <code>null</code> if no
     * image was uploaded or selected
     * @see org.eclipse.jface.viewers.DialogCellEditor#doGetValue()
     */
    protected Object doGetValue() {
        return this.value;
    }

    /**
     * Sets the value selected via the dialog. This <code>value</code> <b>has</b>
     * to be <code>ImageProperty</code> (a <code>String</code> is only shown as
     * the label text). The given <code>ImageProperty</code> is cloned so that
     * the original is not shared, then the <code>label</code> is updated.
     * @see org.eclipse.jface.viewers.DialogCellEditor#doSetValue(java.lang.Object)
     */
    protected void doSetValue(Object value) {
        if (value instanceof String) {
            this.label.setText((String)value);
            // A String only changes the label text; the value is then treated as null, which
            // clears the image and data below.
            value = null;
        }
        Assert.isLegal(value == null || value instanceof ImageProperty);

        this.value = (ImageProperty)value;
        Image oldImage = this.label.getImage();
        // A value without an image ID is stored but shown with no image, since the else branch
        // clears the label's image and data.
        if (this.value != null && this.value.getImageID() != null) {
            // The image data is cloned into a new ImageProperty, so later changes to the caller's
            // ImageData do not reach this editor.
            this.value = new ImageProperty(this.value.getImageID(), (ImageData)this.value.getImageData().clone(), this.value.getName());
            this.label.setText(this.value.getName());
            // A new Image is made on every call; it is not scaled here, unlike in createContents,
            // which scales to 16x16.
            this.label.setImage(new Image(this.label.getDisplay(), this.value.getImageData()));
            this.label.setData(this.value.getImageID());
        } else {
            this.label.setImage(null);
            this.label.setData(null);
        }
        if (oldImage != null && !oldImage.isDisposed()) {
            oldImage.dispose();
        }
    }

    /**
     * Creates content for this editor. It will be <code>CLabel</code>
     * @see org.eclipse.jface.viewers.DialogCellEditor#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite cell) {
        this.label = new CLabel(cell, SWT.LEFT);
        // Only a value set before the label existed is shown here; later values go through
        // doSetValue.
        if (this.value != null) {
            this.label.setText(this.value.getName());
            this.label.setImage(new Image(this.label.getDisplay(),
                    this.value.getImageData().scaledTo(16, 16)));
        }
        return this.label;
    }

}
