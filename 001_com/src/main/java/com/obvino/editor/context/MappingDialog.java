/*
 * Dialog that lists every nomenclature name from Dao2Plugin in a check table, with names already
 * in the given set pre-checked. Each check or uncheck adds or removes that name in the set at
 * once, so the caller's set reflects the choices while the dialog is open. The dialog keeps no
 * copy, so a caller that cancels must restore the set itself.
 */
package com.obvino.editor.context;

import com.obvino.dao2.Dao2Plugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Mapping dialog shows all nomenclature names
 * with possibility to choose nomenclatures to use as property name
 *
 */
public class MappingDialog extends Dialog {
    
    /**
     * The caller's set, written directly by the check listener. It must be non-null because
     * createDialogArea calls contains on it.
     */
    private Set mapping;
    
    protected MappingDialog(Shell parentShell, Set mapping) {
        super(parentShell);
        this.mapping = mapping;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select nomenclature(s) to use");
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = WidgetHelper.createComposite(parent, 2);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 180;
        gd.widthHint = 350;
        composite.setLayoutData(gd);
        // A one-column layout puts the instruction label above the table.
        composite.setLayout(new GridLayout(1, true));
        Label label = new Label(composite, SWT.NONE);
        label.setText(
                        "Check nomenclature(s) you want to use\n"+
                        "Double-click on nomenclature name to setup extended properties");
        Table table = new Table(composite, SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        TableColumn nomenclatureCol = new TableColumn(table, SWT.NONE);
        nomenclatureCol.setWidth(300);
        // Rows follow the key order of the map returned by getNomenclatures.
        Map nomenclatures = Dao2Plugin.getNomenclatures();
        Iterator names = nomenclatures.keySet().iterator();
        while (names.hasNext()) {
            String nomenclatureName = (String) names.next();
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(0, nomenclatureName);
            item.setChecked(mapping.contains(nomenclatureName));
        }
        table.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Only check-box toggles change the set; a plain row selection, whose detail is
                // not CHECK, is ignored.
                if (event.detail == SWT.CHECK) {
                    // The item text is the nomenclature key set in the loop above, so it matches
                    // what contains was tested against.
                    String nomenclatureName = ((TableItem)event.item).getText();
                    if (((TableItem)event.item).getChecked())
                        mapping.add(nomenclatureName);
                    else
                        mapping.remove(nomenclatureName);
                }
            }
        });
        return composite;
    }
}
