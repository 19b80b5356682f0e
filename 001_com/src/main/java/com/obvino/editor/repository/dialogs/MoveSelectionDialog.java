/*
 * Folder picker for a move operation. It reuses FolderSelectionDialog but swaps its folder filter
 * for one that also hides the folders being moved. The constructor collects the IDs of the
 * FolderElement entries in the given array into selectedItemIds. The filter then checks that set
 * while walking each folder's parent chain.
 */
package com.obvino.editor.repository.dialogs;

import com.obvino.editor.repository.FolderElement;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public class MoveSelectionDialog extends FolderSelectionDialog {
	private final class MoveFolderViewerFilter extends ViewerFilter {
		/*
		 * (non-Javadoc) Method declared on ViewerFilter.
		 */
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (!(element instanceof FolderElement)) {
				return false;
			}

			// hide folders being moved and everything beneath them
			MapModelElement current = (MapModelElement) element;
			MapModelElement parent;
			// Walks upward until getParent returns null. An ID match on the current element or on
			// any ancestor rejects the folder.
			while ((parent = (MapModelElement) current.getParent(element)) != null) {
				if (selectedItemIds.contains(parent.getID())
						|| selectedItemIds.contains(current.getID())) {
					return false;
				}
				current = parent;
			}
			return true;
		}
	}

	private Object[] mapModelElements;
	private Set selectedItemIds;
	
    public MoveSelectionDialog(Shell parent, Object[] mapModelElements) {
        super(parent);
        
        this.mapModelElements = mapModelElements;
        this.selectedItemIds = getSelectedItemIds(mapModelElements);
    }
	
    /**
     * Replaces the base folder filter, so this filter must reject non-folders itself, which its
     * first check does.
     */
    protected void addFilter() {
    	fTreeViewer.addFilter(new MoveFolderViewerFilter());
    }
    
    private Set getSelectedItemIds(Object[] mapModelElements) {
    	Set idSet = new HashSet();
    	
    	for (int i = 0; i < mapModelElements.length; i++) {
			MapModelElement selection = (MapModelElement) mapModelElements[i];
			// Only folders are recorded. Non-folder elements in the move set do not restrict which
			// targets are shown.
			if (selection instanceof FolderElement) {
				idSet.add(selection.getID());
			}
		}
		
		return idSet;
	}
}
