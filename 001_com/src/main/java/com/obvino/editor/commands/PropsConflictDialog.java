/*
 * A JFace dialog that shows conflicting property values side by side: a source table and a target
 * table each list a property name and its value, and between them a one-column action table has
 * one row per name, edited through a combo box of None, -> and <-. setDialogData must be called
 * before the dialog area is built, because createDialogArea fills the tables from those lists.
 * When a button is pressed, buttonPressed reads the action stored on each row into a map keyed by
 * property name, which getDialogData then returns.
 */
package com.obvino.editor.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The PropsConflictDialog
 */
public class PropsConflictDialog
    extends Dialog
{
    /**
     * These values equal the entries of actions, so the action stored on a row and returned in the
     * result map can be compared against these constants.
     */
    public static final String ACTION_NONE = "None";
    public static final String ACTION_USE_SOURCE = "->";
    public static final String ACTION_USE_TARGET = "<-";

    private Table source;
    private Table target;
    private Table action;

    private List names;
    private List sourceValues;
    private List targetValues;


    /**
     * Ignores the viewer input and returns actionStrings, so each name gets one action row, which
     * starts as ACTION_NONE.
     */
    class ContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object input) {
          return actionStrings;
        }
        public void dispose() {
        }
        public void inputChanged(Viewer v, Object old, Object n) {
        }
      }

    /**
     * Stays empty until setDialogData sizes it to the number of names.
     */
    private String actionStrings[] = new String[0];

    private Map result;

    class CellModifier implements ICellModifier
    {
        public boolean canModify(Object element, String property)
        {
            return true;
        }

        /**
         * Gives the combo box the index of the row's current action. For example, a row holding
         * "<-" yields 2, and anything not found yields 0, which is None.
         */
        public Object getValue(Object element, String property)
        {
           for (int i=0; i< actions.length; i++)
           {
               if (element.equals(actions[i]))
               {
                   return new Integer(i);
               }
           }

            return new Integer(0);
        }

        public void modify(Object element, String property, Object value)
        {
            // value is the index chosen in the combo box, 0 to 2, or -1 for typed text.
            int index = ((Integer)value).intValue();
            if (index < 0)
            {
                return;
            }
            // The action is stored as the row's data because buttonPressed reads the data rather
            // than the text.
            String action = actions[index];
            ((TableItem)element).setData(action);
            ((TableItem)element).setText(action);
        }
    }



    /**
     * The order sets the combo indices: 0 is None, 1 is -> and 2 is <-.
     */
    private static final String actions [] = {"None", "->", "<-"};

    /**
     * Constructor for PropsConflictDialog
     * @param parentShell
     */
    protected PropsConflictDialog(Shell parentShell)
    {
        super(parentShell);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout());

        // The group has three columns, so the three header labels form the first row and the three
        // tables fill the second row in the same order: source, action, target.
        Group table = new Group(composite, SWT.NONE);
        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 3;
        table.setLayout(layout2);
        GridData tableLayout = new GridData(GridData.FILL_BOTH);
        tableLayout.horizontalSpan = 9;
        table.setLayoutData(tableLayout);

        Label label1 = new Label(table, SWT.NONE);
        label1.setText("Source");

        Label label3 = new Label(table, SWT.NONE);
        label3.setText("Action");

        Label label2 = new Label(table, SWT.NONE);
        label2.setText("Target");


        // The first column holds the property name and the second its source value, as filled by
        // fillData.
        source = new Table(table, SWT.BORDER);
        GridData sourceLayout = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END);
        source.setLayoutData(sourceLayout);
        source.setLinesVisible(true);
        TableColumn firstColumn = new TableColumn(source, SWT.NONE);
        firstColumn.setWidth(80);
        firstColumn.setText("New column");

            TableColumn secondColumn = new TableColumn(source, SWT.NONE);
            secondColumn.setWidth(80);
            secondColumn.setText("New column");

        TableViewer tableViewer = new TableViewer(table, SWT.BORDER);

        tableViewer.setContentProvider(new ContentProvider());
        
        tableViewer.setColumnProperties(new String[] {"action"});

        Table actionTable = tableViewer.getTable();
        action = actionTable;
        actionTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        TableColumn firstColumn2 = new TableColumn(actionTable, SWT.NONE);
        firstColumn2.setWidth(80);
        firstColumn2.setText("New column");

        // Setting any input makes the viewer ask ContentProvider for its elements, which creates
        // the action rows.
        tableViewer.setInput(new Object());

        CellEditor editors[] = new CellEditor[1];
        editors[0] = new ComboBoxCellEditor(actionTable, actions);

        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new CellModifier());


        target = new Table(table, SWT.BORDER);
        GridData targetLayout = new GridData(GridData.FILL_VERTICAL);
        target.setLayoutData(targetLayout);
        target.setLinesVisible(true);
        TableColumn firstColumnTable3 = new TableColumn(target, SWT.NONE);
        firstColumnTable3.setWidth(80);
        firstColumnTable3.setText("New column");

        TableColumn secondColumnTable3 = new TableColumn(target, SWT.NONE);
        secondColumnTable3.setWidth(80);
        secondColumnTable3.setText("New column");

        // This must run after the source and target tables exist, since it adds rows to both.
        fillData();

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText("Properties conflict");
    }

    /**
     * All three lists are read by index, so s and t need at least as many entries as n.
     */
    public void setDialogData(List n, List s, List t)
    {
        names = n;
        sourceValues = s;
        targetValues = t;

        actionStrings = new String[names.size()];

        for (int i=0; i<names.size(); i++)
        {
            actionStrings[i] = ACTION_NONE;
        }
    }

    private void fillData()
    {
        // For each name, adds a row to the source table and a row to the target table, both
        // showing the name and the matching value from that side.
        for (int i=0; i < names.size(); i++)
        {
            TableItem item = new TableItem(source, SWT.NONE);
            item.setText(names.get(i).toString());
            item.setText(1, sourceValues.get(i).toString());

            TableItem addItem = new TableItem(target, SWT.NONE);
            addItem.setText(names.get(i).toString());
            addItem.setText(1, targetValues.get(i).toString());
        }
    }

    public Map getDialogData()
    {
        return result;
    }

    /**
        * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
        */
       protected void buttonPressed(int buttonId)
       {
           // The map is rebuilt on every button press and stays null until then. If two names are
           // equal, the later row's action replaces the earlier one.
           result = new HashMap();

           for (int i=0; i<names.size(); i++)
           {
               result.put(names.get(i), action.getItem(i).getData());
           }

           super.buttonPressed(buttonId);
       }
}
