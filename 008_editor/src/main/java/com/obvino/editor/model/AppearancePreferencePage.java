/*
 * Eclipse workbench preference page for debug mode, port colours, selection feedback and the
 * preferred click action. init binds it to the model plugin's preference store, so each field
 * editor loads from and saves to that store under its key.
 */
package com.obvino.editor.model;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AppearancePreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage {

    /**
     * These strings are the keys under which the field editors store their values in the
     * preference store.
     */
    public static final String DEBUG_MODE = "debug mode";
    public static final String S_COLOR = "S-Ports Color";
    public static final String P_COLOR = "P-Ports Color";
    public static final String S_B_COLOR = "S-Ports Background Color";
    public static final String P_B_COLOR = "P-Ports Background Color";
    public static final String SELECTION_FEEDBACK = "Selection feedback";
    public static final String FEEDBACK_COLOR = "Feedback Color";
    public static final String PREFERRED_DOUBLECLICK_ACTION = "doubleclick action";
    public static final String ALWAYS_SELECT = "alwaysselect";
    public static final String OPEN_LINK = "openlink";

    public AppearancePreferencePage() {
        // GRID lays out each field editor's label and control in aligned columns.
        super(GRID);
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(ModelPlugin.getDefault().getPreferenceStore());
    }

    protected void createFieldEditors() {
        addField(new BooleanFieldEditor(DEBUG_MODE,
                "Debug mode for ports", getFieldEditorParent()));
        addField(new ColorFieldEditor(S_COLOR,
                "S-Type ports color", getFieldEditorParent()));
        addField(new ColorFieldEditor(P_COLOR,
                "P-Type ports color", getFieldEditorParent()));
        addField(new ColorFieldEditor(S_B_COLOR,
                "S-Type ports background color", getFieldEditorParent()));
        addField(new ColorFieldEditor(P_B_COLOR,
                "P-Type ports background color", getFieldEditorParent()));
        addField(new BooleanFieldEditor(SELECTION_FEEDBACK,
                "Selection feedback", getFieldEditorParent()));
        addField(new ColorFieldEditor(FEEDBACK_COLOR,
                "Feedback color", getFieldEditorParent()));
        // One column of two radio buttons whose stored value is ALWAYS_SELECT or OPEN_LINK; the
        // final true wraps them in a group box.
        addField(new RadioGroupFieldEditor(PREFERRED_DOUBLECLICK_ACTION,
                "Preferred action for single click", 1,
                new String[][]{{"Always select", ALWAYS_SELECT},
                    {"Open hyperlink", OPEN_LINK}}, getFieldEditorParent(), true));
    }

    protected void performDefaults() {
        // Adds nothing to the superclass, which resets each field editor to the store's default
        // value.
        super.performDefaults();
    }
}
