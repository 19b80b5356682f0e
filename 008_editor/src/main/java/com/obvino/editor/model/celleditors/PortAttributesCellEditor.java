package com.obvino.editor.model.celleditors;

import com.obvino.editor.model.interfaces.IObjectTypeAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class PortAttributesCellEditor extends DialogCellEditor {

	/**
	 * Shared with the LinkedObjectDescriptor being edited, so flag changes write straight into it.
	 * Set in openDialogBox before the dialog is shown.
	 */
	private Map forceCopyFlgsMap;

	/**
	 * This provider will show
	 * for the first column - attribute names,
	 * for the second - the boolean force flag
	 */
	public class CustomLabelProvider extends LabelProvider
													 implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Assert.isLegal(element instanceof IObjectTypeAttribute);
			switch(columnIndex) {
			case 0:
				return ((IObjectTypeAttribute)element).getAttributeName();
			case 1:
				// A missing flag is shown as false.
				Boolean forceCopyFlg = (Boolean)forceCopyFlgsMap.get(element);
				return forceCopyFlg == null ? Boolean.FALSE.toString() : forceCopyFlg.toString();
			default:
				throw new IllegalArgumentException("Wrong column number: "+columnIndex);
			}
		}

	}

	/**
	 * Custom implementation of ListSelectionDialog. It will
	 * provide two columns - with attributes names and with force
	 * flags. Attributes can be marked as "force copy" only if they are
	 * checked (as usual for ListSelectionDialog)
	 * <p>
	 * We expect that <code>forceFlags</code> are changed directly
	 * in <code>LinkedObjectDescriptor</code>
	 */
	public class CustomListSelectionDialog extends ListSelectionDialog {

		private CheckboxTableViewer viewer;
		private static final String ATTR_PROPERTY = "attribute";
		private static final String FORCE_PROPERTY = "force";


		public CustomListSelectionDialog(
				Shell parentShell,
				Object input,
				IStructuredContentProvider contentProvider,
				ILabelProvider labelProvider,
				String message) {
			super(parentShell, input, contentProvider, labelProvider, message);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Control control = super.createDialogArea(parent);
			//extend functionality of dialog: add column and cell editors
			this.viewer = getViewer();
			Table table = this.viewer.getTable();
			table.setHeaderVisible(true);
			TableColumn attrName = new TableColumn(table, SWT.LEFT, 0);
			attrName.setWidth(100);
			attrName.setText("Attribute name");
			TableColumn copyForce = new TableColumn(table, SWT.LEFT, 1);
			copyForce.setText("Force");
			copyForce.setWidth(attrName.getWidth());
			this.viewer.refresh();
			//set cell editors
			CellEditor checkBoxCellEditor = new CheckboxCellEditor();
			CellEditor comboBoxCellEditor = new ComboBoxCellEditor(table, new String[] {Boolean.FALSE.toString(), Boolean.TRUE.toString()});
			// Only the second column is editable; the checkbox editor made above is not used.
			this.viewer.setCellEditors(new CellEditor [] {null, comboBoxCellEditor});
			//activate the force flag editor whenever a row is selected
			this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					// Activates the force editor for any selection change, even on unchecked rows,
					// where canModify blocks edits.
					CustomListSelectionDialog.this.viewer.getCellEditors()[1].activate();
				}});
			//dialog implemented as edit of a table:
			//first column - attr name, second column - editable force flag
			this.viewer.setColumnProperties(new String[] {ATTR_PROPERTY, FORCE_PROPERTY});
			this.viewer.setCellModifier(new ICellModifier() {

				/**
				 * Only items that are checked can be modified
				 */
				public boolean canModify(Object element, String property) {
					return CustomListSelectionDialog.this.viewer.getChecked(element);
				}

				/**
				 * Take value from inner <code>forceCopyFlgsMap</code> and
				 * map it to integers that are used in a combo
				 */
				public Object getValue(Object element, String property) {
					Object result = forceCopyFlgsMap.get(element);
					// Combo index 0 is false and 1 is true, matching the order of its items; a
					// missing flag maps to 0.
					return result == null ? new Integer(0) : ((Boolean)result).booleanValue() ? new Integer(1) : new Integer(0);
				}

				/**
				 * See <code>getValue</code>, just reverse mapping
				 */
				public void modify(Object element, String property, Object value) {
					Assert.isLegal(element instanceof TableItem);
					// The viewer passes a TableItem here, not the element, so the key is taken
					// from its data; index 0 stores false and any other stores true.
					forceCopyFlgsMap.put(((TableItem)element).getData(), ((Integer)value).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE);
					CustomListSelectionDialog.this.viewer.refresh();
				}});

			return control;
		}

	}

	/**
	 * This is a name of the link for which we want to
	 * set options: what attributes to copy then creating it
	 */
	private String linkName = "";

	/**
	 * It is a map from linkName to descriptors and for
	 * each LinkedObjectDescriptor we are setting option
	 * "what attributes to copy"
	 */
	private Map objName2Descriptor;

	/**
	 * @return the objName2Descriptor
	 */
	public Map getObjName2Descriptor() {
		return objName2Descriptor;
	}

	/**
	 * @param objName2Descriptor the objName2Descriptor to set
	 */
	public void setObjName2Descriptor(Map objName2Descriptor) {
		this.objName2Descriptor = objName2Descriptor;
	}

	/**
	 * @param linkName the linkName to set
	 */
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * Creates the cell editor in the given parent
	 * @param parent
	 */
	public PortAttributesCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Shows the link name instead of the value
	 */
	public void updateContents(Object value) {
		// Always shows the link name, whatever the value is.
		super.updateContents(linkName);
	}

	/**
	 * Show a new dialog window
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		// The value must be a Set of attributes, since it is the dialog input and the source of
		// its rows.
		Set input = (Set)getValue();
		CustomListSelectionDialog dlg = new CustomListSelectionDialog(
				cellEditorWindow.getShell(),
				input,
				new ArrayContentProvider(),
				new CustomLabelProvider(),
				"Select attributes for autocopy.");
		dlg.setTitle("Autocopy");
		ArrayList selectedElements = new ArrayList();
		LinkedObjectDescriptor descriptor = 
			(LinkedObjectDescriptor)objName2Descriptor.get(linkName);
		Set autoCopyingAttributes = descriptor.getAutoCopyingAttributes();
		// A null attribute set starts the dialog with nothing checked.
		if(autoCopyingAttributes!=null) {
			selectedElements.addAll(autoCopyingAttributes);
		}
		this.forceCopyFlgsMap = descriptor.getForceCopyingFlgsMap();
		dlg.setInitialElementSelections(selectedElements);

		if (dlg.open()==Window.OK) {
			Object[] result = dlg.getResult();
			//result should consist only of ObjectTypeAttributes
			// (by 'input' in constructor)
			return new HashSet(Arrays.asList(result));
		}
		return null;
	}
}
