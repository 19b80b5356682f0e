/*
 * Collects a name and description for a context in a modal JFace dialog and turns them into an
 * editor command when OK is pressed. The mode given at construction picks the path: new and paste
 * modes check that the namespaced name is unused, then create or clone the context through
 * ContextFactory and run an add command. Edit mode runs an edit command that changes only the
 * description. The dialog closes only after its command has been passed to the editor's
 * executeCommand.
 */
package com.obvino.editor.context;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.context.commands.ContextAddCommand;
import com.obvino.editor.context.commands.ContextEditCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ContextDialog extends Dialog {
	
	/**
	 * Modes are compared with ==; configureShell sets a title only for new and edit, so paste mode
	 * gets none.
	 */
	public static int NEW_MODE = 1;
	public static int EDIT_MODE = 2;
	public static int PASTE_MODE = 3;

	private Text textName;
	private Text textDesc;

	private Context context;
	private ContextElement selectedContext;
	private int mode;
	private ContextEditor contextEditor;
	
	private Command contextCommand;

	public ContextDialog(Shell parentShell, Context context,
			ContextElement selectedContext, ContextEditor contextEditor,
			int mode) {
		super(parentShell);
		this.context = context;
		this.mode = mode;
		this.selectedContext = selectedContext;
		this.contextEditor = contextEditor;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (mode == NEW_MODE) {
			newShell.setText("New context");

		} else if (mode == EDIT_MODE) {
			newShell.setText("Edit : " + context.getName());
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = WidgetHelper.createComposite(parent, 3);
		WidgetHelper.createLabel(composite, "Name");
		textName = WidgetHelper.createTextField(composite);
		// The name stays fixed in edit mode because the edit command carries only the description.
		if (mode == EDIT_MODE) {
			textName.setEnabled(false);
		}
		WidgetHelper.createLabel(composite, "Description");
		textDesc = WidgetHelper.createTextField(composite);
		// With no context, placeholder text is shown; edit and paste modes read from the context,
		// so they need a non-null one.
		if (context == null) {
			textName.setText("Name");
			textDesc.setText("Desc");
		} else {
			textName.setText(context.getName());
			textDesc.setText(context.getDescription());
		}
		return composite;
	}

	@Override
	protected void okPressed() {

		if (mode == NEW_MODE || mode == PASTE_MODE) {

			String name = textName.getText();
			// The namespace is added before the check, so the lookup uses the same name that will
			// be created.
			name = NamespaceHelper.addNamespace(name);
			Context check = null;
			try {
				// A DAOException here leaves check null, so a failed lookup does not block
				// creation; only the provider check can then refuse the name.
				check = ContextFactory.getContext(
						contextEditor.getDataSourceName(), name);
			} catch (DAOException e) {
			}
			// The context name is unique
			if (check !=null ||  contextEditor.getContextProvider().containsContext(name) )  {
				MessageDialog.openError(getShell(), "Error",
						"Context with name '" + name + "' is already exists");
				// Returning without super.okPressed keeps the dialog open so the user can change
				// the name.
				return;

			}

			try {
				if (mode == NEW_MODE) {
					context = ContextFactory.createContext(
							contextEditor.getDataSourceName(), name,
							textDesc.getText());
				} else if (mode == PASTE_MODE) {
					context = ContextFactory.cloneContext(context, name, textDesc.getText(), contextEditor.getDataSourceName());
				}
					ContextAddCommand cc = new ContextAddCommand(contextEditor,context, selectedContext);
					contextEditor.executeCommand(cc);
					// If creation throws, this is skipped and the dialog stays open after the
					// error message.
					super.okPressed();
			} catch (DAOException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), "Error",
						"Can't create Context :" + e.getMessage());
				return;
			}
		} else if (mode == EDIT_MODE) {
			ContextEditCommand ced = new ContextEditCommand(contextEditor,
					context, selectedContext);
			// The old description is read before the command runs, giving the command the value it
			// had before the edit.
			ced.setOldDescription(context.getDescription());
			ced.setNewDescription(textDesc.getText());

			contextEditor.executeCommand(ced);
			super.okPressed();
		}
	}

	public Command getContextCommand() {
		return contextCommand;
	}

}
