/*
 * Shows a standalone SWT window, started from main, with a context combo, a list of three fixed
 * object kinds and a properties list. Each list is paired with a column of Add, Edit and Delete
 * buttons. The object list, the property list and the object Add button carry a string tag set
 * with setData, and the single widgetSelected handler branches on that tag. Picking an object
 * refills the properties from getProps and resets button enablement in selectObject. Picking a
 * property enables its Edit and Delete, and object Add opens a separate Object form shell.
 */
package com.obvino.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ContextEditor implements SelectionListener
{
    /**
     * Holds the object kinds; its first selected item keys the property lookup in getProps.
     */
    private List objectsList;
    /**
     * Refilled from scratch each time the object selection changes.
     */
    private List propsList;

    /**
     * Object Edit and Delete are enabled only while an object is selected; selectObject sets them.
     */
    private Button addObj;
    private Button editObj;
    private Button deleteObj;

    /**
     * Property Add follows the object selection, while property Edit and Delete follow the
     * property selection in widgetSelected.
     */
    private Button addProp;
    private Button editProp;
    private Button deleteProp;

    /**
     * Builds the window on the calling thread and returns only after that window is disposed.
     */
    public static void main(String[] args)
    {
        // For test
        new ContextEditor().createPartControl();

    }

    /**
     * Builds the widget tree, sets the initial button states, then runs the event loop until the
     * shell is disposed.
     */
    private void createPartControl()
    {
        Display d = Display.getDefault();
        Shell shell = new Shell(d);
        shell.setText("Context Editor"); //$NON-NLS-1$
        shell.setBounds(270, 50, 300, 570);
        shell.setLayout(new GridLayout(1, true));
        
        Composite context = new Composite(shell, SWT.NONE);
        // Two columns so the Context label and the combo sit on one row.
        context.setLayout(new GridLayout(2, false));
        Label contextLabel = new Label(context, SWT.NONE);
        contextLabel.setText("Context:"); //$NON-NLS-1$
        Combo contextCombo = new Combo(context, SWT.READ_ONLY);
        contextCombo.add("Test Context #1"); //$NON-NLS-1$
        // The combo holds a single entry, so index 0 selects it.
        contextCombo.select(0);
        GridData gdCombo = new GridData();
        gdCombo.widthHint = 150;
        contextCombo.setLayoutData(gdCombo);
        
        Group main = new Group(shell, SWT.NONE);
        // Two columns: each list goes in the first and its button stack in the second, while the
        // labels span both.
        main.setLayout(new GridLayout(2, false));
        
        Label objectsLabel = new Label(main, SWT.NONE);
        objectsLabel.setText("Objects:"); //$NON-NLS-1$
        GridData gdObjectsLabel = new GridData();
        gdObjectsLabel.horizontalSpan = 2;
        objectsLabel.setLayoutData(gdObjectsLabel);

        objectsList = new List(main, SWT.BORDER);
        objectsList.add("Substance"); //$NON-NLS-1$
        objectsList.add("State"); //$NON-NLS-1$
        objectsList.add("Reaction"); //$NON-NLS-1$
        GridData gdObjectList = new GridData();
        gdObjectList.heightHint = 200;
        gdObjectList.widthHint = 150;
        objectsList.setLayoutData(gdObjectList);
        // widgetSelected matches on this tag, not on the widget reference; it is set before the
        // listener is added, so every event from this list finds it.
        objectsList.setData("objectsList"); //$NON-NLS-1$
        objectsList.addSelectionListener(this);

        Composite objButtons = new Composite(main, SWT.NONE);
        GridData gdObjButtons = new GridData();
        gdObjButtons.widthHint = 105;
        gdObjButtons.verticalAlignment = 16;
        objButtons.setLayoutData(gdObjButtons);
        objButtons.setLayout(new GridLayout(1, true));

        addObj = new Button(objButtons, SWT.PUSH);
        GridData gdObjButton = new GridData();
        gdObjButton.widthHint = 60;
        addObj.setLayoutData(gdObjButton);
        addObj.setText("Add"); //$NON-NLS-1$
        // Tag that makes widgetSelected open the Object form.
        addObj.setData("addObject"); //$NON-NLS-1$
        addObj.addSelectionListener(this);

        editObj = new Button(objButtons, SWT.PUSH);
        GridData gdObjButton1 = new GridData();
        gdObjButton1.widthHint = 60;
        editObj.setLayoutData(gdObjButton1);
        editObj.setText("Edit"); //$NON-NLS-1$

        deleteObj = new Button(objButtons, SWT.PUSH);
        GridData gdObjButton2 = new GridData();
        gdObjButton2.widthHint = 60;
        deleteObj.setLayoutData(gdObjButton2);
        deleteObj.setText("Delete"); //$NON-NLS-1$

        Label propsLabel = new Label(main, SWT.NONE);
        propsLabel.setText("Properties:"); //$NON-NLS-1$
        GridData gdPropsLabel = new GridData();
        gdPropsLabel.horizontalSpan = 2;
        propsLabel.setLayoutData(gdPropsLabel);

        propsList = new List(main, SWT.BORDER);
        GridData gdPropsList = new GridData();
        gdPropsList.heightHint = 200;
        gdPropsList.widthHint = 150;
        propsList.setLayoutData(gdPropsList);
        propsList.setData("propsList"); //$NON-NLS-1$
        propsList.addSelectionListener(this);

        Composite buttons = new Composite(main, SWT.NONE);
        GridData gdButtons = new GridData();
        gdButtons.widthHint = 105;
        gdButtons.verticalAlignment = 16;
        buttons.setLayoutData(gdButtons);
        buttons.setLayout(new GridLayout(1, true));

        addProp = new Button(buttons, SWT.PUSH);
        GridData gdButton = new GridData();
        gdButton.widthHint = 60;
        addProp.setLayoutData(gdButton);
        addProp.setText("Add"); //$NON-NLS-1$

        editProp = new Button(buttons, SWT.PUSH);
        GridData gdButton1 = new GridData();
        gdButton1.widthHint = 60;
        editProp.setLayoutData(gdButton1);
        editProp.setText("Edit"); //$NON-NLS-1$

        deleteProp = new Button(buttons, SWT.PUSH);
        GridData gdButton2 = new GridData();
        gdButton2.widthHint = 60;
        deleteProp.setLayoutData(gdButton2);
        deleteProp.setText("Delete"); //$NON-NLS-1$

        // No object is selected yet, so this call starts every object and property button except
        // object Add disabled.
        selectObject();

        shell.open();
        // readAndDispatch returns false when no event is waiting, and sleep then blocks until one
        // arrives; the outer loop ends once the shell is disposed.
        while (!shell.isDisposed())
        {
            while (!d.readAndDispatch())
                d.sleep();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e){}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {
        // Every control that registers this listener gets a string tag first, so getData is
        // non-null here.
        Control ctl = (Control)e.getSource();
        if (ctl.getData().equals("objectsList"))  //$NON-NLS-1$
        {
            selectObject();
        }
        else if (ctl.getData().equals("propsList")) //$NON-NLS-1$
        {
            // Property Edit and Delete are enabled exactly when a property is selected.
            if (propsList.getSelection().length > 0)
            {
                editProp.setEnabled(true);
                deleteProp.setEnabled(true);
            }
            else
            {
                editProp.setEnabled(false);
                deleteProp.setEnabled(false);
            }
        }
        else if (ctl.getData().equals("addObject")) //$NON-NLS-1$
        {
            showObjectForm();
        }
    }

    /**
     * Clears the properties first so entries from the previous object never linger, then loads
     * those of the first selected object. For example, selecting State fills Location, Size and
     * Color and enables property Add plus object Edit and Delete.
     */
    private void selectObject()
    {
        propsList.removeAll();
        if (objectsList.getSelection().length > 0)
        {
            propsList.setItems(getProps(objectsList.getSelection()[0]));
            addProp.setEnabled(true);
            editObj.setEnabled(true);
            deleteObj.setEnabled(true);
        }
        else
        {
            addProp.setEnabled(false);
            editObj.setEnabled(false);
            deleteObj.setEnabled(false);
        }
        // The refilled list has no selection, so property Edit and Delete are turned off in both
        // branches.
        editProp.setEnabled(false);
        deleteProp.setEnabled(false);
    }

    /**
     * Maps an object kind name to its fixed property names by exact, case-sensitive match; for
     * example, Reaction gives Router, Target decorator and Source decorator.
     */
    private String[] getProps(String key)
    {
        if (key.equals("Substance")) //$NON-NLS-1$
        {
            return new String[] {
                "Location", "Size", "Color", "Text" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            };
        }
        if (key.equals("State")) //$NON-NLS-1$
        {
            return new String[] {
                "Location", "Size", "Color" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            };
        }
        if (key.equals("Reaction")) //$NON-NLS-1$
        {
            return new String[] {
                "Router", "Target decorator", "Source decorator" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            };
        }
        // An unknown name gets an empty array, so the properties list stays empty.
        return new String[] {};
    }

    /**
     * Builds a separate Object form with a name field, a read-only type combo that starts with no
     * selection, and Ok and Cancel buttons.
     */
    private void showObjectForm()
    {
        Display d = Display.getDefault();
        Shell shell = new Shell(d);
        shell.setText("Object"); //$NON-NLS-1$
        shell.setBounds(320, 150, 230, 160);
        shell.setLayout(new GridLayout(1, true));

        Group main = new Group(shell, SWT.NONE);
        GridData gdMain = new GridData();
        gdMain.verticalAlignment = 16;
        gdMain.horizontalAlignment = 256;
        main.setLayoutData(gdMain);
        main.setLayout(new GridLayout(2, true));
        
        Label descLabel = new Label(main, SWT.NONE);
        descLabel.setText("Object name"); //$NON-NLS-1$
        
        Text descText = new Text(main, SWT.BORDER);
        
        Label typeLabel = new Label(main, SWT.NONE);
        typeLabel.setText("Object type"); //$NON-NLS-1$
        
        Combo typeCombo = new Combo(main, SWT.READ_ONLY);
        typeCombo.add("Box"); //$NON-NLS-1$
        typeCombo.add("Port"); //$NON-NLS-1$
        typeCombo.add("Connection"); //$NON-NLS-1$
        
        Composite buttons = new Composite(shell, SWT.NONE);
        GridData gdButtons = new GridData();
        gdButtons.horizontalAlignment = 128;
        buttons.setLayoutData(gdButtons);
        buttons.setLayout(new GridLayout(2, true));

        Button okButton = new Button(buttons, SWT.PUSH);
        GridData gdButton = new GridData();
        gdButton.widthHint = 60;
        okButton.setLayoutData(gdButton);
        okButton.setText("Ok"); //$NON-NLS-1$

        Button cancelButton = new Button(buttons, SWT.PUSH);
        GridData gdButton1 = new GridData();
        gdButton1.widthHint = 60;
        cancelButton.setLayoutData(gdButton1);
        cancelButton.setText("Cancel"); //$NON-NLS-1$

        shell.open();
        // This nested loop keeps widgetSelected from returning until the form is closed, while
        // still dispatching events for the main window.
        while (!shell.isDisposed())
        {
            while (!d.readAndDispatch())
                d.sleep();
        }
    }
}
