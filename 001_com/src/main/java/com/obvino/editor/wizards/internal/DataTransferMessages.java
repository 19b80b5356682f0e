/*
 * Resolves message keys through the plugin properties helper.
 */
package com.obvino.editor.wizards.internal;

import com.obvino.editor.utils.PluginPropertiesHelper;

public class DataTransferMessages {
	
	public static String getString(String key){
		return PluginPropertiesHelper.getString("%"+key);
	}
	
	/**
	 * Does no placeholder substitution: format("x", {1, 2}) yields "format: x12".
	 */
	public static String format(String string, Object[] objects) {
		String result = "format: " +string;
		for (int i =0; i< objects.length; i++) {
			result+=objects[i];
		}
		return result;
	}

}
