package com.obvino.editor.context;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.context.commands.DefaultsAddCommand;
import com.obvino.editor.context.commands.DefaultsDeleteCommand;
import com.obvino.editor.context.commands.DefaultsEditCommand;
import com.obvino.editor.context.commands.DefaultsMappingCommand;
import com.obvino.editor.context.commands.DefaultsRegexpCommand;
import com.obvino.editor.context.commands.DefaultsRequiredCommand;
import com.obvino.editor.context.propertyeditors.DefaultsEditorComposite;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Defaults of one object type in the context editor: the tree of its properties with default
 * value, regexp, required flag and nomenclature mapping, edited in their cells, and a row that
 * adds a property of the data source with a default made in the editor of its domain. Every
 * change runs as a command on the context editor's stack. The widgets exist once createControl
 * has run.
 */
public class DefaultsEditor {
	private static final String VALUE = "value";
	private static final String REGEXP = "regexp";
	private static final String REQUIRED = "required";
	private static final String MAPPING = "mapping";
	/**
	 * The index order here must match TITLES, WIDTHS and the cell editors array; the code uses
	 * index 1 for the value and 4 for the mapping.
	 */
	private static final String[] COLUMNS = { "property", VALUE, REGEXP, REQUIRED, MAPPING };
	private static final String[] TITLES = { "Property", "Value", "Regexp", "Required", "Mapping" };
	/**
	 * Column widths in pixels.
	 */
	private static final int[] WIDTHS = { 150, 150, 100, 60, 150 };

	private ContextEditor contextEditor;
	private ObjectType objectType;
	private TreeViewer viewer;
	private DefaultsTreeLabelProvider labelProvider;
	private CellEditor valueCellEditor;
	private Combo propertyCombo;
	private DefaultsEditorComposite defEditors;

	public DefaultsEditor(ContextEditor contextEditor, ObjectType objectType) {
		this.contextEditor = contextEditor;
		this.objectType = objectType;
	}

