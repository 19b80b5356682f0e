/*
 * Extends the save-as dialog with a read-only file-type combo and four checkboxes for grid, image,
 * label connections and exported properties. Picking a type rewrites the extension in the
 * file-name field, and each time the dialog reports completion the combo is set again from
 * whatever extension the name ends with. okPressed copies the widget state into fields, so callers
 * read the getters after the dialog closes, not the widgets.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FullSaveAsDialog extends SaveAsDialog {

  /**
   * Values 0 to 5 are indexes into fileExtention and the combo; NONE equals the -1 the combo
   * reports when nothing is selected.
   */
  public static final int NONE = -1;
  public static final int WMF = 0;
  public static final int PNG = 1;
  public static final int GIF = 2;
  public static final int JPG = 3;
  public static final int BMP = 4;
  public static final int HTML = 5;

  /**
   * Order must match the type constants, because the combo items are added in this order and an
   * index selects both.
   */
  static String[] fileExtention = { ".wmf", ".png", ".gif", ".jpg", ".bmp", ".html" };

  protected String m_first = "";
  protected Button m_grid;
  protected Button m_image;
  protected Button m_link;
  protected Combo m_combo;
  protected int m_type;
  protected boolean m_isgrid = false;
  /**
   * Starts true to match the image checkbox, which is created already checked; the getters return
   * these defaults if OK was never pressed.
   */
  protected boolean m_isimage = true;
  protected boolean m_islink = false;
  protected Button exportProperties;
  private boolean exportProps;

  /**
   * Creates an instance of this dialog.
   * 
   * @param parentShell parent shell
   */
  public FullSaveAsDialog(Shell parentShell) {
    super(parentShell);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
    // Get the default dialog area
    Composite parentComposite = (Composite) super.createDialogArea(parent);

    Composite frame = new Composite(parentComposite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = convertHorizontalDLUsToPixels(7);
    layout.verticalSpacing = convertVerticalDLUsToPixels(4);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
    frame.setLayout(layout);

    frame.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    frame.setFont(parentComposite.getFont());

    new Label(frame, SWT.NONE).setText("File type: ");
    
    GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
    GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
    
    m_combo = new Combo(frame, SWT.READ_ONLY);
    m_combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The items read "*.wmf", "*.png" and so on, so index i in the combo is index i in
    // fileExtention.
    for (int i = 0; i < fileExtention.length; i++) {
      m_combo.add("*" + fileExtention[i]);
    }
    
    m_grid = new Button(frame, SWT.CHECK);
    m_grid.setText("Show grid");
    gd1.horizontalSpan = 2;
    m_grid.setLayoutData(gd1);
    
    m_image = new Button(frame, SWT.CHECK);
    m_image.setText("Show image");
    gd2.horizontalSpan = 2;
    m_image.setLayoutData(gd2);
    m_image.setSelection(true);
    
    m_link = new Button(frame, SWT.CHECK);
    m_link.setText("Show Label Connections");
    gd3.horizontalSpan = 2;
    m_link.setLayoutData(gd3);
    
    exportProperties = new Button(frame, SWT.CHECK);
    exportProperties.setText("Export properties");
    gd4.horizontalSpan = 2;
    exportProperties.setLayoutData(gd4);
    // The export checkbox stays disabled until updateType sees the HTML type.
    exportProperties.setEnabled(false);
    
    m_combo.addSelectionListener( new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        updateType();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        updateType();
      }
    });

    String name = "";
    // The starting name comes from the original file if there is one, otherwise from the original
    // name, and is empty otherwise.
    if (this.originalFile != null) {
      name = originalFile.getName();
    } else if (this.originalName != null) {
      name = originalName;
    }

    // The first dot is used, so "map.v2.xml" gives m_first ".v2.xml".
    int index = name.indexOf(".");
    if (index > -1) {
      m_first = name.substring(index);
    }
    // Return the dialog area
    return parentComposite;
  }

  protected void updateType() {
    // Get the current index
    int selection = m_combo.getSelectionIndex();
    // With nothing selected the name field is left as it is.
    if(selection != FullSaveAsDialog.NONE) {
      
      String name = fileName.getText();   //-- input text on save as dialog
      // The name is cut at its first dot: "pathway.v2.png" with GIF chosen becomes "pathway" and
      // then "pathway.gif".
      int index = name.indexOf(".");
      if (index > -1) {
        name = name.substring(0, index);
      }
      
      // Get the extension, based on the selection
      String ext = fileExtention[selection];
      
      if(".html".equals(ext)) {
        exportProperties.setEnabled(true);
      } else {
        exportProperties.setEnabled(false);
      }

      // Set the file name to the current filename with the new extension
      fileName.setText(name + ext);
    }
  }

  /**
   * Sets whether the dialog should be considered complete and updates the OK
   * button enablement accordingly.
   * 
   * @param value <code>true</code> to indicate completion, and
   *          <code>false</code> to indicate not complete
   */
  protected void setDialogComplete(boolean value) {
    super.setDialogComplete(value);

    // The lowercase copy is used only for matching, so "Map.PNG" matches ".png" at index 1.
    String name = fileName.getText().toLowerCase();

    // If no extension matches, j stays 0 and WMF is selected, so the name then gets ".wmf" added.
    int j = 0;
    for (int i = 0; i < fileExtention.length; i++ ) {
      if (name.endsWith(fileExtention[i])) {
        j = i;
        break;
      }
    }

    m_combo.select(j);

    // updateType rewrites the name with the selected extension in lower case, for example turning
    // "Map.PNG" into "Map.png".
    updateType();
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.dialogs.SaveAsDialog#okPressed()
   */
  protected void okPressed() {
    // The widget values are copied here, before super.okPressed, because the widgets are disposed
    // once the dialog closes.
    m_type = m_combo.getSelectionIndex();
    m_isgrid = m_grid.getSelection();
    m_isimage = m_image.getSelection();
    m_islink = m_link.getSelection();
    exportProps = exportProperties.getSelection();
    super.okPressed();
  }

  /**
   * Returns the file type selected when OK was pressed.
   * 
   * @return int one of the type constants of this dialog, such as {@link #PNG}
   */
  public int getType() {
    // Holds 0 (WMF) if OK was never pressed.
    return m_type;
  }

  public boolean isGrid() {
    return m_isgrid;
  }

  public boolean isImage() {
    return m_isimage;
  }

  public boolean isLink() {
    return m_islink;
  }
  
  public boolean exportProperties() {
    return exportProps;
  }
}
