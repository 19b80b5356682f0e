/*
 * Gives a workbench preference page with three settings: whether backups are enabled, the backup
 * directory, and how many backups to keep. The no-argument constructor binds the page to an
 * instance-scoped store and registers the defaults. createFieldEditors binds one editor to each
 * key constant, and performOk saves the store before handing off to the superclass. The other
 * constructors set no store and register no defaults.
 */
package com.obvino.dao2.preferences;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.DAOException;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference page for backup settings, stored in the instance scope under the
 * "com.obvino.dao2" node.
 */
public class DataPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String BACKUP_DIR = "prefs_backup_dir";
	public static final String NO_OF_BACKUPS = "prefs_no_of_backups";
	public static final String LAST_BACKUP_NO = "prefs_last_backup_no";
	public static final String BACKUPS_ENABLED = "prefs_backups_enabled";
	public static final Integer DEFAULT_LAST_BACKUP_NO = new Integer(1);
	public static final Integer DEFAULT_NO_OF_BACKUPS = new Integer(3);
	private static final String DEFAULT_BACKUP_DIR = "backup";
	public static final Boolean DEFAULT_BACKUPS_ENABLED = new Boolean(true);
	/**
	 * Set only by the no-argument constructor; performOk saves through this field.
	 */
	private ScopedPreferenceStore preferences = null;

	public DataPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		this.preferences = new ScopedPreferenceStore(new InstanceScope(),
				"com.obvino.dao2");
		setPreferenceStore(preferences);
		// Must follow setPreferenceStore, because initializeDefaults reads the store back through
		// getPreferenceStore.
		initializeDefaults();

	}

	public DataPreferencePage(int style) {
		super(style);

	}

	public DataPreferencePage(String title, int style) {
		super(title, style);

	}

	public DataPreferencePage(String title, ImageDescriptor image, int style) {
		super(title, image, style);
	}

	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();

		try {
			// The directory default is resolved first from the workspace; if that throws, none of
			// the three defaults is set, and an error dialog opens on the active window's shell.
			store.setDefault(BACKUP_DIR, getDefaultBackupDir());
			store.setDefault(NO_OF_BACKUPS, DEFAULT_NO_OF_BACKUPS);
			store.setDefault(BACKUPS_ENABLED, DEFAULT_BACKUPS_ENABLED);

		} catch (DAOException e) {
			String errStr = "Error in initialising preferences default.";
			ErrorDialog
					.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(),
							"Preferences error",
							errStr,
							new Status(
									IStatus.ERROR,
									Dao2Plugin.getDefault().getBundle()
											.getSymbolicName(),
									IStatus.ERROR, errStr,
									new DAOException(errStr)));
		}

	}

	@Override
	protected void createFieldEditors() {

		BooleanFieldEditor boolEditor = new BooleanFieldEditor(
				BACKUPS_ENABLED, " Enable backups", getFieldEditorParent());

		addField(boolEditor);

		DirectoryFieldEditor dirEditor = new DirectoryFieldEditor(BACKUP_DIR,
				"Backup directory", getFieldEditorParent());
		addField(dirEditor);

		IntegerFieldEditor nobackupsEditor = new IntegerFieldEditor(
				NO_OF_BACKUPS, "Number of Backups", getFieldEditorParent());
		// A lower bound of 1 rejects zero and negative backup counts in the editor.
		nobackupsEditor.setValidRange(1, Integer.MAX_VALUE);
		addField(nobackupsEditor);

	}

	public void init(IWorkbench workbench) {
	}

	public static String getDefaultBackupDir() throws DAOException {
		String dirPath = null;
		URL workspace = null;
		workspace = DataSourceManager.getWorkSpace();
		// The "backup" name is appended straight to the URL path with no separator added: the path
		// "/home/ws/" gives "/home/ws/backup".
		dirPath = workspace.getPath() + DEFAULT_BACKUP_DIR;
		return dirPath;

	}

	@Override
	public boolean performOk() {
		try {
			// A failed save is reported in a dialog, but super.performOk still runs and its result
			// is returned.
			preferences.save();
		} catch (IOException e) {
			String errStr = "Error in saving preferences";
			ErrorDialog
					.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(),
							"Preferences error",
							errStr,
							new Status(
									IStatus.ERROR,
									Dao2Plugin.getDefault().getBundle()
											.getSymbolicName(),
									IStatus.ERROR, errStr,
									new DAOException(errStr)));
		}
		return super.performOk();
	}

}
