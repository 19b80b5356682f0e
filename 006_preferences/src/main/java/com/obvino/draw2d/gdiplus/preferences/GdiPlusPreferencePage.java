package com.obvino.draw2d.gdiplus.preferences;

import com.obvino.draw2d.gdiplus.GdiPlusPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */
public class GdiPlusPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * This field denoted the path to gdiplus.dll library
	 */
	public static final String P_PATH = "pathToGDI+DLL";

	/**
	 * This field denotes if GDI+ should be used
	 */
	public static final String P_USE_GDI_PLUS = "useGDI+";
	
	/**
	 * This field represents the path/file Editor 
	 */
	private FileFieldEditor pathEditor;
	
	/**
	 * This field represents the boolean Editor
	 */
	private BooleanFieldEditor booleanFieldEditor;

	/**
	 * Does nothing
	 */
	public void init(IWorkbench workbench) {}

	/**
	 * Creates the preference page
	 */
	public GdiPlusPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// The store must be set before initializeDefaults(), which writes defaults into
		// getPreferenceStore().
		setPreferenceStore(GdiPlusPlugin.getDefault().getPreferenceStore());
		setDescription("Here you can control the GDI+ feature");
		initializeDefaults();
	}

	/**
	 * Sets the default values of the preferences.
	 */
	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(P_PATH, "C:/WinNT/System32/gdiplus.dll");
		// GDI+ stays off until the user enables it.
		store.setDefault(P_USE_GDI_PLUS, false);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		pathEditor = new FileFieldEditor(P_PATH,
				"&Location of the gdiplus.dll:", getFieldEditorParent());
		// The extension filter holds the whole file name, so the file dialog lists only files
		// named gdiplus.dll.
		pathEditor.setFileExtensions(new String []{"gdiplus.dll"});
		addField(pathEditor);
		booleanFieldEditor = new BooleanFieldEditor(P_USE_GDI_PLUS,
				"&Use GDI+", getFieldEditorParent());
		addField(booleanFieldEditor);
	}

	
	@Override
	protected void initialize() {
		// The editors must be loaded from the store before pathEditor.isValid() reflects the
		// stored path.
		super.initialize();
		/*
		 * check the current state of GDI+ as regards to pathEditor and disable
		 * boolean editor if necessary
		 */
		if (!pathEditor.isValid())
			booleanFieldEditor.setEnabled(false, getFieldEditorParent());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only validity changes of the path editor toggle the checkbox. Other editors' events are
		// ignored here and fall through to the error check below.
		if (event.getSource().equals(pathEditor)
				&& event.getProperty().equals(FieldEditor.IS_VALID)) {
			if (pathEditor.isValid())
				booleanFieldEditor.setEnabled(true, getFieldEditorParent());
			else {
				// Writing false straight to the store and then calling load() makes the checkbox
				// show the stored value. An invalid path thus turns GDI+ off in the store at once,
				// even before OK or Apply.
				getPreferenceStore().setValue(P_USE_GDI_PLUS, false);
				booleanFieldEditor.load();
				booleanFieldEditor.setEnabled(false, getFieldEditorParent());
				pathEditor.showErrorMessage();
			}
		}
		if (!pathEditor.isValid())
			pathEditor.showErrorMessage();
	}
	
	/**
	 * Always true, so an invalid path never blocks OK or Apply. Invalidity only shows an error and
	 * keeps the checkbox disabled.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Overrides the page state check so that only the path error is shown. The page's valid flag
	 * is never cleared here.
	 */
	@Override
	protected void checkState() {
		if (!pathEditor.isValid()){
			pathEditor.showErrorMessage();
		}
	}
}
