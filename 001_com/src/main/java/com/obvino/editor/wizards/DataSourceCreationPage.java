/*
 * Provides a wizard page where the user names a data source, picks a database type, enters
 * connection parameters and credentials, and can test the connection. The constructor builds a map
 * from combo labels to DataSourceInfo objects, taken from every available DAO. createControl lays
 * out three groups and a test button. Every text field's Modify event goes to handleEvent, which
 * copies the whole form into dsInfo, refreshes the read-only URL and revalidates. Picking a type
 * in the combo makes that type's info object the current dsInfo, sets which fields are enabled,
 * and rewrites the fields through populateTextFields. While it does so, skipEvent keeps
 * handleEvent from running.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.util.DBUtil;
import com.swtdesigner.ResourceManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DataSourceCreationPage extends WizardPage implements Listener {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final int FIELDS_MARGIN = 0;

	private static final String TITLE = Messages.getString("DataSourceCreationPage.Title"); //$NON-NLS-1$
	private static final String DESCRIPTION = Messages.getString("DataSourceCreationPage.Description"); //$NON-NLS-1$
	private static final ImageDescriptor ICON = ResourceManager.getImageDescriptor(DataSourceCreationPage.class, Messages.getString("DataSourceCreationPage.Icon")); //$NON-NLS-1$

	private static final String DATASOURCE_GROUP_LABEL = Messages.getString("DataSourceCreationPage.DataSourceGroup.Label"); //$NON-NLS-1$
	private static final String DATASOURCE_NAME_TOOLTIP = Messages.getString("DataSourceCreationPage.DataSourceGroup.DataSourceName.ToolTip"); //$NON-NLS-1$
	private static final String DATASOURCE_NAME_LABEL = Messages.getString("DataSourceCreationPage.DataSourceGroup.DataSourceName.Label"); //$NON-NLS-1$

	private static final String DATABASEPARAMETERS_GROUP_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Label"); //$NON-NLS-1$

	private static final String DATABASEPARAMETERS_URL_ADVANCED_BUTTON = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.URL.Advanced.Button"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_URL_TOOLTIP = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.URL.ToolTip"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_URL_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.URL.Label"); //$NON-NLS-1$

	private static final String DATABASEPARAMETERS_DATABASE_BROWSE_DIALOGMESSAGE = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Database.Browse.DialogMessage"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_DATABASE_BROWSE_BUTTON = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Database.Browse.Button"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_DATABASE_TOOLTIP = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Database.ToolTip"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_DATABASE_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Database.Label"); //$NON-NLS-1$

	private static final String DATABASEPARAMETERS_PORT_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.Port.Label"); //$NON-NLS-1$
	
	private static final String DATABASEPARAMETERS_HOST_TOOLTIP = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.HostName.ToolTip"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_HOST_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.HostName.Label"); //$NON-NLS-1$

	private static final String DATABASEPARAMETERS_DBTYPE_TOOLTIP = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.DBType.ToolTip"); //$NON-NLS-1$
	private static final String DATABASEPARAMETERS_DBTYPE_LABEL = Messages.getString("DataSourceCreationPage.DatabaseParametersGroup.DBType.Label"); //$NON-NLS-1$

	private static final String CREDENTIALS_GROUP_LABEL = Messages.getString("DataSourceCreationPage.DatabaseCredentialsGroup.Label"); //$NON-NLS-1$
	private static final String CREDENTIALS_LOGIN_LABEL = Messages.getString("DataSourceCreationPage.DatabaseCredentialsGroup.Login.Label"); //$NON-NLS-1$
	private static final String CREDENTIALS_PASSWORD_LABEL = Messages.getString("DataSourceCreationPage.DatabaseCredentialsGroup.Password.Label"); //$NON-NLS-1$

	private static final String TEST_BUTTON = Messages.getString("DataSourceCreationPage.TestConnection.Button"); //$NON-NLS-1$
	private static final String TEST_FAILURE_MESSAGE = Messages.getString("DataSourceCreationPage.TestConnection.FailureMessage"); //$NON-NLS-1$
	private static final String TEST_DIALOG_FAILURE = Messages.getString("DataSourceCreationPage.TestConnection.Dialog.Failure"); //$NON-NLS-1$
	private static final String TEST_DIALOG_SUCCESS = Messages.getString("DataSourceCreationPage.TestConnection.Dialog.Success"); //$NON-NLS-1$ 

	private static final String NON_EMPTY_DB_MSG = Messages.getString("DataSourceCreationPage.DBIInfo.InfoMessage"); //$NON-NLS-1$
	private static final String EMPTY_DB_MSG = Messages.getString("DataSourceCreationPage.DBInfo.MissingStructures"); //$NON-NLS-1$
	
	private static final String ERROR_MANDATORYLOGIN = Messages.getString("DataSourceCreationPage.FieldError.LoginIsMandatory"); //$NON-NLS-1$
	private static final String ERROR_MANDATORYDBTYPE = Messages.getString("DataSourceCreationPage.FieldError.DBTypeIsMandatory"); //$NON-NLS-1$
	private static final String ERROR_DATASOURCEEXISTS = Messages.getString("DataSourceCreationPage.FieldError.DatasourceExists"); //$NON-NLS-1$
	private static final String ERROR_MANDATORYDATASOURCE = Messages.getString("DataSourceCreationPage.FieldError.DatasourceIsMandatory"); //$NON-NLS-1$
	private static final String ERROR_MANDATORYDATABASE = Messages.getString("DataSourceCreationPage.FieldError.DatabaseIsMandatory"); //$NON-NLS-1$
	private static final String ERROR_MANDATORYHOST = Messages.getString("DataSourceCreationPage.FieldError.HostIsMandatory"); //$NON-NLS-1$
	private static final String ERROR_MANDATORYPORT = Messages.getString("DataSourceCreationPage.FieldError.PortIsMandatory"); //$NON-NLS-1$
	
	/**
	 * Every label in the first column of each group gets the widest of these widths, so that the
	 * fields of the three groups start at the same x position.
	 */
	private static final String[] FIRST_COLUMN_LABELS = new String[]{
			DATASOURCE_NAME_LABEL,
			DATABASEPARAMETERS_DBTYPE_LABEL,
			DATABASEPARAMETERS_HOST_LABEL,
			DATABASEPARAMETERS_DATABASE_LABEL,
			DATABASEPARAMETERS_URL_LABEL,
			CREDENTIALS_LOGIN_LABEL
	};
	
	private Text host;
	private Text port;
	private Text database;
	private Text dsName;
	private Text dsURL;
	private Text dsLogin;
	private Text dsPassword;
	private Combo dbType;
	/**
	 * The object the form edits. After a type is chosen, it is the same instance stored in the
	 * types map and in the combo item data, so later edits change that shared entry.
	 */
	private DataSourceInfo dsInfo;
	/**
	 * Maps each combo label to the DataSourceInfo for that DAO and driver variant.
	 */
	private Map types;
	private Button browseButton;
	private Button advancedButton;
	private Label dbLabel;
	private Button testButton;
	/**
	 * Set only while populateTextFields writes the fields, so that its own Modify events are
	 * ignored.
	 */
	private boolean skipEvent = false;
	/**
	 * Set to false by the edit constructor; validatePage skips the duplicate-name check only when
	 * this is false.
	 */
	private boolean createOperation = true;

	public DataSourceCreationPage(String pageName) {
		super(pageName);
		initHeader();
		dsInfo = new DataSourceInfo();
		prepareDriversAndDAO();
	}

	public DataSourceCreationPage(String pageName, DataSourceInfo dsInfo) {
		super(pageName);
		initHeader();
		this.dsInfo = dsInfo;
		this.createOperation = false;
		prepareDriversAndDAO();
	}

	private void initHeader() {
		setTitle(TITLE);
		setImageDescriptor(ICON);
		setDescription(DESCRIPTION);
	}
	
	/**
	 * A DAO that reports no supported info is left out. A DAO with one entry is listed under its
	 * bare name. With several entries, each is keyed as name(variant); for example, DAO X with
	 * variants a and b gives the labels X(a) and X(b). A key that repeats replaces the earlier
	 * entry, because this is a HashMap.
	 */
	private void prepareDriversAndDAO() {
		types = new HashMap();
		Map daos = Dao2Plugin.getAvaliableDAO();
		for (Iterator iter = daos.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			DAO dao = (DAO) daos.get(element);
			DataSourceInfo[] dsi = dao.getSupportedDataSourceInfo();
			if (dsi != null && dsi.length > 0) {
				if (dsi.length > 1) {
					for (int i = 0; i < dsi.length; i++) {						
						types.put(dao.getName() + "(" + dsi[i].getDriverVariant() + ")", dsi[i]); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else {
					types.put(dao.getName(), dsi[0]);
				}
			}
		}
	}

	public void createControl(Composite parent) {
		Composite rc = new Composite(parent, SWT.NONE);
		// The width is measured before any label exists and applied as a widthHint to the first
		// label of each group.
		int extent = computeFirstColumnPrefferedWidth(rc);

		rc.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		rc.setLayoutData(gd);

		Group group = new Group(rc, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL ));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		group.setLayout(gridLayout);
		group.setText(DATASOURCE_GROUP_LABEL);

		Label label = new Label(group, SWT.NONE);
		GridData nameLabelData = new GridData();
		nameLabelData.widthHint = extent;
		label.setLayoutData(nameLabelData);

		label.setText(DATASOURCE_NAME_LABEL);
		dsName = new Text(group, SWT.BORDER);
		GridData nameGridData = new GridData(GridData.FILL_HORIZONTAL);
		dsName.setLayoutData(nameGridData);
		dsName.setText(dsInfo.getDsName());
		dsName.setToolTipText(DATASOURCE_NAME_TOOLTIP);
		dsName.addListener(SWT.Modify, this);

		Group dbGroup = new Group(rc, SWT.NONE);
		dbGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout dbGroupLayout = new GridLayout();
		dbGroup.setLayout(dbGroupLayout);
		dbGroup.setText(DATABASEPARAMETERS_GROUP_LABEL);

		Composite paramsComposite = new Composite(dbGroup, SWT.NONE);
		paramsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout paramsLayout = new GridLayout();
		paramsLayout.marginWidth = FIELDS_MARGIN;
		// Four columns hold label, field, label, field. The type combo spans 3 columns and the
		// browse and advanced buttons span 2, so each row fills the grid.
		paramsLayout.numColumns = 4;
		paramsComposite.setLayout(paramsLayout);
		
		label = new Label(paramsComposite, SWT.NONE);
		GridData dbTypeLabelData = new GridData();
		dbTypeLabelData.widthHint = extent;
		label.setLayoutData(dbTypeLabelData);

		label.setText(DATABASEPARAMETERS_DBTYPE_LABEL);
		dbType = new Combo(paramsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		dbType.addListener(SWT.Modify, new Listener(){
			public void handleEvent(Event e) {
				// The combo item data holds the DataSourceInfo registered for the selected label
				// in the loop below.
				DataSourceInfo dsi  = (DataSourceInfo)dbType.getData(dbType.getItem(dbType.getSelectionIndex()));
				// When a different type is chosen, copy is called with the current info before the
				// type's own object becomes the current one.
				if (dsi != dsInfo) {
					dsi.copy(dsInfo);
					dsInfo = dsi;
				}
				// A local type needs no host, port or credentials. Host and port are cleared in
				// dsInfo and disabled, and the directory browse button is enabled.
				if (dsInfo.isLocal()) {
					host.setEnabled(false);
					port.setEnabled(false);
					dsInfo.setPort(EMPTY_STRING);
					dsInfo.setHost(EMPTY_STRING);
					database.setEnabled(true);
					
					browseButton.setEnabled(true);

					dsLogin.setEnabled(false);
					dsPassword.setEnabled(false);
				} else {
					host.setEnabled(true);
					port.setEnabled(true);
					
					database.setEnabled(true);
					
					dsLogin.setEnabled(true);
					dsPassword.setEnabled(true);
				}
				// populateTextFields suppresses handleEvent, so the URL and the validation state
				// have to be refreshed here by hand.
				populateTextFields();
				dsURL.setText(dsInfo.getURL());
				setPageComplete(validatePage());
			}
			
		});

		GridData dbTypeData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		dbTypeData.horizontalSpan = 3;

		dbType.setLayoutData(dbTypeData);
		dbType.setToolTipText(DATABASEPARAMETERS_DBTYPE_TOOLTIP);
		// Each label is stored as an item and as a data key, and the Modify listener above
		// resolves the selection through that key.
		for (Iterator iter = types.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			dbType.add(element);
			dbType.setData(element, types.get(element));
		}
		Label hostLabel = new Label(paramsComposite, SWT.NONE);
		hostLabel.setText(DATABASEPARAMETERS_HOST_LABEL);

		host = new Text(paramsComposite, SWT.BORDER);
		GridData hostData = new GridData(GridData.FILL_HORIZONTAL);
		host.setLayoutData(hostData);
		host.setToolTipText(DATABASEPARAMETERS_HOST_TOOLTIP);
		host.setEnabled(false);
		host.addListener(SWT.Modify, this);

		Label portLabel = new Label(paramsComposite, SWT.NONE);
		GridData portLabelData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		portLabel.setLayoutData(portLabelData);

		portLabel.setText(DATABASEPARAMETERS_PORT_LABEL);
		GridData portData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		// The port field is a fixed 30 pixels wide.
		portData.widthHint = 30;
		port = new Text(paramsComposite, SWT.BORDER);
		port.setLayoutData(portData);
		port.setEnabled(false);
		port.addListener(SWT.Modify, this);
		

		dbLabel = new Label(paramsComposite, SWT.NONE);
		dbLabel.setText(DATABASEPARAMETERS_DATABASE_LABEL);

		database = new Text(paramsComposite, SWT.BORDER);
		GridData databaseData = new GridData(GridData.FILL_HORIZONTAL);

		database.setLayoutData(databaseData);
		database.setToolTipText(DATABASEPARAMETERS_DATABASE_TOOLTIP);
		database.setEnabled(false);
		database.addListener(SWT.Modify, this);
		browseButton = new Button(paramsComposite, SWT.NONE);
		GridData browseData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		browseData.horizontalSpan = 2;

		browseButton.setLayoutData(browseData);
		browseButton.setText(DATABASEPARAMETERS_DATABASE_BROWSE_BUTTON);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell());
				dd.setMessage(DATABASEPARAMETERS_DATABASE_BROWSE_DIALOGMESSAGE);
				String localDirectory = dd.open();
				// A null result means the dialog was cancelled, and the database field is then
				// left as it was.
				if (localDirectory != null) {
					database.setText(localDirectory);
				}
			}
		});
		browseButton.setEnabled(false);
		label = new Label(paramsComposite, SWT.NONE);
		label.setText(DATABASEPARAMETERS_URL_LABEL);

		dsURL = new Text(paramsComposite, SWT.BORDER);
		dsURL.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		dsURL.setToolTipText(DATABASEPARAMETERS_URL_TOOLTIP);
		dsURL.setEnabled(false);

		advancedButton = new Button(paramsComposite, SWT.NONE);
		GridData advancedData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		advancedData.horizontalSpan = 2;

		advancedButton.setLayoutData(advancedData);
		advancedButton.setText(DATABASEPARAMETERS_URL_ADVANCED_BUTTON);

		Group credentialsGroup = new Group(rc, SWT.NONE);
		credentialsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout credentialsLayout = new GridLayout();
		credentialsLayout.numColumns = 2;
		credentialsGroup.setLayout(credentialsLayout);
		credentialsGroup.setText(CREDENTIALS_GROUP_LABEL);

		label = new Label(credentialsGroup, SWT.NONE);
		GridData loginLabelData = new GridData();
		loginLabelData.widthHint = extent;
		label.setLayoutData(loginLabelData);
		label.setText(CREDENTIALS_LOGIN_LABEL);

		dsLogin = new Text(credentialsGroup, SWT.BORDER);
		dsLogin.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));
		dsLogin.setEnabled(false);
		dsLogin.addListener(SWT.Modify, this);
		label = new Label(credentialsGroup, SWT.NONE);
		label.setText(CREDENTIALS_PASSWORD_LABEL);

		dsPassword = new Text(credentialsGroup, SWT.BORDER | SWT.PASSWORD);
		dsPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dsPassword.setEnabled(false);
		dsPassword.addListener(SWT.Modify, this);

		testButton = new Button(rc, SWT.NONE);
		testButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				try {
					// Connects with the current dsInfo through the DAO named in it. A null result
					// from getDBState shows the missing-structures message. Otherwise the
					// statistics array is used as the MessageFormat arguments. Only SQLException
					// is caught and shown, with its message as argument {0}.
					DAO dao = Dao2Plugin.getDefault().getDao(dsInfo.getDaoName());
					dao.setDataSourceInfo(dsInfo);					
					Connection c = dao.getConnection();
					Object[] statistics = DBUtil.getDBState(c);
					c.close();
					String message;
					if (statistics == null) {
						message = EMPTY_DB_MSG;	
					} else {
						message = MessageFormat.format(NON_EMPTY_DB_MSG, statistics);
					}
					MessageDialog.openInformation(getShell(), TEST_DIALOG_SUCCESS, message);
				} catch (SQLException ex) {
					Object[] reason = new Object[]{ex.getMessage()};
					String message = MessageFormat.format(TEST_FAILURE_MESSAGE, reason);
					MessageDialog.openError(getShell(), TEST_DIALOG_FAILURE, message);
					
				}
			}
			
		});
		testButton.setText(TEST_BUTTON);
		// Starts disabled; validatePage enables it only when every required field passes.
		testButton.setEnabled(false);
		populateTextFields();
		// Selects the combo entry whose text equals the info's DAO name, if one exists.
		dbType.setText(dsInfo.getDaoName());
		setControl(rc);
		// The page starts incomplete, even when the initial values would pass, until a later edit
		// runs validatePage.
		setPageComplete(false);
	}

	/**
	 * Writing each field fires its Modify event. Without skipEvent, handleEvent would copy
	 * half-updated fields back into dsInfo; for example, setting dsName would store a host field
	 * that still shows the old type's value.
	 */
	private void populateTextFields() {
		this.skipEvent = true;
		dsName.setText(dsInfo.getDsName());
		host.setText(dsInfo.getHost());
		port.setText(dsInfo.getPort());
		database.setText(dsInfo.getDatabase());
		dsLogin.setText(dsInfo.getLogin());
		dsPassword.setText(dsInfo.getPassword());
		skipEvent = false;
		
	}

	/**
	 * The GC measures each label's pixel width with the page font. For example, widths of 80 and
	 * 120 give 120 + FIELDS_MARGIN (0) = 120. The GC holds a native resource, so it is disposed
	 * here.
	 */
	private int computeFirstColumnPrefferedWidth(Composite rc) {
		GC gc = new GC(rc);
		int extent = 0;
		for (int i = 0; i < FIRST_COLUMN_LABELS.length; i++) {
			String label = FIRST_COLUMN_LABELS[i];
			extent = Math.max(extent, gc.stringExtent(label).x + FIELDS_MARGIN);
		}
		gc.dispose();
		return extent;
	}

	/**
	 * All six text fields share this listener. Any change copies every field, so dsInfo always
	 * mirrors the whole form.
	 */
	public void handleEvent(Event event) {
		if (!skipEvent) {
			dsInfo.setDsName(dsName.getText());
			dsInfo.setHost(host.getText());
			dsInfo.setPort(port.getText());
			dsInfo.setDatabase(database.getText());
			dsInfo.setLogin(dsLogin.getText());
			dsInfo.setPassword(dsPassword.getText());
			
			dsURL.setText(dsInfo.getURL());
			setPageComplete(validatePage());
		}
	}
	
	/**
	 * The checks run in order and the first failure sets the message: name present, name unused
	 * (on create only), type selected, then database present. Remote types also need host, port
	 * and login; the password is never required. A null error message clears the page error. The
	 * same result also enables or disables the test button.
	 */
	public boolean validatePage() {
		String errorMessage = null;
		boolean rc = false;
		
		if (EMPTY_STRING.equals(dsName.getText())) {
			errorMessage = ERROR_MANDATORYDATASOURCE;
		} else if (createOperation && (Dao2Plugin.getDefault().getDsManager().getDataSource(dsName.getText()) != null)) {
			errorMessage = MessageFormat.format(ERROR_DATASOURCEEXISTS, new Object[]{dsName.getText()});
		} else if (dbType.getSelectionIndex() < 0) {
			errorMessage = ERROR_MANDATORYDBTYPE;
		} else if (EMPTY_STRING.equals(database.getText())) {
			errorMessage = ERROR_MANDATORYDATABASE;
		} else if (!dsInfo.isLocal()) {
			if (EMPTY_STRING.equals(host.getText())) {
				errorMessage = ERROR_MANDATORYHOST;
			} else if (EMPTY_STRING.equals(port.getText())) {
				errorMessage = ERROR_MANDATORYPORT;
			} else 	if (EMPTY_STRING.equals(dsLogin.getText())) {
				errorMessage = ERROR_MANDATORYLOGIN;
			} else {
				rc = true;
			}
		} else {
			rc =  true;
		}
		testButton.setEnabled(rc);
		setErrorMessage(errorMessage);
		return rc;
	}

	public DataSourceInfo getDsInfo() {
		return dsInfo;
	}
}
