package com.obvino.editor.context;

import com.obvino.dao2.entities.ObjectType;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the context editor's trees: contexts by name and description, object types by name
 * without namespace and by their icon.
 */
public class ContextEditorLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof ContextElement) {
			ContextElement ce = (ContextElement) element;
			String desc = ce.getContext().getDescription();
			// A null or empty description shows only the name; "main" with description "sales"
			// shows "main (sales)".
			return desc == null || "".equals(desc) ? ce.getName() : ce.getName() + " (" + desc + ")";
		}
		if (element instanceof ObjectType)
			return ((ObjectType) element).getLabel();
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof ObjectType)
			return ObjectType.getImage(((ObjectType) element).getIcon());
		// Contexts have no image.
		return null;
	}
}
