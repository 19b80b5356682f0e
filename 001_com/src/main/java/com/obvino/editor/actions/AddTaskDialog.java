/*
 * Collects a task's description, marker priority and completed flag. okPressed copies the widget
 * values into plain fields, so the getters keep working after the dialog closes and its widgets
 * are disposed.
 */
package com.obvino.editor.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

//
// A dialog acquiring the properties for a new task:
// description, priority and completion state.
//
public class AddTaskDialog extends Dialog
{
	private static final String HIGH = "High";
	private static final String NORMAL = "Normal";
	private static final String LOW = "Low";
	
	private Text description;
	private String descriptionText;
	private Combo priority;
	/**
	 * Stays 0 if no priority entry is selected when OK is pressed. With the default selection it
	 * becomes IMarker.PRIORITY_NORMAL.
	 */
	private int priorityValue;
	private Button completed;
	/**
	 * Null until okPressed runs, so getCompleted returns null if it is read before then.
	 */
	private Boolean completedValue;
	
	public AddTaskDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayoutData(new GridData(GridData.FILL_BOTH));
		pane.setLayout(new GridLayout(1, false));
		Group group = new Group(pane, SWT.SHADOW_ETCHED_IN);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns: each label sits beside its input widget, one pair per row.
		group.setLayout(new GridLayout(2, false));
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Description");
		description = new Text(group, SWT.BORDER);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 300;
		description.setLayoutData(gd);
		label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Priority");
		priority = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		priority.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		priority.add(HIGH);
		// Each entry's marker priority is stored as widget data under its own label text, so
		// okPressed can find it from the selected item's text.
		priority.setData(HIGH, new Integer(IMarker.PRIORITY_HIGH));
		priority.add(NORMAL);
		priority.setData(NORMAL, new Integer(IMarker.PRIORITY_NORMAL));
		priority.add(LOW);
		priority.setData(LOW, new Integer(IMarker.PRIORITY_LOW));
		// default value
		priority.select(1);
		label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Completed");
		completed = new Button(group, SWT.CHECK);
		completed.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return pane;
	}
	
	protected void okPressed()
	{
		// The values are captured before the description check, so an OK that is refused still
		// updates these fields.
		descriptionText = description.getText();
		// Returns -1 when nothing is selected; the read-only combo starts at index 1, Normal.
		int idx = priority.getSelectionIndex();
		completedValue = Boolean.valueOf(completed.getSelection());
		if (idx >= 0)
		{
			priorityValue = ((Integer)priority.getData(priority.getItem(idx))).intValue();
		}		
		// the dialog stays open while the description is empty
		if ((descriptionText == null) || "".equals(descriptionText))
		{
			return;
		}
		else
		{
			// Only here does the dialog close with OK_ID, and that is what makes AddTaskAction
			// create the markers.
			super.okPressed();
		}
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Add new task");
	}
	
	public Boolean getCompleted()
	{
		return completedValue;
	}
	
	public String getDescription()
	{
		return descriptionText;
	}
	
	public int getPriority()
	{
		return priorityValue;
	}
}
