/*
 * Builds a dialog of two rows in a four-column grid, each holding a label, a checkbox and a color
 * button, one row for ambiguous reversible reactions and one for compounds without an ID. Checking
 * a box puts its key into the options map with the current highlight color, and unchecking removes
 * it. After open returns, MetabolicSmartEditor reads getOptions and runs one highlighting pass for
 * each key present, casting each value to RGB.
 */
package com.obvino.editor.smartediting;

import com.obvino.editor.EditorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SmartEditorMetabolicDialog extends Dialog {

  private Button ambiguousReversible;
  private Button ambiguousColorChoose;
  private Button compoundUnknown;
  private Button compoundColorChoose;

  public static final String EditorSetting= "com.obvino.editor.smartediting.Metabolic"; 
  
  public static final String HIGLIGHT_COLOR_NAME = "highlightColor";
  public static final String HIGHLIGHT_UNKNOWN_COMPOUND = "highlightUnknownCompound";
  /**
   * A key's presence means that option is enabled; the map is never cleared here, so entries stay
   * across reopenings of the same dialog instance.
   */
  private Map<String, Object> options = new HashMap<String, Object>();
   
  /**
   * One color shared by both rows' pickers, red until the user picks another.
   */
  private RGB highlightColor = new RGB(255,0,0);
  
  /**
   * Shell constructor.
   * @param parentShell
   */
  protected SmartEditorMetabolicDialog(Shell parentShell) {

    super(parentShell);
  }

  protected Control createDialogArea(Composite parent) {
   
    Composite pane = new Composite(parent, SWT.NONE);
    // Four columns so that each create method's label, checkbox, label and button fill exactly one
    // row.
    GridLayout layout = new GridLayout(4, false);
    layout.verticalSpacing = 20;
    layout.horizontalSpacing = 10;
    layout.marginRight = 10;
    pane.setLayout(layout);
    createHighlightOption(pane);
    createHighlightUnknownCompounds(pane);
 
    return pane;
  }
  
  private void createHighlightUnknownCompounds(Composite pane) {
    Label label = new Label(pane, SWT.NONE);
    label.setText(" Highlight compounds with no ID: ");
    compoundUnknown = new Button(pane, SWT.CHECK );
    addSelectionListener(compoundUnknown, HIGHLIGHT_UNKNOWN_COMPOUND);
    
    Label label2 = new Label(pane, SWT.NONE);
    label2.setText(" Choose color: ");  
    compoundColorChoose = new Button(pane, SWT.PUSH);
    addColorChooser(compoundColorChoose, pane);   
  }
  
  private void addColorChooser(Button chooser, Composite pane) {
    chooser.setToolTipText("Choose highlight color");
    chooser.setBackground(new Color(null, highlightColor));
    chooser.setText("Pick color");
    chooser.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) { }
      public void widgetSelected(SelectionEvent e) {
        Shell thisShell = getShell();
        ColorDialog colorDialog = new ColorDialog(thisShell, SWT.NONE);
        colorDialog.setRGB(highlightColor);
        RGB chosen = colorDialog.open();
        // ColorDialog.open returns null when the user cancels, in which case the previous color is
        // kept.
        if (chosen != null) {
          highlightColor = chosen;
          chooser.setBackground( new Color(null, highlightColor) );
          chooser.setForeground(new Color(null, highlightColor));
        }
        System.out.println("you selected " + chosen);
        // Only the ambiguous-reaction entry is refreshed with the new color, and only while its
        // box is checked; the unknown-compound entry keeps the color stored when its box was
        // checked.
        if (ambiguousReversible.getSelection()) {
          options.put(HIGLIGHT_COLOR_NAME, highlightColor);
        }
      }  
    });
  }

  
  private void addSelectionListener(final Button button, final String actionName) {
    button.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) { }

      public void widgetSelected(SelectionEvent e) {
        // The checkbox state after the click decides whether the option key is added with the
        // current color or removed so the editor skips that pass.
        if (button.getSelection() ) {
          options.put(actionName, highlightColor);
          System.out.println("added");
        } else {
          options.remove(actionName);
          System.out.println("removed");
        }
      } 
    });
    
  }
  
  private void createHighlightOption(Composite pane) {
    Label label = new Label(pane, SWT.NONE);
    label.setText(" Highlight ambiguous reversible  reactions: ");
    ambiguousReversible = new Button(pane, SWT.CHECK );
    addSelectionListener(ambiguousReversible, HIGLIGHT_COLOR_NAME);
    
    Label label2 = new Label(pane, SWT.NONE);
    label2.setText(" Choose color: ");  
    ambiguousColorChoose = new Button(pane, SWT.PUSH);
    addColorChooser(ambiguousColorChoose, pane);
  }
  
  public Map<String,Object> getOptions() {
    return options;
  }

  
  protected void okPressed() {
    EditorPlugin.getDefault().getDialogSettings();
 
    super.okPressed();
    
  }
  
}
