/*
 * A JFace dialog that adds a new glossary property or edits an existing one: its name, label,
 * domain type, searchable flag, per-class default values and description. A caller that wants edit
 * mode must call setProperty before open, because configureShell and createDialogArea read that
 * field to set the title, prefill the widgets and load stored defaults through the DAO for dsName.
 * Picking a domain in the combo shows or hides the searchable checkbox. When OK is pressed,
 * okPressed copies widget values into plain fields, asks for confirmation if the domain changed,
 * collects the table rows into classesList and closes only if isValid passes. Afterwards the
 * caller reads the getters or calls getProperty.
 */
package com.obvino.editor.repository.dialogs;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.dao2.internals.PropertyDefaultValueMapper;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.context.WidgetHelper;
import com.obvino.editor.repository.PropertiesGlossaryEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PropertyDialog extends Dialog {
	/**
	 * Data source name passed to DBUtil, ContextFactory and every ClassesDialog opened from here.
	 */
	private String dsName;
	private Table classes;
	private Text propertyName;
	private Text propertyLabel;
	private Combo domainCombo;
	private Label searcheableLabel;
	private Button searcheableButton;
	private Text description;

	/**
	 * These captured values are set only in okPressed, so they stay null until OK has been pressed
	 * at least once.
	 */
	private String name;
	private String label;
	private Integer domainID;
	private String domainName;
	private boolean searchable;
	private String descriptionText;

	/**
	 * Maps each class's full type name, taken from the row's "id" data, to the text of the row's
	 * default-value column. Repeated OK attempts put the same keys again and overwrite the earlier
	 * values.
	 */
	private Map classesList = new HashMap();

	/**
	 * Null means add mode. A non-null value switches the title, the prefill, the OK button state
	 * and the validation to edit mode.
	 */
	private Property property;

	public PropertyDialog(PropertiesGlossaryEditor editor, String dsName) {
		super(editor.getSite().getShell());
		this.dsName = dsName;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title is chosen while the shell is being configured, so a property set after open
		// does not change it.
		if (property == null) {
			newShell.setText("Add new property");
		} else {
			newShell.setText("Edit property:");
		}
	}

	
	/**
	 * Maps the visible combo text back to its Integer id through the data stored under that text
	 * by createDialogArea. The result is null while nothing is selected.
	 */
	private Integer getCurrentDomain() {
		Integer domainID = null;
		if (domainCombo.getSelectionIndex() >= 0) {
			String domainName = domainCombo.getText();
			domainID = (Integer) domainCombo.getData(domainName);
		}
		return domainID;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		area.setLayout(gridLayout);

		Group group = new Group(area, SWT.NONE);
		GridLayout groupLayout = new GridLayout(2, false);
		group.setLayout(groupLayout);

		Label label = new Label(group, SWT.NONE);
		label.setText("Property Name");
		propertyName = new Text(group, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gridData.widthHint = 200;
		propertyName.setLayoutData(gridData);
		
		Label propertyLabelCaption = new Label(group, SWT.NONE);
		propertyLabelCaption.setText("Property Label");
		propertyLabel = new Text(group, SWT.BORDER);
		GridData propertyLabelData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		propertyLabelData.widthHint = 200;
		propertyLabel.setLayoutData(propertyLabelData);
		
		label = new Label(group, SWT.NONE);
		label.setText("Type");
		domainCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gridData.widthHint = 200;
		domainCombo.setLayoutData(gridData);

		// Each domain id is stored under its display name so getCurrentDomain and okPressed can
		// look it up from the combo text. Two domains with the same name would share one key.
		Iterator domains = Property.getDomainsList().iterator();
		while (domains.hasNext()) {
			Integer type = (Integer) domains.next();
			String typeName = Property.getDomainName(type);
			domainCombo.add(typeName);
			domainCombo.setData(typeName, type);
		}

		domainCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				checkSearcheableVisibility();
			}
		});

		searcheableLabel = new Label(group, SWT.NONE);
		searcheableLabel.setText("Searchable");
		// In add mode no type is selected yet, so the checkbox stays visible until the user picks
		// a type.
		searcheableButton = WidgetHelper.createCheckButton(group, "");

		label = new Label(group, SWT.NONE);
		label.setText("Classes");
		Composite classesArea = new Composite(group, SWT.NONE);
		GridLayout classesAreaLayout = new GridLayout(2, false);
		classesAreaLayout.marginWidth = 0;
		classesAreaLayout.marginHeight = 0;
		classesArea.setLayout(classesAreaLayout);
		classes = new Table(classesArea, SWT.FULL_SELECTION
				| SWT.BORDER);
		classes.setLayout(new GridLayout(2, false));
		classes.setHeaderVisible(true);
		classes.setLinesVisible(true);
		TableColumn col1 = new TableColumn(classes, SWT.LEFT);
		col1.setText("Class name");
		col1.setWidth(110);
		TableColumn col2 = new TableColumn(classes, SWT.LEFT);
		col2.setText("Default value");
		col2.setWidth(100);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gridData.widthHint = 200;
		gridData.heightHint = 100;
		gridData.verticalSpan = 2;
		classes.setLayoutData(gridData);
		// Double-clicking a row reopens ClassesDialog with that row's full type name and default
		// object, then rewrites the same row in place if the user confirms.
		classes.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				int idx = classes.getSelectionIndex();
				if (idx >= 0) {
					TableItem tmp = classes.getItem(idx);
					ClassesDialog dialog = new ClassesDialog(getParentShell(), dsName, getCurrentDomain());
					dialog.setTypeName((String) tmp.getData("id"));
					dialog.setDefVal(tmp.getData("value"));
					int rc = dialog.open();
					if (rc == Window.OK) {
						fillTableItem(tmp, dialog.getTypeName(), dialog
								.getDefVal());
					}
				}
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		Button add = new Button(classesArea, SWT.PUSH);
		add.setEnabled(false);
		add.setText("Add class");
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		add.setLayoutData(gridData);
		add.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				ClassesDialog dialog = new ClassesDialog(getParentShell(), dsName, getCurrentDomain());
				dialog.setPropertyDomain(getCurrentDomain());
				int rc = dialog.open();
				if (rc == Window.OK) {
					// Passing null makes fillTableItem append a new row instead of updating an
					// existing one.
					fillTableItem(null, dialog.getTypeName(), dialog.getDefVal());
				}
			}
		});

		Button del = new Button(classesArea, SWT.PUSH);
		del.setEnabled(false);
		del.setText("Remove class");
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		del.setLayoutData(gridData);
		del.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				int idx = classes.getSelectionIndex();
				if (idx >= 0)
					classes.remove(idx);
			}
		});
		Label descLabel = new Label(group, SWT.NONE);
		descLabel.setText("Description");
		description = new Text(group, SWT.MULTI|SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd.heightHint=100;
		description.setLayoutData(gd);
		

		if (property != null) {
			// init data
			propertyName.setText(property.getName());
			propertyLabel.setText(property.getLabel());
			searcheableButton.setSelection(property.isSearcheable());
			// Finds the combo item whose stored id equals the property's domain. Setting that text
			// on the read-only combo selects the item.
			for (int i = 0; i < domainCombo.getItemCount(); i++) {
				String txt = domainCombo.getItem(i);
				Integer data = (Integer) domainCombo.getData(txt);
				if (property.getDomain().equals(data)) {
					domainCombo.setText(txt);
				}
			}
			// Called directly because setting the combo text from code does not fire the selection
			// listener.
			checkSearcheableVisibility();

			// Stored defaults are strings; each is converted to an object for the property's
			// domain before it is shown. On a DAOException the trace is printed and the dialog
			// still opens, possibly with some rows already added.
			try {
				List classes = DBUtil.getDao(dsName).getPropertyDefaults(
						property.getName());
				Iterator iter = classes.iterator();
				while (iter.hasNext()) {
					PropertyDefault pt = (PropertyDefault) iter.next();
					String tmpString = pt.getDefaultValue();
					Object defVal = new PropertyDefaultValueMapper()
							.fromString(tmpString, property.getDomain(), dsName,
									null);
					fillTableItem(null, pt.getObjectType(), defVal);
				}
			} catch (DAOException e1) {
				e1.printStackTrace();
			}

			String descriptionText = property.getDescription();
			// A null description is shown as an empty field.
			description.setText(descriptionText == null ? "" : descriptionText);
			
		}

		return area;
	}


	/**
	 * The OK button exists only after the superclass builds the button bar, so hard-coded
	 * properties can be made read-only only at this point.
	 */
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		if (property != null && property.isHardCoded()) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
		return c;
	}

	/**
	 * Searchable is offered only for TEXT, SIMPLE_DATA and collection domains. Hiding the checkbox
	 * also clears it, so isSearchable cannot report true for a type that hides it.
	 */
	private void checkSearcheableVisibility() {
		Integer domainId = getCurrentDomain();
		if (Property.TEXT.equals(domainId)
				|| Property.SIMPLE_DATA.equals(domainId)
				|| Property.isCollection(domainId)) {
			searcheableLabel.setVisible(true);
			searcheableButton.setVisible(true);
		} else {
			searcheableLabel.setVisible(false);
			searcheableButton.setVisible(false);
			searcheableButton.setSelection(false);
		}

	}

	
	/**
	 * Column 0 shows the type name with its namespace removed, while the full name is kept under
	 * "id". A null default value is shown as an empty cell.
	 */
	public void fillTableItem(TableItem tmp, String objectTypeName, Object defVal) {
		if (tmp == null) {
			tmp = new TableItem(classes, SWT.NONE);
		}
		tmp.setText(0, NamespaceHelper.removeNamespace(objectTypeName));
		tmp.setData("id", objectTypeName);
		tmp.setText(1, defVal == null ? "" : defVal.toString());
		tmp.setData("value", defVal);
	}

	public String getName() {
		return name;
	}

	public String getDsName() {
		return dsName;
	}

	public String getLabel() {
		return label;
	}

	public Integer getDomainID() {
		return domainID;
	}

	public String getDomainName() {
		return domainName;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public Map getClasses() {
		return classesList;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	/**
	 * Gathers every failed check into one message and shows it in a single error box. If the
	 * message is empty, validation passes.
	 */
	protected boolean isValid() {
		String errMsg = "";
		if (property != null) {
			if (property.isHardCoded()) {
				errMsg += "-Can't edit predefined property";
			}
		}
		// These are empty-string tests, which work because okPressed fills the fields from widget
		// text. The read-only combo gives empty text when no type has been picked.
		if ("".equals(name)) {
			errMsg += "-Name is not entered" + "\n";
		}
		if ("".equals(label)) {
			errMsg += "-Label is not entered" + "\n";
		}
		if ("".equals(domainName)) {
			errMsg += "-Type is not selected" + "\n";
		}
		// The duplicate-name check runs only in add mode, and an edited property keeps its own
		// name.
		if (property == null && isExists(name)) {
			errMsg += "-Property with name " + name + " is already exist"
					+ "\n";
		}

		Integer newDomainID = (Integer) domainCombo.getData(domainCombo
				.getText());

		/* Check possibility of property type changing */
		if (property != null) {
			// No check is made when the old domain is null or has not changed. If the conversion
			// is not allowed, errMsg is assigned rather than appended, so only that message is
			// shown.
			if (!(property.getDomain() == null || property.getDomain().equals(
					newDomainID))) {
				if (!Property.isConversionAllowed(property.getDomain(),
						newDomainID))
					errMsg = "Conversion between "
							+ Property.getDomainName(property.getDomain())
							+ " and " + Property.getDomainName(newDomainID)
							+ " is not allowed";
			}
		}

		if (!"".equals(errMsg)) {
			MessageDialog.openError(getShell(), "Validation Error", errMsg);
			return false;
		}
		return true;
	}

	/**
	 * Checks if property with entered name already exist in the glossary
	 */
	public boolean isExists(String name) {
		// When the keys cannot be loaded, the error is shown and the name is reported as existing,
		// which makes isValid fail instead of allowing a possible duplicate.
		try {
			Set propList = ContextFactory.getPropertiesKeys(dsName);
			return propList.contains(name);
		} catch (DAOException e) {
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Widget values are copied into fields before validation because isValid and the getters read
	 * the fields, not the widgets.
	 */
	protected void okPressed() {
		name = propertyName.getText();
		label = propertyLabel.getText();
		domainName = domainCombo.getText();
		searchable = searcheableButton.getSelection();

		domainID = (Integer) domainCombo.getData(domainCombo.getText());
		descriptionText = description.getText();
		if (property != null) {
			// If the user declines the confirmation, the method returns early and the dialog stays
			// open with the edits intact.
			if (!property.getDomain().equals(domainID)) {
				if (!MessageDialog.openConfirm(getShell(),
						"Are you sure?",
						"Changing data type will cause immediate commit of all previous changes."))
					return;

			}
		}
		// The map stores the displayed text of column 1, not the default-value object kept under
		// "value".
		for (int i = 0; i < classes.getItemCount(); i++) {
			TableItem item = classes.getItem(i);
			classesList.put(item.getData("id"), item.getText(1));
		}
		// The dialog closes only when validation passes. Otherwise the error box has been shown
		// and the user can correct the input.
		if (isValid()) {
			super.okPressed();
		}
	}

	/**
	 * Builds a new Property from the captured fields instead of returning the one given to
	 * setProperty. The per-class defaults are not part of it; callers read those from getClasses.
	 */
	public Property getProperty() {
		Property rc = new Property(name, null, domainID, label, null);
		rc.setSearcheable(isSearchable());
		rc.setDescription(descriptionText);
		return rc;
	}
}
