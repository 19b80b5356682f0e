/*
 * Adds or strips a dot-terminated default namespace, read from the workbench preference store
 * under "default_namespace". Each add or remove call rereads that preference through
 * getDefNamespace.
 */
package com.obvino.common;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

public class NamespaceHelper {

	public static String getDefNamespace() {
		String defNamespace = null;
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			defNamespace = store.getString("default_namespace");
			if (!defNamespace.endsWith("."))
				defNamespace += ".";
		return defNamespace;
	}

	public static String addNamespace(String in) {
		String out = in;
		// Any dot already counts as qualified. With default "ns", "Compound" becomes
		// "ns.Compound", while "a.b" stays unchanged.
		if (in.indexOf(".") < 0) {
			out = getDefNamespace() + out;
		}
		return out;
	}

	public static String removeNamespace(String in) {
		String out = in;
		// The com.obvino. prefix takes precedence; the default namespace is stripped only when
		// that prefix is absent.
		if (out.indexOf("com.obvino.") >= 0) {
			out = out.replaceAll("com.obvino.", "");
		} else if (out.indexOf(getDefNamespace()) >= 0) {
			out = out.replace(getDefNamespace(), "");
		}
		return out;
	}

	public String removeNamespaceNS(String in) {
		String out = in;
		if (out.indexOf("com.obvino.") >= 0) {
			out = out.replaceAll("com.obvino.", "");
		} else if (out.indexOf(getDefNamespace()) >= 0) {
			out = out.replace(getDefNamespace(), "");
		}
		return out;
	}
	
	

}
