/*
 * Configures the workbench window for the editor application. On initialize it turns on state save
 * and restore, registers one adapter factory for six resource types and declares three images.
 * Before a window opens it turns on the fast view bar, perspective bar and status line and sets
 * the default window icon, and after it opens it sets the title. Action bars come from an
 * EditorActionBuilder. When the workbench shuts down the workspace is saved.
 */
package com.obvino.editor;

import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;

public class EditorWorkbenchAdvisor extends WorkbenchAdvisor {

	public static final String IMG_OBJ_PROJECT = "IMG_OBJ_PROJECT"; //$NON-NLS-1$
	public static final String IMG_OBJ_PROJECT_CLOSED = "IMG_OBJ_PROJECT_CLOSED"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
	 */
	public String getInitialWindowPerspectiveId() {
		// The workbench opens the first window in the perspective with this id.
		return "com.obvino.editor";
	}

	public void postWindowOpen(IWorkbenchWindowConfigurer configurer) {
		super.postWindowOpen(configurer);
		configurer.setTitle("Pathway Editor");
	}

	public void fillActionBars(IWorkbenchWindow window,
			IActionBarConfigurer configurer, int flags) {
		// A new builder is made for each window; actions are created before the menu and toolbar
		// are built from the same builder.
		EditorActionBuilder builder = new EditorActionBuilder(window);
		builder.createActions(configurer);
		builder.createMenu(configurer);
		builder.createToolBar(configurer);
	}
	
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// The workbench saves its window and perspective layout on exit and restores it on the
		// next start.
		configurer.setSaveAndRestore(true);
		registerAdapters();
		
		declareImages();
	}

	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		configurer.setShowFastViewBars(true);
		configurer.setShowPerspectiveBar(true);
		configurer.setShowStatusLine(true);
		
		// createImage allocates a new image each time a window is about to open.
		Window.setDefaultImage(EditorImages.DNA_IMAGE.createImage());
	}

	private void registerAdapters() {
		IAdapterManager manager = Platform.getAdapterManager();
		// One factory instance serves all six resource and marker types registered below.
		IAdapterFactory factory = new EditorAdapterFactory();
		manager.registerAdapters(factory, IWorkspace.class);
		manager.registerAdapters(factory, IWorkspaceRoot.class);
		manager.registerAdapters(factory, IProject.class);
		manager.registerAdapters(factory, IFolder.class);
		manager.registerAdapters(factory, IFile.class);
		manager.registerAdapters(factory, IMarker.class);
	}
	
	private void declareImages() {
		final String PATH_OBJECT = "icons/full/obj16/";
		// The true flag passed with these two project icons declares them shared, while the
		// save-as banner below passes false.
		declareWorkbenchImage(IMG_OBJ_PROJECT, PATH_OBJECT + "prj_obj.gif", true); //$NON-NLS-1$
		declareWorkbenchImage(IMG_OBJ_PROJECT_CLOSED,
				PATH_OBJECT + "cprj_obj.gif", true); //$NON-NLS-1$
		declareWorkbenchImage("IMG_DLGBAN_SAVEAS_DLG",
				"icons/full/wizban/saveas_wiz.png", false);	} 

	private void declareWorkbenchImage(String symbolicName, String path,
			boolean shared) {
		// Image files are read from the org.eclipse.ui.ide bundle, so the paths are relative to
		// that bundle, not this plugin.
		Bundle ide = Platform.getBundle("org.eclipse.ui.ide");
		URL url = ide.getEntry(path);
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		getWorkbenchConfigurer().declareImage(symbolicName, desc, shared);
	}

	/*
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#postShutdown()
	 */
	public void postShutdown() {
		// The workspace save is a full save; a CoreException is only printed, so shutdown still
		// finishes.
		if (ResourcesPlugin.getWorkspace() != null) {
			try {
				ResourcesPlugin.getWorkspace().save(true,
						new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
