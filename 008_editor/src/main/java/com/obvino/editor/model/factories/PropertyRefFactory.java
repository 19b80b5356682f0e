/*
 * Returns an extern-ref property for rich text labels and label containers and a plain ref
 * property for any other item, typed as Object.
 */
package com.obvino.editor.model.factories;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.PropertyRefProperty;
import com.obvino.editor.model.RichTextLabel;

/**
 * Creates the property reference suited to the kind of the given item.
 */
public class PropertyRefFactory
{
	public static Object createPropertyRef( GraphicalItem parent)
	{
		// Both label checks build the same type; an item matching neither, including null, falls
		// through to the plain ref property.
		if (parent instanceof RichTextLabel) 
		{
			return new PropertyExternRefProperty(parent);
		}
		else if (parent instanceof LabelContainer)
		{
			return new PropertyExternRefProperty(parent);
		}
		else
			return new PropertyRefProperty(parent);
	}
}
