/*
 * Shows the NomenclatureItem carried by the editor input as a tree whose columns follow the root's
 * property descriptors, and the root itself stays hidden. Each Add, Add Child and Delete button
 * builds a RowCommand and runs it on the edit domain's command stack; commandStackChanged then
 * refreshes the tree and the dirty state after every execute, undo or redo. Save flattens the
 * tree, recomputes each row's parent id from where the row stands, and hands the column ids and
 * rows to the data source's DAO. The input must carry data, as createPartControl reads the root's
 * descriptors first.
 */
package com.obvino.editor.nomenclature;

import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.util.DBUtil;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The rows of a data source nomenclature as a tree, one column per field; the selected row is
 * edited in the Properties view. Edits, added and deleted rows are commands on the editor's
 * stack; save writes every row back to the data source.
 */
public class GenericNomenclatureEditor extends GraphicalEditor {

	public static final String ID = "com.obvino.editor.nomenclature.GenericNomenclatureEditor"; //$NON-NLS-1$

	private TreeViewer viewer;

	public GenericNomenclatureEditor() {
		// The edit domain is set here because GraphicalEditor's init takes the command stack from
		// it and listens to it, before any control exists.
		setEditDomain(new DefaultEditDomain(this));
	}

	private NomenclatureItem getRoot() {
		// The root is never shown, since getElements returns its children; its children are the
		// top-level rows.
		return ((NomenclatureEditorInput) getEditorInput()).getData();
	}

