/*
 * An editor part over a NomenclatureEditorInput. It lists the nomenclature's field metadata in a
 * table, one row per field, with name, description and length inputs and an Add Field button below
 * it. Adding a field goes through the data source's DAO, reloads the metadata into the
 * nomenclature, refills the table and reopens any open data editor of the nomenclature. The save
 * methods are empty and the editor never reports itself dirty.
 */
package com.obvino.nomenclature;

import com.obvino.dao2.DAO;
import com.obvino.dao2.FieldData;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.nomenclature.DataSourceNomenclature;
import com.obvino.editor.nomenclature.NomenclatureEditorInput;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The fields of a data source nomenclature in a table. A field is added to the data source at
 * once (a text field that may be empty), so the editor has nothing to save.
 */
public class NomenclatureStructureEditor extends EditorPart {

	private Table table;
	private Text name;
	private Text description;
	private Spinner length;

	/**
	 * The input must be a NomenclatureEditorInput, since getNomenclature casts it on each use.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	private DataSourceNomenclature getNomenclature() {
		return ((NomenclatureEditorInput) getEditorInput()).getNomenclature();
	}

	public void createPartControl(Composite parent) {
		Composite form = new Composite(parent, SWT.NONE);
		// Seven columns: three label-and-input pairs plus the button. The table spans all seven on
		// a row of its own.
		form.setLayout(new GridLayout(7, false));
		table = new Table(form, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 7;
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Six titles, matching the six strings each row gets in fill.
		String[] titles = { "Name", "Description", "Type", "Length", "Nullable", "Key" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(120);
		}
		fill();
		name = createText(form, "Name"); //$NON-NLS-1$
		description = createText(form, "Description"); //$NON-NLS-1$
		new Label(form, SWT.NONE).setText("Length"); //$NON-NLS-1$
		length = new Spinner(form, SWT.BORDER);
		// Starts at 200 and ranges from 1 to 32672, with no decimal digits, a step of 1 and a page
		// step of 10.
		length.setValues(200, 1, 32672, 0, 1, 10);
		Button add = new Button(form, SWT.PUSH);
		add.setText("Add Field"); //$NON-NLS-1$
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addField();
			}
		});
	}

	private Text createText(Composite parent, String label) {
		// Each call fills two grid cells, label and field; only the field grows horizontally.
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	private void fill() {
		// Old rows are removed first, so a refill after adding a field shows each field once. Rows
		// keep the metadata's order; the type goes through Property.getDomainName and the flags
		// show as true or false.
		table.removeAll();
		for (Iterator iter = getNomenclature().getMetaData().iterator(); iter.hasNext();) {
			FieldData field = (FieldData) iter.next();
			new TableItem(table, SWT.NONE).setText(new String[] { field.fieldName, field.description,
					Property.getDomainName(field.dataType), String.valueOf(field.dataLength),
					String.valueOf(field.nullable), String.valueOf(field.pk) });
		}
	}

	/**
	 * Adds the field to the data source; an open data editor of the nomenclature is closed (its
	 * changes saved if the user wants) and opened again with the new column.
	 */
	private void addField() {
		DataSourceNomenclature nomenclature = getNomenclature();
		DAO dao = DBUtil.getDao(nomenclature.getDsName());
		try {
			// The name is passed as typed, with no check here; nullable is true and key is false.
			dao.addField(nomenclature.getName(), new FieldData(name.getText(), description.getText(), Property.SIMPLE_DATA,
					length.getSelection(), true, false));
			// The metadata is read back from the data source rather than built locally, so the
			// table shows the field as stored.
			nomenclature.setMetaData(dao.getNomenclatureMetaData(nomenclature.getName()));
		} catch (DAOException e) {
			MessageDialog.openError(getSite().getShell(), "Error", e.getMessage()); //$NON-NLS-1$
			// On failure the table and any open data editor are left as they were.
			return;
		}
		fill();
		IWorkbenchPage page = getSite().getPage();
		IEditorPart editor = page.findEditor(nomenclature.getEditorInput());
		// closeEditor with save set to true asks the user about unsaved changes and returns false
		// on cancel; the editor then stays open and is not reopened.
		if (editor != null && page.closeEditor(editor, true))
			nomenclature.openViewer(null);
	}

	/**
	 * Empty, since isDirty never reports unsaved changes.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		table.setFocus();
	}
}
