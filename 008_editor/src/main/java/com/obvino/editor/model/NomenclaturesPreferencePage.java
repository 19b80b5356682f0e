/*
 * Adds a workbench preference page that shows one fixed label and nothing else; it holds no fields
 * and stores no preferences. The three constructors only pass the title and image on to
 * PreferencePage.
 */
package com.obvino.editor.model;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NomenclaturesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{

    public NomenclaturesPreferencePage()
    {
        super();
    }

    public NomenclaturesPreferencePage(String title)
    {
        super(title);
    }

    public NomenclaturesPreferencePage(String title, ImageDescriptor image)
    {
        super(title, image);
    }

    protected Control createContents(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText("You can setup installed nomenclatures here."); //$NON-NLS-1$        
        return label;
    }

    /**
     * Does nothing, since the page reads no workbench state.
     */
    public void init(IWorkbench workbench)
    {

    }

}
