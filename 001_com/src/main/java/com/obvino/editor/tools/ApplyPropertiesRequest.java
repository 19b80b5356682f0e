package com.obvino.editor.tools;

import java.util.Map;

import org.eclipse.gef.Request;

/**
 * Asks the item it reaches to take the given property values, keyed by property name.
 */
public class ApplyPropertiesRequest extends Request {

	private Map properties;

	public ApplyPropertiesRequest(Map properties) {
		// RequestTool also uses this type string as the command name.
		super("apply properties");
		this.properties = properties;
	}

	public Map getProperties() {
		return properties;
	}
}
