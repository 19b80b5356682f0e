package com.obvino.dao2.datasources;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.preferences.DataPreferencePage;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.FileUtil;
import com.obvino.dao2.util.ZipUtil;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Handles DataSources in this Application's context.
 * DataSources are saved in a file (in XML using XStream) and loaded from it again.
 * In addition to that, this class makes a backup of the default datasource on workbench shutdown.
 */

public class DataSourceManager {

	/**
	 * Stored in the plugin state location; on first run it is read from the install location
	 * instead.
	 */
	private final static String DATASOURCES_FILE = ".dataSources.xml";
	private static final String DEFAULT_DATASOURCE_NAME = "MyDataSource";
	private static final String BACKUP_FILE_EXTENSION = "zip";
	/**
	 * A backup is written with this extension and renamed to the zip extension only after it
	 * compressed fully and old backups were removed.
	 */
	private static final String TEMP_BACKUP_FILE_EXTENSION = "tmp";
	
	private IWorkbenchListener workbenchListener = new IWorkbenchListener() {

		public void postShutdown(IWorkbench workbench) {
			executeBackup(workbench);
		}
		
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			return true;
		}
		
		private void executeBackup(IWorkbench workbench) {
			
			// If backups are disabled and the user doesn't want to go ahead with a backup - simply return
			IEclipsePreferences preferences = new InstanceScope().getNode("com.obvino.dao2");
			// With backups disabled the user is still asked; picking "Backup" (button 1) goes on
			// to save one.
			Boolean enabled = preferences.getBoolean("prefs_backups_enabled",DataPreferencePage.DEFAULT_BACKUPS_ENABLED);
			if (!enabled) {
				MessageDialog md = new MessageDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
																										 "Database backup not needed?",
																										 null,
																										 " Are you sure you don't want to backup your database? ",
																										 MessageDialog.QUESTION,
																										 new String[] {"Don't backup","Backup"},
																										 0);
				if (md.open() == 0) {
					return;
				}
			}
			