	public Composite createControl(Composite parent) {
		Composite composite = WidgetHelper.createComposite(parent, 1);
		WidgetHelper.createLabel(composite, "Defaults of " + objectType.getLabel());

		Tree tree = new Tree(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (int i = 0; i < TITLES.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(TITLES[i]);
			column.setWidth(WIDTHS[i]);
		}
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new DefaultsContentProvider());
		labelProvider = new DefaultsTreeLabelProvider(contextEditor);
		viewer.setLabelProvider(labelProvider);
		// Elements are made again on each refresh; they count as the same when they stand for the
		// same property, so expanded rows and the selection stay.
		viewer.setComparer(new IElementComparer() {
			public boolean equals(Object a, Object b) {
				return getPath(a).equals(getPath(b));
			}

			public int hashCode(Object element) {
				return getPath(element).hashCode();
			}
		});
		viewer.setColumnProperties(COLUMNS);
		// The value and mapping editors are made for each row in canModify; the property column is
		// never edited.
		viewer.setCellEditors(new CellEditor[] { null, null, new TextCellEditor(tree),
				new CheckboxCellEditor(tree), null });
		viewer.setCellModifier(new DefaultsCellModifier());
		// The root element has no parent, so it is never shown and its children are the type's
		// properties.
		viewer.setInput(new DefaultsTreeElement(null, new DefaultsPropertySource(objectType)));

		// In six columns the combo spans two, following WidgetHelper's rule.
		Composite addRow = WidgetHelper.createComposite(composite, 6);
		addRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		WidgetHelper.createLabel(addRow, "Property");
		propertyCombo = WidgetHelper.createCombo(addRow);
		defEditors = new DefaultsEditorComposite(addRow);
		propertyCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				defEditors.activatePropertyEditor(getSelectedProperty(), null);
			}
		});
		Button add = WidgetHelper.createPushButton(addRow, "Add");
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSelectedProperty();
			}
		});
		Button delete = WidgetHelper.createPushButton(addRow, "Delete");
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DefaultsTreeElement element = (DefaultsTreeElement) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				// Only first-level rows stand for a property of the type; deeper rows are parts of
				// a value and are not deleted on their own.
				if (element != null && element.isFirstLevel())
					contextEditor.executeCommand(new DefaultsDeleteCommand(DefaultsEditor.this,
							(String) element.getPropertyDescriptor().getId()));
			}
		});
		// Filled once here, then again after every add or remove through changed().
		fillPropertyCombo();
		return composite;
	}

	public String getObjectTypeName() {
		return objectType.getName();
	}

	/**
	 * Gives the type the property with the value as its default.
	 */
	public void addProperty(String property, Object value) {
		try {
			objectType.setDefaultValue(property, value);
		} catch (DAOException e) {
			// The DAO error is rethrown unchecked, with its cause kept.
			throw new RuntimeException(e.getMessage(), e);
		}
		changed();
	}

	/**
	 * Takes the property from the type and returns the default value it had.
	 */
	public Object removeProperty(String property) {
		// Read before the removal, since the type no longer has the value afterwards.
		Object value = objectType.getDefaultValue(property);
		objectType.removeProperty(property);
		changed();
		return value;
	}

	public void changeDefautsRequired(DefaultsTreeElement element) throws DAOException {
		element.setRequired(!element.getRequired().booleanValue());
		updateElement(element);
	}

	public void updateElement(DefaultsTreeElement element) {
		// The set of properties stays the same, so unlike changed() the combo is not refilled.
		objectType.getContext().setDirty(true);
		if (viewer != null)
			viewer.refresh();
	}

	public void deactivateValueCellEditor() {
		if (valueCellEditor != null)
			valueCellEditor.deactivate();
	}

	/**
	 * After a property was added or removed: the context is to be saved, the tree and the choice
	 * of properties to add are made again.
	 */
	private void changed() {
		objectType.getContext().setDirty(true);
		// Before createControl there are no widgets, but the context is still marked dirty.
		if (viewer != null) {
			viewer.refresh();
			fillPropertyCombo();
		}
	}

	/**
	 * The data source's properties that the type has not got, hidden ones left out.
	 */
	private void fillPropertyCombo() {
		// Emptied first so a refill does not list names twice.
		propertyCombo.removeAll();
		try {
			String dsName = objectType.getContext().getDsName();
			Iterator names = new TreeSet(ContextFactory.getPropertiesKeys(dsName)).iterator();
			while (names.hasNext()) {
				String name = (String) names.next();
				Property property = ContextFactory.getProperty(dsName, name);
				if (!property.isHidden() && !objectType.containsProperty(name)) {
					propertyCombo.add(name);
					// The Property is kept under its name and read back by getSelectedProperty
					// from the combo's text.
					propertyCombo.setData(name, property);
				}
			}
		} catch (DAOException e) {
			MessageDialog.openError(propertyCombo.getShell(), "Error", e.getMessage());
		}
	}

	private Property getSelectedProperty() {
		return (Property) propertyCombo.getData(propertyCombo.getText());
	}

	private void addSelectedProperty() {
		Property property = getSelectedProperty();
		// When no property matches the combo's text, there is nothing to add.
		if (property == null)
			return;
		// Activated again so the editor that is read belongs to this property's domain, even if
		// the combo's listener did not run.
		defEditors.activatePropertyEditor(property, null);
		Object value;
		try {
			// An unparsable number in the editor ends the add with an error and runs no command.
			value = defEditors.getPropertyEditor(property.getDomain()).getValue();
		} catch (NumberFormatException e) {
			MessageDialog.openError(propertyCombo.getShell(), "Error", "Wrong number: " + e.getMessage());
			return;
		}
		contextEditor.executeCommand(new DefaultsAddCommand(this, property.getName(), value));
	}

	/**
	 * Ids of the element's properties from the top of the tree down. The viewer also compares
	 * tree paths, which stand for their last element.
	 */
	private String getPath(Object element) {
		if (element instanceof TreePath)
			element = ((TreePath) element).getLastSegment();
		DefaultsTreeElement dte = (DefaultsTreeElement) element;
		// For example, a part "x" of the property "location" gives "/location/x".
		if (dte.getParent() == null)
			return "";
		return getPath(dte.getParent()) + "/" + dte.getPropertyDescriptor().getId();
	}

	/**
	 * Below the type come its properties; below a property whose descriptor is itself a property
	 * source (a location, a size) come the parts of its value.
	 */
	private class DefaultsContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// The root element itself is not shown, only its children.
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			DefaultsTreeElement parent = (DefaultsTreeElement) parentElement;
			IPropertySource source = parent.getPropertySource();
			if (source == null)
				return new Object[0];
			IPropertyDescriptor[] descriptors = source.getPropertyDescriptors();
			Object[] rc = new Object[descriptors.length];
			for (int i = 0; i < descriptors.length; i++) {
				// A part of a value takes its parent's flag; a first-level row takes the flag from
				// the data source's property.
				boolean hardcoded = parent.isHardcoded();
				if (parent.getParent() == null) {
					try {
						Property property = ContextFactory.getProperty(objectType.getContext().getDsName(),
								(String) descriptors[i].getId());
						hardcoded = property.isHardCoded();
					} catch (DAOException e) {
						// The DAO error is rethrown unchecked, with its cause kept.
						throw new RuntimeException(e.getMessage(), e);
					}
				}
				rc[i] = new DefaultsTreeElement(parent, descriptors[i], hardcoded);
			}
			return rc;
		}

		public Object getParent(Object element) {
			return ((DefaultsTreeElement) element).getParent();
		}

		public boolean hasChildren(Object element) {
			// Counts the children by building them, so for a first-level parent this queries the
			// data source again.
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * The value cell takes the editor of the row's property descriptor; regexp, required flag and
	 * mapping are edited on first-level rows, the mapping only where its column shows one.
	 */
	private class DefaultsCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			DefaultsTreeElement dte = (DefaultsTreeElement) element;
			if (VALUE.equals(property)) {
				CellEditor[] editors = viewer.getCellEditors();
				// Each descriptor brings its own editor, so a new one is made for each edit and
				// the previous one is disposed.
				if (editors[1] != null)
					editors[1].dispose();
				valueCellEditor = dte.getPropertyDescriptor().createPropertyEditor(viewer.getTree());
				editors[1] = valueCellEditor;
				// A row with no value can be edited only through a text editor.
				return valueCellEditor != null && (dte.getValue() != null || valueCellEditor instanceof TextCellEditor);
			}
			if (MAPPING.equals(property)) {
				// A row whose mapping column shows no text cannot be mapped.
				if ("".equals(labelProvider.getColumnText(element, 4)))
					return false;
				CellEditor[] editors = viewer.getCellEditors();
				if (editors[4] != null)
					editors[4].dispose();
				Set mapping = dte.getMapping();
				// The cell edits a copy, so the type's mapping changes only through the command; a
				// missing mapping starts empty.
				editors[4] = new MappingCellEditor(viewer.getTree(), mapping == null ? new HashSet() : new HashSet(mapping));
				return true;
			}
			// The property column and the deeper rows allow no other edits.
			return (REGEXP.equals(property) || REQUIRED.equals(property)) && dte.isFirstLevel();
		}

		public Object getValue(Object element, String property) {
			DefaultsTreeElement dte = (DefaultsTreeElement) element;
			if (VALUE.equals(property))
				return dte.getValue() == null ? "" : dte.getValue();
			if (REGEXP.equals(property))
				return dte.getRegexp();
			if (REQUIRED.equals(property))
				return dte.getRequired();
			return dte.getMapping();
		}

		/**
		 * A cell left unchanged, or with a value its editor refused, runs no command.
		 */
		public void modify(Object element, String property, Object value) {
			// The viewer passes the tree item here, not the element, so the element is read from
			// its data.
			DefaultsTreeElement dte = (DefaultsTreeElement) ((Item) element).getData();
			// A null value is what an editor gives when it refused its input.
			if (value == null || value.equals(getValue(dte, property)))
				return;
			if (VALUE.equals(property))
				contextEditor.executeCommand(new DefaultsEditCommand(DefaultsEditor.this, dte, value));
			else if (REGEXP.equals(property))
				contextEditor.executeCommand(new DefaultsRegexpCommand(DefaultsEditor.this, dte, (String) value));
			else if (REQUIRED.equals(property))
				contextEditor.executeCommand(new DefaultsRequiredCommand(DefaultsEditor.this, dte));
			else
				contextEditor.executeCommand(new DefaultsMappingCommand(DefaultsEditor.this, dte, (Set) value));
		}
	}
}
