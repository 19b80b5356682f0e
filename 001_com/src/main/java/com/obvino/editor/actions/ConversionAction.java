package com.obvino.editor.actions;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.EditorMessages;
import com.obvino.editor.MapEditor;
import com.obvino.editor.commands.ConversionCommand;
import com.obvino.editor.edit.MapEditPart;

import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Converts the selected map items to another object type.
 */
public class ConversionAction
		extends SelectionAction
{
	// type to be used during conversion
	private String targetType;
	//available target objects types
	private Set possibleTypes;
	
	/**
	 * Creates a new action with the given editor.
	 * @param part the editor
	 */
	public ConversionAction(
			IWorkbenchPart part)
	{
		super(part);
		setId("com.obvino.editor.action.convert");
		setText(EditorMessages.ConvertAction_Label);
		setToolTipText(EditorMessages.ConvertAction_Tooltip);
	}

	/**
	 * Builds one action per target type. The id suffix keeps ids distinct, and the copied
	 * selection makes it convert the same items.
	 */
	public ConversionAction(ConversionAction action, String targetType)
	{
		super(action.getWorkbenchPart());
		setId("com.obvino.editor.action.convert."+targetType);
		setText(targetType);
		setToolTipText(EditorMessages.ConvertAction_Tooltip);
		this.targetType = targetType;
		setSelection(action.getSelection());
	}
	
	/**
	 * Returns <code>true</code> if the command should be enabled.
	 */
	protected boolean calculateEnabled()
	{
		if (getSelectedObjects().isEmpty())
		{
			return false;
		}
		//can't convert levels
		if (getSelectedObjects().get(0) instanceof MapEditPart)
		{
			return false;
		}
		
		//check here whether Context has conversions for given objects.
		//if not - disable
		//if this is set of objects, they must ALL be of same type.
		//determine the type
		String objectTypeName = null;
		Context ctx = null;
		for (int i=0; i<getSelectedObjects().size(); i++)
		{
			Object part = getSelectedObjects().get(i);
			// Non-EditPart selections are skipped. The context comes from the first item only; the
			// other items' contexts are not compared.
			if (part instanceof EditPart)
			{
				MapItem model = (MapItem)((EditPart)part).getModel();
				if (objectTypeName == null)
				{
					objectTypeName = model.getObjectType();
					ctx = model.getContext();
				}
				else
				{
					// Mixed types disable conversion; for example, two selected items of types A
					// and B.
					if (!objectTypeName.equals(model.getObjectType()))
					{
						return false;
					}
				}
			}
		}		
		// context, just in case....
		if(ctx==null || objectTypeName==null){
			return false;
		}
		// Cached as a side effect; getPossibleTypes returns null until calculateEnabled has run.
		this.possibleTypes = ctx.getType(objectTypeName).getChildren();
		if(possibleTypes.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * @return the possibleTypes
	 */
	public Set getPossibleTypes() {
		return possibleTypes;
	}

	/**
	 * This will add a new {@link com.obvino.editor.commands.ConversionCommand} to the
	 * {@link org.eclipse.gef.commands.CommandStack}.
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void run()
	{
		// One compound command, so the whole conversion executes and undoes as one step.
		CompoundCommand rc = new CompoundCommand();
		for (		int i=0; i<getSelectedObjects().size(); i++)
		{
			// Every selected object is cast to EditPart here, unlike calculateEnabled, which skips
			// other objects.
			MapItem model = (MapItem)((EditPart)getSelectedObjects().get(i)).getModel();
			// targetType is null for actions built with the single-argument constructor.
			ConversionCommand cmd = new ConversionCommand(model, targetType);
			rc.add(cmd);
		}
		((MapEditor)getWorkbenchPart()).getCommandStack().execute(rc);
	}
}
