/*
 * Builds a dialog for defining an object type: a name field, an object type list from ListDialog,
 * a Children tab for choosing auto-created child types, and a Port details tab. createDialogArea
 * builds the widgets in order: name group, General tab, Children tab, then the port tab, which
 * createPortTab adds only for Port types. All tables and editors share objName2Descriptor, keyed
 * by object type name. Checking a child type adds a LinkedObjectDescriptor to it and unchecking
 * removes it, so the cell modifiers and the port table filter read that map. mapContext, and
 * optionally the current type, preselected children and descriptor map, must be set before the
 * dialog opens. okPressed saves the checked children into autoCreatedObjects for the caller.
 */
package com.obvino.editor.model.dialogs;

import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.celleditors.LinkedObjectDescriptor;
import com.obvino.editor.model.celleditors.PortAttributesCellEditor;
import com.obvino.editor.model.interfaces.IMapContext;
import com.obvino.editor.model.interfaces.IObjectType;
import com.obvino.editor.model.labelproviders.ObjectTypeLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Also registers itself as the selection listener of the inherited list table, though its handler
 * does nothing.
 */
public class ObjectTypeDialog extends ListDialog implements
		ISelectionChangedListener {

	private TabItem itemGeneral, itemAuto;

	/**
	 * Viewer for the Children tab; its checked rows become autoCreatedObjects when OK is pressed.
	 */
	private CheckboxTableViewer checkboxTableViewer;
	/**
	 * Stays null unless createPortTab built the port tab, so code using it from the Children tab
	 * tests for null first.
	 */
	private CheckboxTableViewer linksCheckboxTableViewer;

	private Composite generalTabFolderPage;
	private Text nameText;
	/**
	 * Kept equal to the text field by modify and dispose listeners, so getName still works after
	 * the widgets are gone.
	 */
	private String name = ""; //$NON-NLS-1$
	private TabFolder tabFolder;
	private Composite autoTabFolderPage;
	/**
	 * Index 0 holds null for the "None" choice; every later index matches the same index in
	 * linkTypeItems, so a combo index maps straight to a link type.
	 */
	private List availableLinksList;
	private IMapContext mapContext;
	private boolean typeCanBeChanged;
	/**
	 * Input sets the preselected checks in both tables; okPressed replaces it with the checked
	 * Children rows.
	 */
	private IObjectType[] autoCreatedObjects = {};
	/**
	 * The cell modifiers and the port filter expect an entry for every checked child type, because
	 * the check listener adds and removes entries as rows are checked.
	 */
	private Map objName2Descriptor = new HashMap();
	private String[] linkTypeItems;
	/**
	 * Maps each Link-class object type to its index in availableLinksList.
	 */
	private Map avlblLinks2Number;
	private Composite portTabFolderPage;
	private TabItem itemPort;
	/**
	 * Decides whether the port tab is built; its attributes are the values offered by the port
	 * attribute editor.
	 */
	private IObjectType currentObjectType;

	/**
	 * These ids must follow the column order given to setColumnProperties and setCellEditors.
	 */
	private static final String TYPE_COLUMN_PROPERTY = "type"; //$NON-NLS-1$
	private final static String LINK_TYPE_COLUMN_PROPERTY = "link"; //$NON-NLS-1$
	private static final String AUTO_CREATE_COLUMN_PROPERTY = "auto"; //$NON-NLS-1$
	
	/**
	 * Edits the link type and auto creation columns of the Children table through the shared
	 * descriptor map.
	 */
	private class CellModifier implements ICellModifier {

		/**
		 * Returns a boolean flag indicating whether the field can be modified.
		 * 
		 * @param element
		 *            the object representing the entire row
		 * @param property
		 *            the field of the row to be modified
		 * @return boolean value indicating whether the field can be edited
		 */
		public boolean canModify(Object element, String property) {
			// Only checked rows have a descriptor, so tying editing to the check state keeps
			// getValue and modify from looking up a missing entry.
			return checkboxTableViewer.getChecked(element);
		}

		/**
		 * Returns the value for the property.
		 * 
		 * @param element
		 *            the object representing the entire row
		 * @param property
		 *            the field of the row to be returned
		 * @return Object the value for the property
		 */
		public Object getValue(Object element, String property) {
			Assert.isTrue(element instanceof IObjectType, "Wrong element class: " //$NON-NLS-1$
					+ element.getClass().getName() + " instead of IObjectType"); //$NON-NLS-1$

			int i;
			// Turns the descriptor's link type into a combo index by name. For example, with items
			// {"None","A","B"} and link type B, the loop returns 2. No link type, or an unmatched
			// name, gives 0.
			if (LINK_TYPE_COLUMN_PROPERTY.equals(property)) {
				LinkedObjectDescriptor desc = (LinkedObjectDescriptor) objName2Descriptor
						.get(((IObjectType) element).getObjectTypeName());
				if (desc.getLinkType() == null) {
					return new Integer(0);
				} else {
					for (i = 1; i < linkTypeItems.length; i++) {
						if (linkTypeItems[i].equals(desc.getLinkType()
								.getObjectTypeName()))
							return new Integer(i);
					}
				}
				return new Integer(0);
			} else if ((AUTO_CREATE_COLUMN_PROPERTY).equals(property)) {
				LinkedObjectDescriptor desc = (LinkedObjectDescriptor) objName2Descriptor
						.get(((IObjectType) element).getObjectTypeName());
				// The descriptor's flag is handed straight to the checkbox cell editor as its
				// value.
				return desc.getAutoCreateFlg();
			} else
				return element;
		}

		/**
		 * Modifies the element.
		 * 
		 * @param element
		 *            the object representing the entire row (in this case, a
		 *            TableItem)
		 * @param property
		 *            the field to be modified
		 * @param value
		 *            the new value to be applied
		 */
		public void modify(Object element, String property, Object value) {
			// JFace passes the TableItem here rather than the element given to getValue, so the
			// object type is taken from its data.
			Assert.isTrue(element instanceof TableItem);
			IObjectType objectType = (IObjectType) ((TableItem) element)
					.getData();
			LinkedObjectDescriptor descriptor = (LinkedObjectDescriptor) objName2Descriptor
					.get(objectType.getObjectTypeName());
			if (property.equals(LINK_TYPE_COLUMN_PROPERTY)) {
				// The combo index is used directly in availableLinksList; choosing index 0 stores
				// null, clearing the link type.
				descriptor.setLinkType((IObjectType) availableLinksList
						.get(((Integer) value).intValue()));
			} else if ((AUTO_CREATE_COLUMN_PROPERTY).equals(property)) {
				descriptor.setAutoCreateFlg(((Boolean) value).booleanValue());
			}
			/*
			 * Force the viewer to refresh
			 */
			checkboxTableViewer.refresh(true);
		}
	}

	public ObjectTypeDialog(Shell parent) {
		super(parent);
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite container) {
		// The name group sits above the tab folder, and General must be created first so it is the
		// first tab.
		Composite top = createComposite(container, 1);
		createTextGroup(top);
		tabFolder = createTabFolder(top);
		generalTabFolderPage = createComposite(tabFolder, 1);
		itemGeneral = createTabItem(tabFolder);
		itemGeneral.setText("General");
		itemGeneral.setControl(generalTabFolderPage);
		Group listGrp = createGroup(generalTabFolderPage, 1, getMsg2());
		// The list of the base dialog is placed inside the group
		super.createDialogArea(listGrp);
		// The inherited table viewer exists only after super.createDialogArea has run, so the
		// listener is added here.
		TableViewer viewer = getTableViewer();
		viewer.addSelectionChangedListener(this);

		autoTabFolderPage = createComposite(tabFolder, 1);
		itemAuto = createTabItem(tabFolder);
		itemAuto.setText("Children");
		itemAuto.setControl(autoTabFolderPage);
		// SWT.CHECK gives the checkbox column that CheckboxTableViewer needs.
		Table table = new Table(autoTabFolderPage, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		// Page bounds are not known until layout, so on the first paint the table is sized to the
		// page minus its margins. For example, a 320 wide page with the table at x 10 gives width
		// 300 and columns 100, 100 and 95.
		table.addPaintListener(new PaintListener() {
			private boolean called = false;

			public void paintControl(PaintEvent e) {
				if (called)
					return;
				called = true;
				Rectangle pageBounds = autoTabFolderPage.getBounds();
				Table table = checkboxTableViewer.getTable();
				Rectangle tableBounds = table.getBounds();
				Point newTableSize = new Point(pageBounds.width - tableBounds.x
						* 2, pageBounds.height - tableBounds.y * 2);
				table.setSize(newTableSize);
				TableColumn column = table.getColumn(0);
				int colWidth = newTableSize.x / 3;
				column.setWidth(colWidth);
				column = table.getColumn(1);
				column.setWidth(colWidth);
				column = table.getColumn(2);
				colWidth = newTableSize.x - colWidth * 2 - 5;
				column.setWidth(colWidth);
			}
		});
		table.setHeaderVisible(true);
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("Object type");
		column.setResizable(true);
		column = new TableColumn(table, SWT.LEFT);
		column.setText("Link type");
		column.setResizable(true);
		// The leading null is the "None" entry, keeping list and combo indexes aligned.
		availableLinksList = new ArrayList();
		availableLinksList.add(null);
		avlblLinks2Number = new HashMap();

		Set allObjectTypes = mapContext.getObjectTypes();
		Assert.isNotNull(allObjectTypes);
		for (Iterator iter = allObjectTypes.iterator(); iter.hasNext();) {
			IObjectType linkedObject = (IObjectType) iter.next();
			// Only types whose visual class is the Link class become link type choices.
			if (linkedObject.getVisualObjectClass().equals(
					Link.class.getName())) {
				avlblLinks2Number.put(linkedObject, new Integer(
						availableLinksList.size()));
				availableLinksList.add(linkedObject);
			}
		}
		// Filled by index from availableLinksList, so combo index i names the type at list index
		// i.
		linkTypeItems = new String[availableLinksList.size()];

		int size = availableLinksList.size();
		linkTypeItems[0] = "None";
		for (int i = 1; i < size; i++) {
			linkTypeItems[i] = ((IObjectType) availableLinksList.get(i))
					.getObjectTypeName();

		}
		CellEditor linkTypeCellEditor;
		linkTypeCellEditor = new ComboBoxCellEditor(table, linkTypeItems);

		column = new TableColumn(table, SWT.LEFT);
		column.setResizable(true);
		column.setText("Auto creation");
		CellEditor autoCreateFlagCellEditor = new CheckboxCellEditor(table);

		// This is only a first size; the paint listener sets the final table and column widths.
		table.setBounds(autoTabFolderPage.getBounds());
		checkboxTableViewer = new CheckboxTableViewer(table);

		checkboxTableViewer
				.addCheckStateListener(new ICheckStateListener() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
					 */
					public void checkStateChanged(CheckStateChangedEvent event) {
						// Checking a type puts a fresh descriptor for its name, which replaces any
						// earlier one and its settings; unchecking drops the entry.
						IObjectType element = (IObjectType) event.getElement();
						if (event.getChecked()) {
							LinkedObjectDescriptor descriptor = new LinkedObjectDescriptor();
							descriptor.setLinkedObject(element);
							objName2Descriptor.put(element.getObjectTypeName(),
									descriptor);
						} else {
							objName2Descriptor.remove(element
									.getObjectTypeName());
						}
						// The port table's filter depends on the map's keys, so it is refreshed,
						// and its editor gets the map again.
						if (linksCheckboxTableViewer != null) {
							linksCheckboxTableViewer.refresh();
							((PortAttributesCellEditor) linksCheckboxTableViewer
									.getCellEditors()[0])
									.setObjName2Descriptor(objName2Descriptor);
						}
						// Finds the row showing the toggled element by identity and selects it.
						Table table = checkboxTableViewer.getTable();
						int count = table.getItemCount();
						for (int i = 0; i < count; i++) {
							if (table.getItem(i).getData() == element) {
								table.select(i);
								break;
							}
						}
						checkboxTableViewer.refresh(true);
					}
				});
		checkboxTableViewer.setCellModifier(new CellModifier());
		checkboxTableViewer.setColumnProperties(new String[] {
				TYPE_COLUMN_PROPERTY, LINK_TYPE_COLUMN_PROPERTY,
				AUTO_CREATE_COLUMN_PROPERTY });
		checkboxTableViewer.setContentProvider(new ArrayContentProvider());
		if (mapContext != null) {
			checkboxTableViewer.setInput(allObjectTypes);
			// Runs after setInput so the preselected objects are swapped for the instances in the
			// input set.
			actualizeAutoCreatedObjects(allObjectTypes);
		}
		checkboxTableViewer.setLabelProvider(new ObjectTypeLabelProvider(
				objName2Descriptor, linkTypeItems));
		// The checks work only where autoCreatedObjects holds elements that match the table input,
		// which actualizeAutoCreatedObjects arranges.
		checkboxTableViewer.setCheckedElements(autoCreatedObjects);
		checkboxTableViewer.getTable().layout();
		// The null first editor leaves the object type name column read-only.
		checkboxTableViewer.setCellEditors(new CellEditor[] { null,
				linkTypeCellEditor, autoCreateFlagCellEditor });
		createPortTab();

		return top;
	}

	/**
	 * Maps each type's getTrueID to the type, then swaps each preselected object whose getId is a
	 * key for the matching instance. Entries with no match are left as they were.
	 */
	private void actualizeAutoCreatedObjects(Set allObjectTypes) {
		Map id2Obj = new HashMap();
		IObjectType element;
		for (Iterator iter = allObjectTypes.iterator(); iter.hasNext();) {
			element = (IObjectType) iter.next();
			id2Obj.put(element.getTrueID(), element);
		}
		for (int i = 0; i < autoCreatedObjects.length; i++) {
			if (id2Obj.containsKey(autoCreatedObjects[i].getId())) {
				autoCreatedObjects[i] = (IObjectType) id2Obj
						.get(autoCreatedObjects[i].getId());
			}
		}
	}

	private void createPortTab() {
		// The port tab is added only when the current type's visual class is the Port class name;
		// otherwise linksCheckboxTableViewer stays null.
		if (currentObjectType != null
				&& currentObjectType.getVisualObjectClass().equals(
						Port.class.getName())) {
			portTabFolderPage = createComposite(tabFolder, 1);
			itemPort = createTabItem(tabFolder);
			itemPort.setText("Port details");
			itemPort.setControl(portTabFolderPage);
			Table table = new Table(portTabFolderPage, SWT.BORDER | SWT.CHECK);
			// Same first-paint sizing as the Children table, with its one column taking the full
			// width minus 5.
			table.addPaintListener(new PaintListener() {
				private boolean called = false;

				public void paintControl(PaintEvent e) {
					if (called)
						return;
					called = true;
					Rectangle pageBounds = portTabFolderPage.getBounds();
					Table table = linksCheckboxTableViewer.getTable();
					Rectangle tableBounds = table.getBounds();
					Point newTableSize = new Point(pageBounds.width
							- tableBounds.x * 2, pageBounds.height
							- tableBounds.y * 2);
					table.setSize(newTableSize);
					TableColumn column = table.getColumn(0);
					int colWidth = newTableSize.x - 5;
					column.setWidth(colWidth);
				}
			});
			table.setHeaderVisible(true);
			TableColumn column;
			column = new TableColumn(table, SWT.LEFT);
			column.setText("Link type");
			column.setResizable(true);

			table.setBounds(portTabFolderPage.getBounds());
			linksCheckboxTableViewer = new CheckboxTableViewer(table);

			linksCheckboxTableViewer
					.addCheckStateListener(new ICheckStateListener() {

						/*
						 * (non-Javadoc)
						 * 
						 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
						 */
						public void checkStateChanged(
								CheckStateChangedEvent event) {
							// Unchecking a link clears its descriptor's auto-copying attributes
							// and closes any open editor; checking changes nothing.
							if (!event.getChecked()) {
								LinkedObjectDescriptor descriptor = (LinkedObjectDescriptor) objName2Descriptor
										.get(((IObjectType) event.getElement())
												.getObjectTypeName());
								descriptor.getAutoCopyingAttributes().clear();
								linksCheckboxTableViewer.getCellEditors()[0]
										.deactivate();
							}
						}
					});
			linksCheckboxTableViewer.setCellModifier(new ICellModifier() {

				public boolean canModify(Object element, String property) {
					// A row can be edited only if it is among the checked elements, compared by
					// identity.
					Object[] checkedElements = linksCheckboxTableViewer
							.getCheckedElements();
					for (int i = 0; i < checkedElements.length; i++) {
						if (element == checkedElements[i])
							return true;
					}
					return false;
				}

				public Object getValue(Object element, String property) {
					// Every row is offered the same value: the attribute set of the current object
					// type.
					return currentObjectType.getAttributes();
				}

				public void modify(Object element, String property, Object value) {
					// The port attribute editor must return a Set, which is stored as the link's
					// auto-copying attributes.
					Assert.isLegal(value instanceof Set);
					LinkedObjectDescriptor descriptor = (LinkedObjectDescriptor) objName2Descriptor
							.get(((IObjectType) ((TableItem) element).getData())
									.getObjectTypeName());
					descriptor.setAutoCopyingAttributes((Set) value);
				}
			});
			linksCheckboxTableViewer
					.setColumnProperties(new String[] { LINK_TYPE_COLUMN_PROPERTY });
			linksCheckboxTableViewer
					.setContentProvider(new ArrayContentProvider());
			// Shows only Link-class types that have a descriptor, meaning those checked in the
			// Children tab.
			linksCheckboxTableViewer.addFilter(new ViewerFilter() {

				public boolean select(Viewer viewer, Object parentElement,
						Object element) {
					Assert.isLegal(element instanceof IObjectType);
					if (((IObjectType) element).getVisualObjectClass().equals(
							Link.class.getName())
							&& objName2Descriptor
									.containsKey(((IObjectType) element)
											.getObjectTypeName()))
						return true;
					else
						return false;
				}

			});

			if (mapContext != null) {
				linksCheckboxTableViewer
						.setInput(mapContext.getObjectTypes());
			}
			linksCheckboxTableViewer
					.setLabelProvider(new ObjectTypeLabelProvider(
							objName2Descriptor, linkTypeItems));
			// Uses the same preselection array as the Children table, so a link type preselected
			// there starts checked here.
			linksCheckboxTableViewer
					.setCheckedElements(autoCreatedObjects);
			linksCheckboxTableViewer.getTable().layout();
			// The editor gets the same map instance, so edits made in it show up in the
			// descriptors the rest of the dialog reads.
			PortAttributesCellEditor portAttrCellEditor = new PortAttributesCellEditor(
					table);
			portAttrCellEditor.setObjName2Descriptor(objName2Descriptor);
			linksCheckboxTableViewer
					.addSelectionChangedListener(new ISelectionChangedListener() {
						/*
						 * (non-Javadoc)
						 * 
						 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
						 */
						public void selectionChanged(SelectionChangedEvent event) {
							// Empty selections are ignored; otherwise the editor learns which link
							// row is active so it loads and edits that link's descriptor.
							if (((StructuredSelection) event.getSelection())
									.isEmpty()) {
								return;
							}
							String linkName = ((IObjectType) ((StructuredSelection) event
									.getSelection()).getFirstElement())
									.getObjectTypeName();
							PortAttributesCellEditor editor = (PortAttributesCellEditor) ((TableViewer) event
									.getSource()).getCellEditors()[0];
							editor.setLinkName(linkName);
							editor.updateContents(linkName);
						}
					});
			linksCheckboxTableViewer
					.setCellEditors(new CellEditor[] { portAttrCellEditor });

		}
	}

	/**
	 * Style for the inherited list table: bordered, scrollable both ways, with full-row selection.
	 */
	protected int getTableStyle() {
		return SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION;
	}

	private TabItem createTabItem(TabFolder tabFolder) {
		TabItem result = new TabItem(tabFolder, SWT.NONE);

		return result;
	}

	private TabFolder createTabFolder(Composite top) {
		TabFolder result = new TabFolder(top, SWT.NONE);

		return result;
	}

	protected Composite createTextGroup(Composite top) {
		Composite txtGroup = createComposite(top, 2);
		createLabel(txtGroup, getMsg1());
		nameText = createTextField(txtGroup);
		nameText.setText(name);
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Copies every edit into name so it stays current while the dialog is open.
				name = nameText.getText();
			}
		});
		nameText.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Keeps the final text when the widget is disposed on close.
				name = nameText.getText();
			}
		});

		return txtGroup;
	}

	protected String getMsg2() {
		return "Select the object type"; //$NON-NLS-1$
	}

	protected String getMsg1() {
		return "Enter the new object type name:"; //$NON-NLS-1$
	}

	/**
	 * Makes a grid-layout composite with the given column count that fills its cell both ways.
	 */
	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}

	/**
	 * A single-line bordered field that takes the spare width of its row.
	 */
	protected Text createTextField(Composite parent) {
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		text.setLayoutData(data);
		return text;
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		// Spanning two columns gives the label a whole row in the two-column text group, so the
		// field goes on the next row.
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Like createComposite but with an etched border and a title; used to hold the inherited list.
	 */
	protected Group createGroup(Composite parent, int numColumns, String label) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		group.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		group.setLayoutData(data);
		group.setText(label);

		return group;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	}

	public void setMapContext(IMapContext mapContext) {
		this.mapContext = mapContext;
	}

	public CheckboxTableViewer getCheckboxTableViewer() {
		return checkboxTableViewer;
	}

	/**
	 * createDialogArea creates a new viewer and overwrites whatever is set here.
	 */
	public void setCheckboxTableViewer(CheckboxTableViewer viewer) {
		checkboxTableViewer = viewer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.dialogs.ListDialog#okPressed()
	 */
	protected void okPressed() {
		// The checked rows are read before super.okPressed, which closes the dialog and disposes
		// the table.
		Object[] checkedElements = checkboxTableViewer.getCheckedElements();
		autoCreatedObjects = new IObjectType[checkedElements.length];
		for (int i = 0; i < checkedElements.length; i++)
			autoCreatedObjects[i] = (IObjectType) checkedElements[i];
		super.okPressed();
	}

	public IObjectType[] getAutoCreatedObjects() {
		return autoCreatedObjects;
	}

	public void setAutoCreatedObjects(IObjectType[] types) {
		// Set before opening to preselect rows in the Children and port tables.
		autoCreatedObjects = types;
	}

	/**
	 * @param objName2Descriptor
	 *            the objName2Descriptor to set
	 */
	public void setObjName2Descriptor(Map objName2Descriptor) {
		// Must be set before the dialog area is built, since label providers and the port editor
		// keep the map instance they are given.
		this.objName2Descriptor = objName2Descriptor;
	}

	/**
	 * @return the objName2Descriptor
	 */
	public Map getObjName2Descriptor() {
		return objName2Descriptor;
	}

	/**
	 * @return the currentObjectType
	 */
	public IObjectType getCurrentObjectType() {
		return currentObjectType;
	}

	/**
	 * @param currentObjectType
	 *            the currentObjectType to set
	 */
	public void setCurrentObjectType(IObjectType currentObjectType) {
		// Must be set before the dialog area is built for the port tab to appear.
		this.currentObjectType = currentObjectType;
	}

	/**
	 * @return Returns the typeCanBeChanged.
	 */
	public boolean isTypeCanBeChanged() {
		return typeCanBeChanged;
	}

	/**
	 * @param b
	 *            The typeCanBeChanged to set.
	 */
	public void setTypeCanBeChanged(boolean b) {
		// Read in createContents to enable or disable the inherited object type list.
		this.typeCanBeChanged = b;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.dialogs.ListDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control result = super.createContents(parent);
		// Runs after the base class builds the whole dialog, so the inherited table exists when it
		// is enabled or disabled.
		getTableViewer().getTable().setEnabled(isTypeCanBeChanged());
		return result;
	}

	/**
	 * Makes a push button stretched across its grid cell.
	 */
	private Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);
		return button;
	}
}
