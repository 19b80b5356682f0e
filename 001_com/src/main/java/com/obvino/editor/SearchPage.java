/*
 * Provides an Eclipse search dialog page for finding repository objects by datasource, context,
 * folder, object type, property and value, with match and scope options. The combos form a chain:
 * choosing a datasource refills contexts, a context refills object types, and a type refills
 * properties. That chain runs through dataSourceChanged, contextChanged and objectChanged, each of
 * which reads the combos above it, so the combos must exist and be filled in that order. The last
 * choices are recalled from the plugin's dialog settings, and performAction saves them, packs them
 * into a SimpleSearchCriteria and runs a SearchQuery in the foreground.
 */
package com.obvino.editor;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.SimpleSearchCriteria;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.ProjectElement;
import com.obvino.editor.repository.dialogs.FolderSelectionDialog;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SearchPage extends DialogPage implements ISearchPage {

	/**
	 * Set by the search dialog through setContainer; performAction uses its runnable context to
	 * run the query.
	 */
	private ISearchPageContainer container;
	private Combo dataSources;
	/**
	 * Items are context descriptions, and each item text is also a widget data key holding that
	 * context's name.
	 */
	private Combo contexts;
	/**
	 * Item 0 is the "---Any object---" entry, which has no data; every other item's text maps as
	 * data to its ObjectType.
	 */
	private Combo objects;
	/**
	 * Items are property names, each mapped as data to its Property.
	 */
	private Combo properties;
	private Text value;
	private Text folderPath;
	/**
	 * searchOption, searchOption1 and searchOption2 are the Relaxed, Exact match and Strict
	 * radios; searchOption3 and searchOption4 are the case-sensitive and search-in-defaults check
	 * boxes.
	 */
	private Button searchOption;
	private Button searchOption1;
	private Button searchOption2;
	private Button searchOption3;
	private Button searchOption4;
	private Button scopeOption;
	private Button scopeOption1;
	/**
	 * Settings keys shared by createControl, which reads them, and performAction, which writes
	 * them.
	 */
	private static final String DATASOURCE_IDX = "advanced search datasource index";
	private static final String CONTEXT = "advanced search context";
	private static final String VALUE = "advanced search value";
	private static final String FOLDER = "advanced search folder";
	private static final String OBJECT = "advanced search object";
	private static final String PROPERTY = "advanced search property";

	public void createControl(Composite parent) {
		IDialogSettings ds = EditorPlugin.getDefault()
				.getDialogSettings();
		// getInt throws when no index has been stored yet, for example on first use, so index 0
		// (the first datasource) is kept.
		int dsIndex = 0;
		try {
			dsIndex = ds.getInt(DATASOURCE_IDX);
		} catch (Exception e) {
		}
		// recall previous settings
		String valueText = ds.get(VALUE);
		// Defaults for first use: context "root", folder "/", the any-object entry and an empty
		// property name.
		String context = ds.get(CONTEXT);
		if (context == null)
			context = "root";
		String folderText = ds.get(FOLDER);
		if (folderText == null) {
			folderText = "/";
		}
		String objectName = ds.get(OBJECT);
		if (objectName == null) {
			objectName = "---Any object---";
		}
		String property = ds.get(PROPERTY);
		if (property == null)
			property = "";

		Composite pane = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;

		pane.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);

		pane.setLayoutData(gd);

		Label label = new Label(pane, SWT.LEFT);
		label.setText("Datasource");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);

		// Read only, so the selection is always one of the listed datasource names.
		dataSources = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		dataSources.setLayoutData(gd);
		Iterator it = Dao2Plugin.getDefault()
				.getDsManager().getDataSourceNames().iterator();

		while (it.hasNext()) {
			String ds1 = (String) it.next();
			dataSources.add(ds1);
		}
		dataSources.select(dsIndex);

		label = new Label(pane, SWT.LEFT);
		label.setText("Context");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);
		contexts = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		contexts.setLayoutData(gd);

		String dsName = dataSources.getItem(dataSources
				.getSelectionIndex());

		// Fills contexts and returns the index of the saved context, or 0 if no name matches;
		// dataSourceChanged selects 0 itself, so rootIdx is applied further down once objects
		// exists.
		int rootIdx = dataSourceChanged(dsName, context);

		label = new Label(pane, SWT.LEFT);
		label.setText("Folder");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);

		folderPath = new Text(pane, SWT.SINGLE | SWT.BORDER);
		folderPath.setText(folderText);
		// The path cannot be typed; only the "..." button's folder dialog changes it.
		folderPath.setEnabled(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);

		folderPath.setLayoutData(gd);
		Button folderButton = new Button(pane, SWT.PUSH);
		folderButton.setText("...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.grabExcessHorizontalSpace = false;
		folderButton.setLayoutData(gd);

		label = new Label(pane, SWT.LEFT);
		label.setText("Object");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);

		objects = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		objects.setLayoutData(gd);
		// do not reset index

		contexts.select(rootIdx);
		// Loads object types for the context shown as selected.
		contextChanged((String) contexts.getData(contexts.getItem(rootIdx)));

		label = new Label(pane, SWT.LEFT);
		label.setText("Property");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);

		properties = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		properties.setLayoutData(gd);
		// Restores the saved object by comparing item text; if nothing matches, index 0, the
		// any-object entry, is used.
		int objIdx = 0;
		for (int i = 0; i < objects.getItemCount(); i++) {
			if (objects.getItem(i).equals(objectName)) {
				objIdx = i;
				break;
			}
		}
		objects.select(objIdx);
		// objectChanged reads the object selection made just above, so it must run after it; the
		// saved property is then matched by name the same way, falling back to the first property.
		try {
			objectChanged();
			int propIdx = 0;
			for (int i = 0; i < properties.getItemCount(); i++) {
				if (properties.getItem(i).equals(property)) {
					propIdx = i;
					break;
				}
			}
			properties.select(propIdx);
		} catch (DAOException e1) {
			throw new EditorRuntimeException(e1);
		}

		label = new Label(pane, SWT.LEFT);
		label.setText("Value");
		gd = new GridData(GridData.BEGINNING);

		label.setLayoutData(gd);

		value = new Text(pane, SWT.SINGLE | SWT.BORDER);
		if (valueText != null)
			value.setText(valueText);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		value.setLayoutData(gd);

		Group searchOptions = new Group(pane, SWT.SHADOW_ETCHED_OUT);
		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		searchOptions.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_END);
		gd.horizontalSpan = 3;
		searchOptions.setLayoutData(gd);
		searchOptions.setText("Search options");
		searchOption = new Button(searchOptions, SWT.RADIO);
		searchOption.setText("Relaxed");
		gd = new GridData(GridData.VERTICAL_ALIGN_END);
		searchOption.setLayoutData(gd);
		// Relaxed matching is preselected here, and folder-with-subfolders scope below; these
		// choices are not recalled from the settings.
		searchOption.setSelection(true);
		searchOption1 = new Button(searchOptions, SWT.RADIO);
		searchOption1.setText("Exact match");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		searchOption1.setLayoutData(gd);

		searchOption2 = new Button(searchOptions, SWT.RADIO);
		searchOption2.setText("Strict");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		searchOption2.setLayoutData(gd);

		searchOption3 = new Button(searchOptions, SWT.CHECK);
		searchOption3.setText("Case sensitive");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		searchOption3.setLayoutData(gd);

		searchOption4 = new Button(searchOptions, SWT.CHECK);
		searchOption4.setText("Search in defaults");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		searchOption4.setLayoutData(gd);

		Group searchScope = new Group(pane, SWT.SHADOW_ETCHED_OUT);
		layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		searchScope.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_END);
		gd.horizontalSpan = 3;
		searchScope.setLayoutData(gd);
		searchScope.setText("Search scope");
		scopeOption = new Button(searchScope, SWT.RADIO);
		scopeOption.setText("Choosen folder and subfolders");
		gd = new GridData(GridData.VERTICAL_ALIGN_END);
		scopeOption.setLayoutData(gd);
		scopeOption.setSelection(true);
		scopeOption1 = new Button(searchScope, SWT.RADIO);
		scopeOption1.setText("Choosen folder only");
		gd = new GridData(GridData.VERTICAL_ALIGN_END);
		scopeOption1.setLayoutData(gd);

		setControl(pane);
		dataSources.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// A new datasource resets the context to "root" and reloads objects and properties.
				String dsName = dataSources.getItem(dataSources
						.getSelectionIndex());
				int ctxIdx = dataSourceChanged(dsName, "root");
				contexts.select(ctxIdx);
				contextChanged((String) contexts.getData(contexts.getItem(ctxIdx)));
				try {
					// A property-loading failure after a datasource switch is rethrown as an
					// EditorRuntimeException.
					objectChanged();
				} catch (DAOException exc) {
					throw new EditorRuntimeException(exc);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		contexts.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				int idx = contexts.getSelectionIndex();
				// Nothing to reload when no context is selected.
				if(idx < 0)
					return;
				String contextName = (String) contexts.getData(contexts
						.getItem(idx));
				contextChanged(contextName);
				try {
					objectChanged();
				} catch (DAOException exc) {
					// Here a failure loading properties is only printed to standard output, not
					// rethrown as in the other listeners.
					System.out.println("Error in properties list "
							+ exc.getMessage());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		folderButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The folder id from the dialog is resolved in the datasource selected at this
				// moment.
				String dsName = dataSources.getItem(dataSources
						.getSelectionIndex());

				FolderSelectionDialog folderDialog = new FolderSelectionDialog(
						getShell());
				folderDialog
						.setContentProvider(new WorkbenchContentProvider());
				folderDialog.setLabelProvider(new WorkbenchLabelProvider());
				folderDialog.setInput(new ProjectElement("project", new Integer(
						0), null));
				int rc = folderDialog.open();
				// Only the first selected element is used, and it is cast to FolderElement.
				if (rc == Dialog.OK) {
					FolderElement result = (FolderElement) folderDialog
							.getResult()[0];
					try {
						Folder folder = FolderFactory.getFolder(dsName, result
								.getDbId());
						folderPath.setText(folder.getFullPath());
					} catch (DAOException e1) {
						// On a lookup failure the stack trace is printed and the previous path
						// stays in the field.
						e1.printStackTrace();
					}

				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		objects.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					// Choosing another object type reloads the properties: that type's own, or all
					// of the datasource's for the any-object entry.
					objectChanged();
				} catch (DAOException e1) {
					throw new EditorRuntimeException(e1);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

	}

	/**
	 * Returning false leaves the dialog open with no search, which happens when no property or
	 * context is selected, the datasource or context name is empty, or the selected property has
	 * no data.
	 */
	public boolean performAction() {
		int idx = objects.getSelectionIndex();
		int idx1 = properties.getSelectionIndex();
		int idx2 = contexts.getSelectionIndex();

		if (idx1 < 0 || idx2 < 0)
			return false;
		String typeId = null;
		// The any-object entry has no data, so type and typeId stay null, meaning no type filter.
		ObjectType type = (ObjectType) objects.getData(objects.getItem(idx));
		if (type != null)
			typeId = type.getId();

		String dsName = dataSources.getItem(dataSources.getSelectionIndex());
		Property property = (Property) properties.getData(properties.getItem(idx1));
		String contextName = (String) contexts.getData(contexts.getItem(idx2));
		String txt = value.getText();
		if ("".equals(dsName) || property == null || "".equals(contextName))
			return false;
		Folder root = null;
		try {
			// Turns the folder path text into a Folder of the chosen datasource; its id becomes
			// the search root.
			root = FolderFactory.getFolder(dsName, folderPath
					.getText());
		} catch (DAOException e) {
			throw new EditorRuntimeException();
		}

		// Saved before the query runs, so the next createControl recalls these choices; OBJECT
		// receives the type id, or null for the any-object entry.
		IDialogSettings ds = EditorPlugin.getDefault()
				.getDialogSettings();
		ds.put(VALUE, txt);
		ds.put(DATASOURCE_IDX, dataSources.getSelectionIndex());
		ds.put(CONTEXT, contextName);
		ds.put(FOLDER, folderPath.getText());
		ds.put(OBJECT, typeId);
		ds.put(PROPERTY, property.getName());

		// compose options
		int options = 0;
		// Option bits: scope 1 for folder and subfolders or 2 for folder only; matching 8 relaxed,
		// 16 exact or 4 strict; 32 case sensitive; 64 search in defaults. For example, folder
		// only, exact match and case sensitive give 2|16|32 = 50.
		if (scopeOption.getSelection())
			options |= 1;
		else
			options |= 2;

		if (searchOption.getSelection())
			options |= 8;
		else if (searchOption1.getSelection())
			options |= 16;
		else
			options |= 4;

		if (searchOption3.getSelection())
			options |= 32;
		if (searchOption4.getSelection()) {
			options |= 64;
		}
		SimpleSearchCriteria ss = new SimpleSearchCriteria(dsName, contextName,
				root.getId(), options, typeId, property.getName(), txt);
		// Brings up the search view, then runs the query in the container's runnable context and
		// blocks until it finishes.
		NewSearchUI.activateSearchResultView();
		NewSearchUI.runQueryInForeground(container.getRunnableContext(),
				new SearchQuery(ss));
		return true;
	}

	public void setContainer(ISearchPageContainer container) {
		this.container = container;
	}

	/**
	 * Clears contexts and refills them from the DAO's name-to-description map for dsName, adding
	 * each description as an item with its name as data. Returns the index of the item whose name
	 * equals context, or 0 if none does. Because data is keyed by description text, two contexts
	 * with the same description share one key and the later name wins.
	 */
	private int dataSourceChanged(String dsName, String context) {
		contexts.removeAll();
		int rootIdx = 0;
		try {
			Map contextData = DBUtil.getDao(dsName).listContexts();
			Iterator it = contextData.keySet().iterator();
			while (it.hasNext()) {
				String contextName = (String) it.next();
				String contextDesc = (String) contextData.get(contextName);
				contexts.add(contextDesc);
				contexts.setData(contextDesc, contextName);
				// The index follows the map's iteration order, e.g. the third key read gives index
				// 2.
				if (context.equals(contextName))
					rootIdx = contexts.getItemCount() - 1;
			}
			contexts.select(0);
		} catch (DAOException e2) {

			throw new EditorRuntimeException(e2);
		}
		return rootIdx;
	}

	/**
	 * Loads the named context for the selected datasource and rebuilds objects: the any-object
	 * entry first, then only searchable types, each keyed by name. Finally entry 0 is selected, so
	 * callers that want another type select it afterwards.
	 */
	private void contextChanged(String contextName) {
		String dsName = dataSources.getItem(dataSources.getSelectionIndex());
		Context context;
		try {
			context = ContextFactory.getContext(dsName, contextName);
		} catch (DAOException e1) {

			throw new EditorRuntimeException(e1.getMessage(), e1);
		}
		Iterator it = context.getTypes().values().iterator();
		objects.removeAll();
		objects.add("---Any object---");
		while (it.hasNext()) {
			ObjectType type = (ObjectType) it.next();
			if (type.isSearcheable()) {
				objects.add(type.getName());
				objects.setData(type.getName(), type);
			}
		}
		objects.select(0);

	}

	/**
	 * Fills properties from the selected type's property names, or from every property key of the
	 * datasource when no type or the any-object entry is selected. Each name is looked up as a
	 * Property and kept only if searchable, and the first is selected; DAO failures propagate to
	 * the caller.
	 */
	private void objectChanged() throws DAOException {
		String dsName = dataSources.getItem(dataSources.getSelectionIndex());
		int idx = objects.getSelectionIndex();
		ObjectType type = null;
		if (idx >= 0)
			type = (ObjectType) objects.getData(objects.getItem(idx));

		Iterator attributes = null;
		if (type != null)
			attributes = type.getPropertyNames().iterator();
		else
			attributes = ContextFactory.getPropertiesKeys(dsName).iterator();
		properties.removeAll();
		while (attributes.hasNext()) {
			String attributeName = (String) attributes.next();
			Property property = ContextFactory.getProperty(dsName,
					attributeName);
			if (property.isSearcheable()) {
				properties.add(attributeName);
				properties.setData(attributeName, property);
			}
		}
		properties.select(0);
	}
}
