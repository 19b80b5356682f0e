package com.obvino.editor.actions;

import com.obvino.common.contexts.MetabolicConstants;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.model.AbstractMapItem;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Marks the selected nodes as fixed, so that the graph layout leaves them where they are. Only
 * items whose object type has the fixed property (those of metabolic contexts) are marked.
 */
public class FixNodesAction extends AbstractItemCommandAction {

	private Boolean fixed;

	public FixNodesAction(IWorkbenchPart part) {
		// The public constructor marks items as fixed. A subclass passes FALSE through the
		// protected constructor to unmark them.
		this(part, Boolean.TRUE);
		setId("com.obvino.editor.actions.fixnodesaction");
		setText("Fix Nodes");
		setToolTipText("Keep the selected nodes in place in graph layouts");
	}

	protected FixNodesAction(IWorkbenchPart part, Boolean fixed) {
		super(part);
		this.fixed = fixed;
	}

	protected Command getCommand(Object item) {
		// Every selected item is taken to be an AbstractMapItem.
		Object proxy = ((AbstractMapItem) item).getProxy();
		if (!(proxy instanceof MapItem) || !hasFixedProperty((MapItem) proxy)) {
			return null;
		}
		SetPropertyCommand cmd = new SetPropertyCommand();
		cmd.setTarget((AbstractMapItem) item);
		cmd.setName(MetabolicConstants.FIXED);
		cmd.setValue(fixed);
		return cmd;
	}

	private static boolean hasFixedProperty(MapItem item) {
		// Items with no context, an unknown object type, or a type without the fixed property are
		// skipped.
		return item.getContext() != null && item.getContext().getType(item.getObjectType()) != null
				&& item.getContext().getType(item.getObjectType()).containsProperty(MetabolicConstants.FIXED);
	}

	/**
	 * Whether the item is marked as fixed.
	 */
	public static boolean isFixed(MapItem item) {
		// Only Boolean.TRUE counts. A null value or any other value counts as not fixed.
		return Boolean.TRUE.equals(item.getPropertyValue(MetabolicConstants.FIXED));
	}
}
