package com.obvino.editor.preferences;

import org.eclipse.ui.PlatformUI;

/**
 * Defaults of the preferences that the editor reads from the workbench preference store.
 */
public class EMPPreferences {

	/**
	 * The namespace that NamespaceHelper puts before unqualified object type and property names: the
	 * user's own "default." (MetabolicConstants), apart from the predefined "com.obvino." names.
	 */
	public static void initDefaultNamespace() {
		// This is only a default, so a value set in the store still wins.
		PlatformUI.getPreferenceStore().setDefault("default_namespace", "default"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
