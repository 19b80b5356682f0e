package com.obvino.editor.actions;

/**
 * An action whose editing can be switched off by a key of the plug-in properties.
 */
public interface EditableInProperties
{
	/**
	 * False when the value of the key is "no".
	 */
	public boolean isEnabledInProperties(String propertyKey);

	/**
	 * Tells the user that editing is switched off, with this title and message.
	 */
	public void showEditingDisabledDialog(String title, String error);
}
