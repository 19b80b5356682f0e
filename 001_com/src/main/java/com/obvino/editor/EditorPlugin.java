package com.obvino.editor;

import com.obvino.common.ColorFactory;
import com.obvino.common.FontFactory;
import com.obvino.editor.factories.FileSelectionDialogFactory;
import com.obvino.editor.preferences.EMPPreferences;
import com.obvino.editor.styledtext.StyledTextPlugin;
import com.swtdesigner.ResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class EditorPlugin extends AbstractUIPlugin {

  private static final String WORKSPACE_PROJECT_NAME = "obvino";

  private static final String LOG_PROPERTIES_FILE = "logger.properties";

  //The logger for this plugin
  private Logger logger = Logger.getLogger(EditorPlugin.class);

	//The shared instance.
	private static EditorPlugin plugin;

	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public EditorPlugin() {
		// The shared instance is set in the constructor, so getDefault returns null until the
		// platform has created the plugin.
		super();
		plugin = this;
		try {
			// A missing bundle is tolerated and leaves resourceBundle null, which
			// getResourceString then does not check for.
			resourceBundle = ResourceBundle
					.getBundle("com.obvino.editor.EditorPluginResources");// $NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static EditorPlugin getDefault() {
		return plugin;
	}
	
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

	/**
	 * Returns the string from the plugins resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		// This throws a NullPointerException when the bundle failed to load, because only
		// MissingResourceException is caught.
		ResourceBundle bundle = EditorPlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * The palette holds only the selection and marquee tools, and the selection tool is the
	 * default entry.
	 */
	static PaletteRoot createPalette() {
		PaletteRoot logicPalette = new PaletteRoot();
		logicPalette.addAll(createCategories(logicPalette));
		return logicPalette;
	}

	private static List createCategories(PaletteRoot root) {
		List categories = new ArrayList();
		categories.add(createControlGroup(root));
		return categories;
	}

	private static PaletteContainer createControlGroup(PaletteRoot root) {
		PaletteGroup controlGroup = new PaletteGroup(
				"Control Group"); //$NON-NLS-1$

		List entries = new ArrayList();

		ToolEntry tool = new SelectionToolEntry();
		entries.add(tool);
		// The selection tool becomes the default, so the palette falls back to it after another
		// tool has been used.
		root.setDefaultEntry(tool);

		tool = new MarqueeToolEntry();
		entries.add(tool);

		controlGroup.addAll(entries);
		return controlGroup;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
	  // super.start must run first so that getBundle works when configureLog reads the logger
	  // properties.
	  super.start(context);

	  // Initialise the log4j logger
	  configureLog();
	  // Logging is configured before any other startup step, so that everything after it can be
	  // logged.
	  logger.info("Initialised log. Continuing start");
	  
	  // Initialise the Display first
	  Display.getDefault();

	  // Initialise the StyledText Plugin
	  StyledTextPlugin.getDefault().setSelectionDialogFactory(new FileSelectionDialogFactory());

	  // Set up the preferences store
	  EMPPreferences.initDefaultNamespace();
	  
	  //Get the workspace
	  logger.debug("Initialising workspace");
	  IWorkspace workspace = EditorPlugin.getWorkspace();

	  // Get the workspace project, opening it if it exists or creating it otherwise.
	  IProject ourProject = workspace.getRoot().getProject(WORKSPACE_PROJECT_NAME);
	  // The fixed workspace project must exist and be open before any editor touches the
	  // workspace. Open and create run with no progress monitor.
	  if (ourProject.exists()) {
	    if (!ourProject.isOpen()) {
	      // Open the project if not already open
	      ourProject.open(null);
	    }
	  } else {
	    // The project doesn't exist, so create it
	    ourProject.create(null);
	    ourProject.open(null);
	  }
	  logger.info("Startup completed");
	}

	/**
   * Reads in the log4j properties file and configures a logger appender based on it.
   */
  private void configureLog() {
    // Get the logger properties from the plugin, and configure the logger appender
    URL url = getBundle().getEntry("/" + LOG_PROPERTIES_FILE);
    // If the properties entry is missing, url is null and log4j is handed a null URL.
    PropertyConfigurator.configure(url);    
  }

  /* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	  logger.debug("Stopping plugin");
	  
		// The shared colour, font and image caches are disposed before super.stop, while the
		// display still exists.
		ColorFactory.dispose();
		FontFactory.dispose();
		ResourceManager.dispose();

		super.stop(context);
		
		logger.info("Plugin stopped");
	}
	
}
