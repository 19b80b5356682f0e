package com.obvino.editor.tools;

import java.util.List;

import org.eclipse.gef.requests.LocationRequest;

/**
 * Asks the diagram to paste copies of the given models at the request location.
 */
public class PasteRequest extends LocationRequest {

	private List models;

	public PasteRequest(List models) {
		// RequestTool also uses this type string as the command name.
		super("Paste template");
		this.models = models;
	}

	public List getModels() {
		return models;
	}
}