	public void createPartControl(Composite parent) {
		setPartName(getEditorInput().getName());
		Composite form = new Composite(parent, SWT.NONE);
		// Three grid columns put the three buttons on one row, with the tree spanning all three
		// above them.
		form.setLayout(new GridLayout(3, false));
		viewer = new TreeViewer(form, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		viewer.getTree().setLayoutData(data);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		// Tree column i shows descriptor i, the order TableLabelProvider and doSave also rely on.
		final IPropertyDescriptor[] columns = getRoot().getPropertyDescriptors();
		for (int i = 0; i < columns.length; i++) {
			// A row's parent is the row it stands under, so the field is shown but not edited.
			if ("parent".equals(columns[i].getId())) //$NON-NLS-1$
				columns[i] = new PropertyDescriptor(columns[i].getId(), columns[i].getDisplayName());
			TreeColumn column = new TreeColumn(viewer.getTree(), SWT.LEFT);
			column.setText(columns[i].getDisplayName());
			column.setWidth(150);
		}
		// Children come straight from the items, so a refresh shows whatever the last command
		// changed. getParent answers null, so parents are taken from the widget's TreeItems
		// instead (see getParent(TreeItem)).
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			public Object[] getChildren(Object parentElement) {
				return ((NomenclatureItem) parentElement).getChildren().toArray();
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return !((NomenclatureItem) element).getChildren().isEmpty();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new TableLabelProvider(columns));
		viewer.setInput(getRoot());
		viewer.expandAll();
		// The selected item becomes the site's selection, which is how the Properties view
		// receives the row to edit.
		getSite().setSelectionProvider(viewer);
		createButton(form, "Add", false); //$NON-NLS-1$
		createButton(form, "Add Child", true); //$NON-NLS-1$
		Button delete = new Button(form, SWT.PUSH);
		delete.setText("Delete"); //$NON-NLS-1$
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selected = viewer.getTree().getSelection();
				// The tree is single-selection, so only the first entry counts; with nothing
				// selected Delete does nothing.
				if (selected.length > 0)
					getCommandStack().execute(new RowCommand(getParent(selected[0]), (NomenclatureItem) selected[0].getData(), false));
			}
		});
	}

	/**
	 * A new row goes beside the selected one, or under it for a child; without a selection it
	 * goes to the top. Its id is "new" and a number that no row has.
	 */
	private void createButton(Composite parent, String text, final boolean child) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selected = viewer.getTree().getSelection();
				// Without a selection the parent stays the root, so the new row becomes a
				// top-level row.
				NomenclatureItem parent = getRoot();
				if (selected.length > 0)
					parent = child ? (NomenclatureItem) selected[0].getData() : getParent(selected[0]);
				// Ids are gathered from the whole tree, not only the siblings, so the new id is
				// unique across the nomenclature.
				List ids = new ArrayList();
				for (Iterator iter = getItems().iterator(); iter.hasNext();)
					ids.add(((NomenclatureItem) iter.next()).id);
				int n = 1;
				// With rows "new1" and "new3" present, n stops at 2 and the row is "new2".
				while (ids.contains("new" + n)) //$NON-NLS-1$
					n++;
				// A top-level row gets a null parent id, any other row its parent's id; doSave
				// recomputes this field anyway.
				NomenclatureItem item = new NomenclatureItem("new" + n, parent == getRoot() ? null : parent.id, ""); //$NON-NLS-1$ //$NON-NLS-2$
				item.setCustomFields(new HashMap());
				// The root's descriptors give the new row the same fields as every other row.
				item.setPropertyDescriptors(getRoot().getPropertyDescriptors());
				getCommandStack().execute(new RowCommand(parent, item, true));
				// The parent is expanded one level so the new row is visible when it is selected
				// next.
				viewer.expandToLevel(parent, 1);
				viewer.setSelection(new StructuredSelection(item), true);
			}
		});
	}

	/**
	 * A top-level TreeItem has no parent item, so its row hangs on the root, which is where
	 * RowCommand must remove it from.
	 */
	private NomenclatureItem getParent(TreeItem item) {
		return item.getParentItem() == null ? getRoot() : (NomenclatureItem) item.getParentItem().getData();
	}

	/**
	 * Every row, each before its children.
	 */
	private List getItems() {
		List items = new ArrayList();
		addItems(getRoot(), items);
		return items;
	}

	private void addItems(NomenclatureItem parent, List items) {
		for (Iterator iter = parent.getChildren().iterator(); iter.hasNext();) {
			NomenclatureItem item = (NomenclatureItem) iter.next();
			items.add(item);
			addItems(item, items);
		}
	}

	/**
	 * Selects and shows the row of the given id, if there is one.
	 */
	public void select(Object id) {
		// Rows are compared with equals on their id, in pre-order, so the first matching row wins;
		// with no match the selection is left unchanged.
		for (Iterator iter = getItems().iterator(); iter.hasNext();) {
			NomenclatureItem item = (NomenclatureItem) iter.next();
			if (item.id.equals(id)) {
				viewer.setSelection(new StructuredSelection(item), true);
				return;
			}
		}
	}

	/**
	 * Writes all rows, one value per field, each row's parent being the row it stands under.
	 */
	public void doSave(IProgressMonitor monitor) {
		IPropertyDescriptor[] descriptors = getRoot().getPropertyDescriptors();
		List columns = new ArrayList();
		for (int i = 0; i < descriptors.length; i++)
			columns.add(descriptors[i].getId());
		// Top-level rows get a null parent first; the loop below gives each row's children that
		// row's id. Since getItems lists a row before its children, every parent is set before the
		// row's values are read: for A with child B, visiting A sets B.parent to A's id, then B is
		// read.
		for (Iterator iter = getRoot().getChildren().iterator(); iter.hasNext();)
			((NomenclatureItem) iter.next()).parent = null;
		List rows = new ArrayList();
		for (Iterator iter = getItems().iterator(); iter.hasNext();) {
			NomenclatureItem item = (NomenclatureItem) iter.next();
			for (Iterator children = item.getChildren().iterator(); children.hasNext();)
				((NomenclatureItem) children.next()).parent = item.id;
			List row = new ArrayList();
			for (int i = 0; i < descriptors.length; i++)
				row.add(item.getPropertyValue(descriptors[i].getId()));
			rows.add(row);
		}
		// The parent fields are already rewritten at this point, whether or not the save below
		// succeeds.
		DataSourceNomenclature nomenclature = ((NomenclatureEditorInput) getEditorInput()).getNomenclature();
		try {
			DBUtil.getDao(nomenclature.getDsName()).saveNomenclatureData(nomenclature.getName(), columns, rows);
			// Only a successful save moves the save location; after a DAOException the edits still
			// count as unsaved.
			getCommandStack().markSaveLocation();
		} catch (DAOException e) {
			MessageDialog.openError(getSite().getShell(), "Error", e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Empty because isSaveAsAllowed answers false.
	 */
	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void commandStackChanged(EventObject event) {
		super.commandStackChanged(event);
		// The stack listener is registered in init, before createPartControl has made the viewer,
		// so the viewer can still be null here.
		if (viewer != null)
			viewer.refresh();
		// Makes the workbench ask the editor for its dirty state again after each stack change.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * createPartControl is overridden without calling super, so no graphical viewer is made; this
	 * method exists only because it is abstract.
	 */
	protected void initializeGraphicalViewer() {
	}

	/**
	 * Puts a row under its parent, or takes it away with its children; undo does the other.
	 */
	private static class RowCommand extends Command {
		private NomenclatureItem parent;
		private NomenclatureItem item;
		private boolean add;

		RowCommand(NomenclatureItem parent, NomenclatureItem item, boolean add) {
			this.parent = parent;
			this.item = item;
			this.add = add;
		}

		public void execute() {
			change(add);
		}

		public void undo() {
			change(!add);
		}

		/**
		 * Removing a row takes its subtree with it, as children hang on the item. No index is
		 * stored, so undoing a delete puts the row back through addChild, not at its old position.
		 */
		private void change(boolean in) {
			if (in)
				parent.addChild(item);
			else
				parent.getChildren().remove(item);
		}
	}

	/**
	 * The value of each field of a row.
	 */
	private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		private IPropertyDescriptor[] columns;

		TableLabelProvider(IPropertyDescriptor[] columns) {
			this.columns = columns;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// The column index picks the descriptor of the same index, matching the order the tree
			// columns were created in.
			return ((NomenclatureItem) element).getPropertyValue(columns[columnIndex].getId()).toString();
		}
	}
}