			try {
				// Runs forked and not cancelable; errors are shown in dialogs rather than rethrown
				// during shutdown.
				workbench.getProgressService().run(
				  true,false,new IRunnableWithProgress() {
				  	public void run(IProgressMonitor monitor) {
							try {
								monitor.beginTask("Saving backup...", IProgressMonitor.UNKNOWN);
								saveBackup();
							} catch (DAOException e) {
								handleException(e.getMessage(),"Data source backup error.");
							} finally {
						  	monitor.done();
						  }
				  }
				});	

			} catch (InvocationTargetException e1) {
				handleException(e1.getCause().getMessage(),"Data source backup error.");
			} catch (InterruptedException e1) {
					handleException(e1.getMessage(),"Data source backup error.");
			}
		}
	};
	private Boolean isFirstTimeRun;
	/**
	 * Set when the state file exists but could not be read, so saveState does not overwrite it.
	 */
	private boolean stateUnreadable;
	/**
	 * Keyed by data source name, so two data sources with the same name cannot coexist.
	 */
	private Map<String,DataSourceInfo> dataSources = new HashMap<String,DataSourceInfo>();

	/**
	 * Add a data source to the list of our data sources.
	 * If a datasource with the same name exists it is overwritten.
	 * A copy of <code>ds</code> is stored, not the provided object itself.
	 */
	public void addDataSource(DataSourceInfo ds) {
		DataSourceInfo nds = new DataSourceInfo(ds);
		// Keyed by the name at the time of adding; renaming the caller's object later does not
		// move the stored copy.
		dataSources.put(ds.getDsName(),nds);
	}

	/**
	 * Remove a datasource from the list of datasources
	 * @param ds
	 */
	public void removeDataSource(DataSourceInfo ds) {
		assert ds!=null;
		dataSources.remove(ds.getDsName());
	}

	/**
	 * Returns an unmodifiable view of the datasource names.
	 */
	public Set<String> getDataSourceNames() {
		return Collections.unmodifiableSet(dataSources.keySet());
	}

	/**
	 * Returns a datasource, given a name.
	 * @param name
	 */
	public DataSourceInfo getDataSource(String name) {
		return (DataSourceInfo)dataSources.get(name);
	}

	/**
	 * Load the list of datasources from file
	 */
	public void loadState() throws DAOException {
		 // The map is cleared first, so a read failure leaves no data sources loaded.
		 dataSources = new HashMap<String,DataSourceInfo>();
		 stateUnreadable = false;
		 IPath pluginStateLocation = Dao2Plugin.getDefault().getStateLocation().append(DATASOURCES_FILE);
		 File file = pluginStateLocation.toFile();
		 // First run is decided by whether the state file exists in the plugin state location.
		 if(isFirstTimeRun()) {
			 // if its the first time run fetch the datasource file from the install dir
			 file = new File(Platform.getInstallLocation().getURL().getPath()+DATASOURCES_FILE);
			 // Create a default backup directory
				try {
					// A failure to create the backup directory is ignored here; saveBackup tries
					// again.
					createBackupDir(getBackupDir());
				} catch (DAOException e) {
				}

		 }
		 try {
		 	Reader in = new InputStreamReader(new FileInputStream(file));
		 	try {
					ClassLoader ocl = Thread.currentThread().getContextClassLoader();
					// XStream resolves DataSourceInfo classes through the context class loader, so
					// this plugin's loader is set for the read and restored afterwards.
					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());					
					XStream xstream = new XStream();
					xstream.alias("datasource",DataSourceInfo.class);
					dataSources = (Map)xstream.fromXML(in);
					// This restore is skipped if fromXML throws, leaving the plugin loader set on
					// the thread.
					Thread.currentThread().setContextClassLoader(ocl);
					// copy the datasource from the install dir to current workspace
					if(isFirstTimeRun) {
						// Needs the loaded map, since it reads and updates the default data source
						// entry.
						copyDataSourcetoUserWorkSpace();
					}				
		 	} catch(RuntimeException e) {
		 		e.printStackTrace();
		 		stateUnreadable = true;
		 		throw new DAOException("Error reading datasources state",e);
				} finally {
					in.close();
				}
		} catch (IOException e) {
				e.printStackTrace();
				throw new DAOException("Error reading datasources state",e); 
		}
			// Registered after every load, so shutdown triggers the backup; saveState removes it
			// again.
			PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
	}

	 /**
	 * Save the state of this on to a file.
	 */
	public void saveState() throws DAOException {
			if (stateUnreadable)
				return;
			IPath pluginStateLocation = Dao2Plugin.getDefault().getStateLocation();
			// Written to a temporary file first so that a failed write does not destroy the
			// existing state file.
			File tempFile = pluginStateLocation.append(DATASOURCES_FILE+"."+TEMP_BACKUP_FILE_EXTENSION).toFile();
			File stateFile = pluginStateLocation.append(DATASOURCES_FILE).toFile();		
			try {
				Writer out = new OutputStreamWriter(new FileOutputStream(tempFile));
				try {
					XStream xstream = new XStream();
					xstream.alias("datasource",DataSourceInfo.class);
					xstream.toXML(dataSources,out);
				} finally {
					out.close();
				}
				if (stateFile.exists()) {
					// The old file is deleted before the rename because renameTo may not replace
					// an existing file on some platforms.
					stateFile.delete();
				}
				boolean renamed = tempFile.renameTo(stateFile);
				if (!renamed) {
					throw new DAOException("Error renaming datasources file");
				}
			} catch (IOException e) {
				throw new DAOException("Error renaming datasources file",e);
			}
		// Removed here, so a save before shutdown means no backup runs unless loadState is called
		// again.
		PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
	}
	
	/**
	 * Saves a backup of the default datasource. See backup preferences page for backup settings. 
	 * This backup is a zipped up version of the datasource folder. 
	 * The backup file name carries the date and a running backup number; the backup 
	 * location and the number of old backups to keep are taken from the preferences.
	 * 
	 * @throws DAOException
	 */
	private void saveBackup() throws DAOException {
		boolean success = false;
		try {
		// close the DAO associated with the source
		DBUtil.closeDAO(DEFAULT_DATASOURCE_NAME);	
		String sourceFolderPath = getDefaultDataSource(); 
		String destFolderPath = getBackupDir();
		// create a backup dir if it doesn't exists in the path
		createBackupDir(destFolderPath);
		Integer newBackupNo = getNextBackupNo();
		String zipFilePath = getZipFilePath(destFolderPath,newBackupNo);
		// compressing the datasource folder
		try {
			success = ZipUtil.zipDir(zipFilePath,sourceFolderPath,true);
		} catch (IOException e) { 
			String errorStr = "Error compressing datasource folder "+sourceFolderPath;
			throw new DAOException(errorStr);
		}
		if(!success) {
			String errorStr = "Error compressing datasource folder "+sourceFolderPath;
			throw new DAOException(errorStr);								
		}
		// delete the old backup file
		success = deleteOldBackupFile(destFolderPath,newBackupNo);
		if(!success) {
			String errorStr = "Error deleting old datasource file. ";
			throw new DAOException(errorStr);								
		}
		// rename the current backup file with .zip extension
		success = FileUtil.renameFileExt(zipFilePath,BACKUP_FILE_EXTENSION);
		if(!success) {
			String errorStr = "Error in renaming datasource backup file. ";
			throw new DAOException(errorStr);								
		}
		// update backup number into eclipse preferences for the next backup
		updateLastBackupNo(newBackupNo);
		
		} catch(DAOException e) {
			throw e;
		}
	}
	
	/**
	 * Deletes the backup files carrying the oldest backup number that is
	 * no longer to be kept.
	 */
	private boolean deleteOldBackupFile(String dirPath, Integer newBackupNo) throws DAOException {
		boolean success = true;
		File backupDir = new File(dirPath);
		Vector<String> fileList;
		Integer oldestBackupNo = getOldestBackupNo(newBackupNo);
		if (oldestBackupNo == -1) {
			return success;
		}
		
		// REGEX for backup filename
		String regexp = DEFAULT_DATASOURCE_NAME+"_\\d*_"+oldestBackupNo+"\\."+BACKUP_FILE_EXTENSION;
		fileList = FileUtil.searchFile(backupDir,regexp.toLowerCase());
		
		for(int i=0;i<(int) fileList.size();i++) {
			System.out.println((fileList.elementAt(i)));
			try {
				FileUtil.deleteFile(fileList.elementAt(i).toString());
			} catch (IllegalArgumentException e) {
				String errorStr = "Error in deleting previous backup file.";
				success = false;
				throw new DAOException(errorStr);				
			}
		}	
		return success;
	}
	
	/**
	 * Returns the backup number whose files are to be deleted: the new
	 * backup number minus the "prefs_no_of_backups" preference, or -1
	 * if the new backup number does not exceed that count.
	 */
	private Integer getOldestBackupNo(Integer newBackupNo) {
		Integer oldestBackupNo = -1;
		IEclipsePreferences preferences = new InstanceScope().getNode("com.obvino.dao2");
		Integer no_of_backups = preferences.getInt("prefs_no_of_backups",DataPreferencePage.DEFAULT_NO_OF_BACKUPS);
		// Example: new number 8 with 5 backups kept gives 3; new number 4 gives -1 and nothing is
		// deleted.
		if((int)newBackupNo > (int) no_of_backups) {
   		oldestBackupNo = (int)newBackupNo - (int)no_of_backups;
		}
		return oldestBackupNo;
	}
	/*
	 * returns the temporary zip file path, e.g.
	 * <folder>/MyDataSource_<day><month><year>_<backupNo>.tmp
	 */
	private String getZipFilePath(String folderPath, Integer backupNo) {
		// current date of the backup
		Calendar cal = new GregorianCalendar(); 
   	Integer year = cal.get(Calendar.YEAR); 
   	// Calendar.MONTH is zero-based, and the parts are joined without padding, so the date text is
   	// not fixed-length.
   	Integer month = cal.get(Calendar.MONTH); 
   	Integer day = cal.get(Calendar.DATE); 
   	String date = day.toString()+month.toString()+year.toString();
   	// zip file path
		String zipFilePath = folderPath+File.separator+DEFAULT_DATASOURCE_NAME+"_"+date+"_"+backupNo.toString()+"."+TEMP_BACKUP_FILE_EXTENSION;
		return zipFilePath;
	}
	/*
	 * returns the backup number of the next backup 
	 */
	private Integer getNextBackupNo() {
		Integer lastBackupNo = 0;
		Integer newBackupNo = 0;
		IEclipsePreferences preferences = new InstanceScope().getNode("com.obvino.dao2");
		lastBackupNo = preferences.getInt("prefs_last_backup_no",lastBackupNo);
		// No stored number, or the largest int, restarts the count at the preference page default;
		// otherwise 7 becomes 8.
		if(lastBackupNo == 0 || lastBackupNo.equals(Integer.MAX_VALUE)) {
			newBackupNo = DataPreferencePage.DEFAULT_LAST_BACKUP_NO;
		}else {
			newBackupNo = (int) lastBackupNo + 1;
		}
		return newBackupNo;
	}
	
	/**
	 * Stores the last backup number in the eclipse preferences;
	 * it is used for creating the backup number of the next backup.
	 */
	private void updateLastBackupNo(Integer backupNo) throws DAOException {
		IEclipsePreferences preferences = new InstanceScope().getNode("com.obvino.dao2");
		preferences.putInt("prefs_last_backup_no",backupNo);
		try {
			// Written out now, or the next session starts counting from the default again.
			preferences.flush();
		} catch (BackingStoreException e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * Creates a new folder, if it doesn't exist, to save the backup zip file.
	 */
	private void createBackupDir(String dirPath) throws DAOException {
		boolean success = true;
		File backupDir = new File(dirPath);
		if (!backupDir.exists()) {
			// mkdir creates only the last folder; a missing parent makes this fail.
			success = backupDir.mkdir();
		}
		if(!success) {
			String errorStr = "Error creating backup directory in workspace "+dirPath;
			ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
			"Backup directory creation error",		
			"Backup creation error- please make sure you have access to your workspace directory \n'"+dirPath,
			new Status(IStatus.ERROR,Dao2Plugin.getDefault().getBundle().getSymbolicName(),4,errorStr,new DAOException(errorStr)));
		  throw new DAOException(errorStr);
		}							      
	}	
	
	/**
	 * returns the absolute workspace location.
	 * 
	 */
	public static URL getWorkSpace() throws DAOException {
		URL workspace = null;
		try {
			// The osgi.instance.area property must be a URL; a missing property makes this throw.
			workspace = new URL(System.getProperty("osgi.instance.area"));
		} catch (MalformedURLException e) {
			throw new DAOException(e.getMessage());
		}
		return workspace;
	}	
	
	/**
	 * returns the absolute path of the default datasource folder in the current workspace.
	 */
	private String getDefaultDataSource() throws DAOException {
		URL workspace = null;	
		workspace = getWorkSpace();
		String workspacePath = workspace.getPath();
		// Joined without a separator, so this relies on the workspace URL path ending with one.
		File f = new File(workspacePath+DEFAULT_DATASOURCE_NAME);
		return f.getAbsolutePath().toString();	
	}

	/**
	 * Copies the default datasource from the installation location to the current workspace.
	 * The datasource is copied in a way where there should not be any user interaction.
	 */
	private void copyDataSourcetoUserWorkSpace() throws DAOException {
			try {
				new ProgressMonitorDialog(null).run(true,  false, 
				      new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							try {
								monitor.beginTask("Installing datasource...may take several minutes", IProgressMonitor.UNKNOWN);
								// Any failure is shown to the user and not rethrown, so loadState
								// still succeeds.
								performDBCopy(getDataSource(DEFAULT_DATASOURCE_NAME));
							} catch (Exception e) {
								handleException(e.getMessage(),"Error copying datasource");
							}finally {
								monitor.done();
							}
				}
			});
			} catch (InvocationTargetException e) {
				handleException(e.getCause().getMessage(),"Data source copy error. Please ensure you have enough hard disk space for the datasource (500Mb)");
			} catch (InterruptedException e) {
				handleException(e.getMessage(),"Data source copy error. ");
			}		
	}

	/**
	 * Perform copy of the datasource from the installation location to the current workspace.
	 */
	private void performDBCopy(DataSourceInfo dsi) throws DAOException {
			File installLocation = new File (Platform.getInstallLocation().getURL().getPath()+DEFAULT_DATASOURCE_NAME);
			String destLocation = getDefaultDataSource()+File.separator;
			// returns true if copy successful or else false
			boolean success = FileUtil.copyDirectory(installLocation.toString(),destLocation,true);
			if(!success) {
					String errorStr = "Error copying datasource from install directory "+
					"["+installLocation+"] to workspace location ["+destLocation+"]" + ".";
					throw new DAOException(errorStr);
			}
			// Strips the trailing separator added above, storing the bare folder as the database.
			dsi.setDatabase(destLocation.substring(0,destLocation.length()-1));
	}

	public boolean isFirstTimeRun() {
		 // Computed once and cached; setFirstTimeRun overrides it.
		 if(isFirstTimeRun == null) {
			 IPath pluginStateLocation = Dao2Plugin.getDefault().getStateLocation().append(DATASOURCES_FILE);
			 File file = pluginStateLocation.toFile();
			 if(file.exists()) {
				 isFirstTimeRun = Boolean.FALSE;
			 } 
			 else {
				 isFirstTimeRun = Boolean.TRUE;
			 }
		 }
		return isFirstTimeRun;
	}

	public void setFirstTimeRun(boolean flag) {
		isFirstTimeRun = flag;
		}


	/**
	 * returns the eclipse preference backup dir
	 */
	public String getBackupDir() throws DAOException {
		String backupDir = null;
		// Retrieve the preferences for this plug-in
		IEclipsePreferences preferences = new InstanceScope().getNode("com.obvino.dao2");
		try {
			backupDir = preferences.get("prefs_backup_dir",DataPreferencePage.getDefaultBackupDir());
		} catch (DAOException e) {
			throw e;
		}
		return backupDir;
	}

	protected void handleException(String errorMessage,String clientMessage) {
			try {
				MessageBox msg = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell());
				msg.setMessage(errorMessage);
				msg.setText(clientMessage);			
				msg.open();
			} catch (IllegalStateException e) {
					// Falls back to a parentless dialog when the workbench is not available.
					MessageDialog.openError(null,"Error",errorMessage+"\n"+clientMessage);
			}
	}
}
