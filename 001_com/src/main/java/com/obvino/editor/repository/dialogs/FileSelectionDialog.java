package com.obvino.editor.repository.dialogs;

import com.obvino.editor.repository.FileElement;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.ProjectElement;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A dialog that displays the files and folders of a given project in a
 * hierarchical view.
 */
public class FileSelectionDialog extends SelectionDialog {
    private TreeViewer fTreeViewer;

    /**
     * File selection viewer filter.
     */
    private static final class FileViewerFilter extends ViewerFilter {
        /*
         * (non-Javadoc) Method declared on ViewerFilter.
         */
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            // Only folders and files pass. Any other element is hidden together with everything
            // beneath it.
            if (!(element instanceof FolderElement)
                    && !(element instanceof FileElement))
                return false;
            return true;
        }
    }

    /**
     * Default size in characters, converted to pixels from the dialog font when the area is
     * created. Set it before the dialog opens.
     */
    private int widthInChars = 55;

    private int heightInChars = 15;

    /**
     * Creates a file selection dialog.
     * 
     * @param parent
     *            the parent shell
     */
    public FileSelectionDialog(Shell parent) {
        super(parent);
    }

    /*
     * (non-Javadoc) Method declared on Dialog.
     */
    protected Control createDialogArea(Composite container) {
        Composite parent = (Composite) super.createDialogArea(container);

        createMessageArea(parent);

        fTreeViewer = new TreeViewer(parent, getTreeStyle());
        fTreeViewer.addFilter(new FileViewerFilter());
        fTreeViewer.setContentProvider(new WorkbenchContentProvider());
        fTreeViewer.setLabelProvider(new WorkbenchLabelProvider());
        // The tree always starts from a new ProjectElement built here. No caller input is used.
        fTreeViewer.setInput(new ProjectElement("project", new Integer(0), null));
        fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Calls okPressed only while the OK button is enabled.
                Button okButton = getButton(IDialogConstants.OK_ID);
                if (okButton != null && okButton.isEnabled())
                    okPressed();
            }
        });

        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // The button bar is created after the dialog area. During the initial selection
                // below, the button is therefore null, the check is skipped, and the result is
                // recorded for any element type.
                Button okButton = getButton(IDialogConstants.OK_ID);
                if (okButton != null) {
                    Object element = ((StructuredSelection) event.getSelection()).getFirstElement();
                    // Folders and empty selections disable OK and return before setResult, so the
                    // result still holds the last file selected.
                    if (!(element instanceof FileElement)) {
                        okButton.setEnabled(false);
                        return;
                    }
                    okButton.setEnabled(true);
                }
                if (!event.getSelection().isEmpty())
                    setResult(((StructuredSelection) event.getSelection()).toList());
            }
        });

        // Applied after the listener is registered so that it fires and fills the result.
        List initialSelection = getInitialElementSelections();
        if (initialSelection != null) {
            fTreeViewer.setSelection(new StructuredSelection(initialSelection));
        }

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = convertHeightInCharsToPixels(getHeightInChars());
        gd.widthHint = convertWidthInCharsToPixels(getWidthInChars());
        Tree tree = fTreeViewer.getTree();
        tree.setLayoutData(gd);
        tree.setFont(container.getFont());

        return parent;
    }

    /**
     * Returns the style used for the tree viewer. To customize the tree viewer,
     * override this method.
     * 
     * @return the tree style
     */
    protected int getTreeStyle() {
        // SWT.SINGLE keeps the result to at most one element.
        return SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
    }

    /**
     * Sets the height of this dialog in unit of characters.
     * 
     * @param heightInChars
     *            the height of this dialog in unit of characters
     */
    public void setHeightInChars(int heightInChars) {
        this.heightInChars = heightInChars;
    }

    /**
     * Returns the height of this dialog in unit of characters.
     * 
     * @return the height of this dialog in unit of characters.
     */
    public int getHeightInChars() {
        return heightInChars;
    }

    /**
     * Sets the width of this dialog in unit of characters.
     * 
     * @param widthInChars
     *            the width of this dialog in unit of characters
     */
    public void setWidthInChars(int widthInChars) {
        this.widthInChars = widthInChars;
    }

    /**
     * Returns the width of this dialog in unit of characters.
     * 
     * @return the width of this dialog in unit of characters.
     */
    public int getWidthInChars() {
        return widthInChars;
    }
}
