package com.obvino.editor.parsers;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.styledtext.TextProperty;

/**
 * Property handler of metabolic contexts: a compound is named after its substance, a reaction
 * after the auxiliary info the parser kept for it.
 */
public class MetabolicPropertyHandler implements IPropertyHandler {

	public void addCompoundProperties(GraphicalItem compound, String name) {
		// Hover text and name are separate properties that start with the same substance name.
		compound.setPropertyValue("com.obvino.hover text", new TextProperty(name));
		compound.setPropertyValue("default.name", new TextProperty(name));
	}

	/**
	 * A reaction without auxiliary info keeps its defaults.
	 */
	public void addReactionProperties(GraphicalItem reaction, Object info) {
		if (info != null) {
			// Any object can be the info, and its toString becomes the name.
			reaction.setPropertyValue("default.name", new TextProperty(info.toString()));
		}
	}
}
