/*
 * Lets the user pick a single map from a project tree that shows only folders and maps. The
 * selection listener enables OK only while the first selected element is a MapElement and stores
 * the selection as the dialog result. A double click accepts only while OK is enabled. Width and
 * height, in characters, are read when the dialog area is built.
 */
package com.obvino.editor.repository.dialogs;

import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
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

public class MapSelectionDialog extends SelectionDialog {
    private TreeViewer fTreeViewer;

    /**
     * Folders are kept so that maps nested inside them stay reachable. Every other element type is
     * hidden along with its subtree.
     */
    private static final class MapViewerFilter extends ViewerFilter {

        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            if (!(element instanceof FolderElement)
                    && !(element instanceof MapElement))
                return false;
            return true;
        }
    }

    private int widthInChars = 55;

    private int heightInChars = 15;

    public MapSelectionDialog(Shell parent) {
        super(parent);
    }

    protected Control createDialogArea(Composite container) {
        Composite parent = (Composite) super.createDialogArea(container);

        createMessageArea(parent);

        fTreeViewer = new TreeViewer(parent, getTreeStyle());
        fTreeViewer.addFilter(new MapViewerFilter());
        fTreeViewer.setContentProvider(new WorkbenchContentProvider());
        fTreeViewer.setLabelProvider(new WorkbenchLabelProvider());
        // Root object handed to the workbench content provider; its children become the top-level
        // rows.
        fTreeViewer.setInput(new ProjectElement("project", new Integer(0), null));
        fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Runs okPressed only while the OK button is enabled.
                Button okButton = getButton(IDialogConstants.OK_ID);
                if (okButton != null && okButton.isEnabled())
                    okPressed();
            }
        });

        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Button okButton = getButton(IDialogConstants.OK_ID);
                // While createDialogArea runs, the OK button does not exist yet, because JFace
                // creates the button bar after the dialog area. The initial selection is then
                // stored as the result without the map check.
                if (okButton != null) {
                    Object element = ((StructuredSelection) event.getSelection()).getFirstElement();
                    // Covers folders and the empty selection, where getFirstElement is null.
                    // Either one disables OK and returns before setResult, so the result keeps the
                    // last map chosen.
                    if (!(element instanceof MapElement)) {
                        okButton.setEnabled(false);
                        return;
                    }
                    okButton.setEnabled(true);
                }
                if (!event.getSelection().isEmpty())
                    setResult(((StructuredSelection) event.getSelection()).toList());
            }
        });

        List initialSelection = getInitialElementSelections();
        if (initialSelection != null) {
            // Applied after the listeners are registered, so the selection listener also sees this
            // selection.
            fTreeViewer.setSelection(new StructuredSelection(initialSelection));
        }

        GridData gd = new GridData(GridData.FILL_BOTH);
        // Hints in characters become pixels using the dialog font; the setters only matter before
        // open.
        gd.heightHint = convertHeightInCharsToPixels(getHeightInChars());
        gd.widthHint = convertWidthInCharsToPixels(getWidthInChars());
        Tree tree = fTreeViewer.getTree();
        tree.setLayoutData(gd);
        tree.setFont(container.getFont());

        return parent;
    }

    /**
     * SWT.SINGLE limits the selection to one element, so checking getFirstElement covers the whole
     * selection.
     */
    protected int getTreeStyle() {
        return SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
    }

    public void setHeightInChars(int heightInChars) {
        this.heightInChars = heightInChars;
    }

    public int getHeightInChars() {
        return heightInChars;
    }

    public void setWidthInChars(int widthInChars) {
        this.widthInChars = widthInChars;
    }

    public int getWidthInChars() {
        return widthInChars;
    }
}
