/*
 * Shows a tree of folders for single selection. The content provider, label provider, input and an
 * optional extra filter come from setters that must be called before the dialog opens, because
 * createDialogArea reads them once. The addFilter hook installs the folder-only filter and can be
 * replaced by subclasses. Each non-empty selection is stored as the dialog result that
 * SelectionDialog returns after OK.
 */
package com.obvino.editor.repository.dialogs;

import com.obvino.editor.repository.FolderElement;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.SelectionDialog;

public class FolderSelectionDialog extends SelectionDialog {

	protected TreeViewer fTreeViewer;

	protected IStructuredContentProvider sp;

	protected ILabelProvider lp;

	protected Object input;

	/**
	 * Passes only FolderElement instances. In a TreeViewer a rejected element is hidden together
	 * with everything beneath it.
	 */
	private static final class FolderViewerFilter extends ViewerFilter {
        /*
         * (non-Javadoc) Method declared on ViewerFilter.
         */
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
        	return element instanceof FolderElement;
        }
    }

    protected int widthInChars = 55;

    protected int heightInChars = 15;

    /**
     * Optional extra filter added after the one from addFilter. JFace shows an element only if
     * every filter selects it, so this can only narrow the tree.
     */
    protected ViewerFilter filter;
    
    public FolderSelectionDialog(Shell parent) {
        super(parent);
    }

    protected Control createDialogArea(Composite container) {
        Composite parent = (Composite) super.createDialogArea(container);

        createMessageArea(parent);

        fTreeViewer = new TreeViewer(parent, getTreeStyle());
        // Hook called right after the viewer exists and before providers and input are set.
        addFilter();
        fTreeViewer.setContentProvider(sp);
        fTreeViewer.setLabelProvider(lp);
        fTreeViewer.setInput(input);
        fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Unlike the map dialog, a double click accepts whatever is selected, with no
                // check on the OK button.
                okPressed();
            }
        });

        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection leaves the previous result in place, so after deselecting,
                // the result still holds the last folder.
                if (!event.getSelection().isEmpty())
                    setResult(((StructuredSelection) event.getSelection()).toList());
            }
        });
        
        if (filter != null)
        	fTreeViewer.addFilter(filter);

        List initialSelection = getInitialElementSelections();
        if (initialSelection != null) {
            fTreeViewer.setSelection(new StructuredSelection(initialSelection));
        }

        GridData gd = new GridData(GridData.FILL_BOTH);
        // Size hints are given in characters and converted to pixels with the dialog font. The
        // setters below only have an effect before open.
        gd.heightHint = convertHeightInCharsToPixels(getHeightInChars());
        gd.widthHint = convertWidthInCharsToPixels(getWidthInChars());
        Tree tree = fTreeViewer.getTree();
        tree.setLayoutData(gd);
        tree.setFont(container.getFont());

        return parent;
    }

    public void setContentProvider(IStructuredContentProvider sp) {
		this.sp = sp;
	}
    
    public void setLabelProvider(ILabelProvider lp) {
		this.lp = lp;
	}
    
    public void setInput(Object input) {
		this.input = input;
	}
    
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
    
    public void setFilter(ViewerFilter filter) {
		this.filter = filter;
	}
    
    /**
     * Subclasses override this to replace the folder-only filter. The filter set with setFilter is
     * still added afterwards.
     */
    protected void addFilter() {
    	fTreeViewer.addFilter(new FolderViewerFilter());
    }
}
