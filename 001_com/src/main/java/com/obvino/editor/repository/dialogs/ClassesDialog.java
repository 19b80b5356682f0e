/*
 * Lets the user pick an object type from a tree built from a data source's contexts and enter a
 * default value for it. Both come back through getters once OK is accepted. createDialogArea fills
 * the tree from the root context. fillTreeContext and addChildren share the objectTypes map and
 * build one subtree per top-level type. Tree selection or a double click sets selectedItem, which
 * okPressed turns into typeName, rcText and defVal. setTypeName and setDefVal must be called
 * before opening for the tree to preselect that type and the editor to show that value.
 */
package com.obvino.editor.repository.dialogs;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.context.propertyeditors.DefaultsEditorComposite;
import com.obvino.editor.context.propertyeditors.IPropertyEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ClassesDialog extends Dialog {

	/**
	 * Data source name handed to ContextFactory each time the tree is filled.
	 */
	private String dsName;

	private Tree tree;

	/**
	 * On the way in, the type to preselect while the tree is filled. On the way out, the data of
	 * the item accepted in okPressed.
	 */
	private String typeName = null;

	private String rcText;

	/**
	 * Last item clicked or selected in the tree. While it is null, okPressed does nothing, so the
	 * dialog only closes with an item chosen.
	 */
	private TreeItem selectedItem = null;

	private DefaultsEditorComposite defEditors;

	private Integer propertyDomain;

	private Object defVal;

	/**
	 * Replaced by every fillTreeContext call and read by addChildren, so addChildren only works on
	 * the map of the fill in progress.
	 */
	private Map objectTypes = new HashMap();

	public ClassesDialog(Shell parentShell, String dsName,
			Integer propertyDomain) {
		super(parentShell);
		this.dsName = dsName;
		this.propertyDomain = propertyDomain;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		area.setLayout(gridLayout);
		Group group1 = new Group(area, SWT.NONE);
		GridLayout groupLayout = new GridLayout(1, false);
		group1.setLayout(groupLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group1.setLayoutData(gd);

		final Combo contexts = new Combo(group1, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		// The combo has one entry. Its label maps through setData to the context name "root",
		// which widgetSelected passes to ContextFactory.
		contexts.add("Root context");
		contexts.setData("Root context", "root");
		contexts.select(0);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		contexts.setLayoutData(gd);
		contexts.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Clears the tree before rebuilding so items from the previously shown context do
				// not stay behind.
				tree.removeAll();
				Combo contexts = (Combo) e.widget;
				Context ctx = null;
				String contextName = (String) contexts.getData(contexts.getText());
				if (contextName != null) {
					try {
						ctx = ContextFactory.getContext(dsName, contextName);
						TreeItem root = new TreeItem(tree, SWT.NONE);
						root.setText("root");
						fillTreeContext(root, ctx);
						root.setExpanded(true);
					} catch (DAOException e1) {
						e1.printStackTrace();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		tree = new Tree(group1, SWT.BORDER);
		tree.addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				// getItem returns null when the double click hits no item. selectedItem then
				// becomes null and okPressed keeps the dialog open.
				TreeItem item = tree.getItem(new Point(e.x, e.y));
				selectedItem = item;
				okPressed();
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				selectedItem = (TreeItem) e.item;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.heightHint = 300;
		tree.setLayoutData(gd);

		// The first fill passes a null filter, so fillTreeContext loads the root context itself
		// and shows every type without context filtering.
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText("root");
		fillTreeContext(root, null);
		root.setExpanded(true);

		Label label = new Label(group1, SWT.NONE);
		label.setText("Default value");

		defEditors = new DefaultsEditorComposite(group1);
		// defVal is whatever setDefVal stored before the dialog opened, or null. The editor for
		// propertyDomain starts with it.
		defEditors.activatePropertyEditor(propertyDomain, defVal);

		return area;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Choose class to add");
	}

	/**
	 * Adds one item per type without a parent, then recurses through addChildren. With a non-null
	 * filter, a top-level type of another context gets no item, but its children still go directly
	 * under root. The item whose name equals typeName is selected and its name copied to rcText.
	 */
	private void fillTreeContext(TreeItem root, Context ctxFilter) {
		Context ctx = null;
		if (ctxFilter == null) {
			try {
				ctx = ContextFactory.getContext(dsName, "root");
			} catch (DAOException e) {
				e.printStackTrace();
			}
		} else {
			ctx = ctxFilter;
		}
		if (ctx != null) {
			// Stored in the field so addChildren, called below, walks the same map.
			objectTypes = ctx.getTypes();
			Set keyset = objectTypes.keySet();
			for (Iterator iter = keyset.iterator(); iter.hasNext();) {
				Object key = iter.next();
				ObjectType ot = (ObjectType) objectTypes.get(key);
				if (ot.getParent() == null) {
					// types from other contexts are skipped, their children are attached here
					if (ctxFilter != null
							&& !ctxFilter.equals(ot.getContext())) {
						addChildren(ot, root, ctxFilter);
						continue;
					}
					TreeItem childItem = new TreeItem(root, SWT.NULL);
					childItem.setText(ot.getName());
					childItem.setData(ot.getName());
					if (ot.getName().equals(typeName)) {
						tree.setSelection(new TreeItem[] { childItem });
						rcText = ot.getName();
						selectedItem = childItem;
					}
					addChildren(ot, childItem, ctxFilter);
				}
			}
		}
	}

	/**
	 * Scans the whole objectTypes map for types whose parent equals parent's name, so every level
	 * costs one pass over all types. Types of other contexts are skipped the same way as in
	 * fillTreeContext, and their descendants move up under parentItem. Example: A (ctx1) → B
	 * (ctx2) → C (ctx1) with filter ctx1 puts C directly under A.
	 */
	private void addChildren(ObjectType parent, TreeItem parentItem, Context ctxFilter) {
		Set keyset = objectTypes.keySet();
		for (Iterator iter = keyset.iterator(); iter.hasNext();) {
			Object key = iter.next();
			ObjectType child = (ObjectType) objectTypes.get(key);
			if (parent.getName().equals(child.getParent())) {
				if (ctxFilter != null && !ctxFilter.equals(child.getContext())) {
					addChildren(child, parentItem, ctxFilter);
					continue;
				}
				TreeItem childItem = new TreeItem(parentItem, SWT.NULL);
				childItem.setText(child.getName());
				childItem.setData(child.getName());
				// Same preselection as for top-level types, so a nested type named typeName is
				// also found.
				if (child.getName().equals(typeName)) {
					tree.setSelection(new TreeItem[] { childItem });
					rcText = child.getName();
					selectedItem = childItem;
				}
				addChildren(child, childItem, ctxFilter);
			}
		}
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String rcName) {
		this.typeName = rcName;
	}

	public String getRcText() {
		return rcText;
	}

	/**
	 * createDialogArea activates the editor only once, so this only changes the shown editor if
	 * called before open. okPressed still reads whichever domain is current.
	 */
	public void setPropertyDomain(Integer propertyDomain) {
		this.propertyDomain = propertyDomain;
	}

	@Override
	protected void okPressed() {
		if (selectedItem != null) {
			// Item data holds the type name set when the item was built; the text is the visible
			// label.
			this.typeName = (String) selectedItem.getData();
			this.rcText = selectedItem.getText();
			// The value is read while the editor still exists, before super.okPressed closes the
			// dialog and its widgets are disposed.
			IPropertyEditor editor = defEditors.getPropertyEditor(propertyDomain);
			defVal = editor.getValue();
			super.okPressed();
		}
	}

	public Object getDefVal() {
		return defVal;
	}

	public void setDefVal(Object defVal) {
		this.defVal = defVal;
	}

}
