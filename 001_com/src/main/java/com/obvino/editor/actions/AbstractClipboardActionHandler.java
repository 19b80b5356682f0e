package com.obvino.editor.actions;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Map;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**Base class for clipboard command handlers (copy/cut, paste, etc.)
 * Requires subclasses to implement calculateEnabled() and run()
 **/
public abstract class AbstractClipboardActionHandler extends SelectionAction {

	/**
	 * Constructs new clipboard command handler associated with given part
	 * @param part - part associated with this clipboard command
	 */
	public AbstractClipboardActionHandler(IWorkbenchPart part) {
		super(part);
	}
	
	/**
	 * Constructs new clipboard command handler associated with given editor
	 * @param editor - editor associated with this clipboard command
	 */
	public AbstractClipboardActionHandler(IEditorPart editor) 
	{
		super(editor);
	}

	/**
	 * Returns connection target corresponding to given source from 
	 * specified mapping.
	 * @param source - source source
	 * @param mapping - mapping from sources to targets used to resolve targets for connection
	 * @return corresponding connection target
	 */
	public static IConnectionTarget getConnectionTarget(IConnectionTarget source
			, Map mapping)
	{
		// Direct hit when the source itself was copied. The keys are original items and the values
		// are their copies.
		IConnectionTarget newSource = (IConnectionTarget) mapping.get(source);
		//may be we are not in immediate children?
		if (newSource == null)
		{
			// Assumes every connection target is an AbstractMapItem; any other type throws
			// ClassCastException.
			AbstractMapItem sourceItem = (AbstractMapItem)source;
			AbstractMapItem parent = sourceItem.getParent();
			//connection from child to other isn't allowed; so we just check
			//whether parent is symbol?
			if (parent instanceof Symbol)
			{
				Symbol newParent = (Symbol) mapping.get(parent);
				if (newParent!=null)
				{
					//same position as in old parent
					int idx = ((Symbol)parent).getChildren().indexOf(sourceItem.getProxy());
					// Relies on the copied symbol listing its children in the same order. For
					// example, a source at index 2 in the old symbol maps to the child at index 2
					// in the copy.
					newSource = (IConnectionTarget) ((IMapItemProxy)newParent.getChildren().get(idx)).getMapItem();
				}
			}
			//still cannot find anything - may be we ARE in imm. children mapping?
			if (newSource == null)
			{
				// Falls back to the original, so a non-null source never yields null.
				newSource = source;
			}
		}
		return newSource;
	}
}
