package com.obvino.editor.preferences;

import org.eclipse.ui.PlatformUI;

/**
 * Defaults of the preferences that the editor reads from the workbench preference store.
 */
public class EMPPreferences {

	/**
	 * The namespace that NamespaceHelper puts before unqualified object type and property names.
	 */
	public static void initDefaultNamespace() {
		PlatformUI.getPreferenceStore().setDefault("default_namespace", "com.obvino"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
