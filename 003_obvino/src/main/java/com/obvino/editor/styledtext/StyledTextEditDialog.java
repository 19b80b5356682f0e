/*
 * Runs a modal editing dialog for styled text. open() sizes a shell from the viewer's content or
 * from a fixed size, builds a toolbar above a StyledTextEditor, gives the editor the viewer and
 * model, and then blocks in an event loop until the shell is disposed. The formatting and
 * alignment check items and the hyperlink button report to the editor. The font and symbol buttons
 * report to this dialog, which opens a FontDialog or a CharMapDialog. adjustSize grows a small
 * editor to fit its text and recentres it in the shell. open() dereferences the size and viewer
 * given to the three-argument constructor and the location given to setLocation.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.ColorFactory;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.views.properties.IPropertySource;

public class StyledTextEditDialog extends Dialog implements SelectionListener {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final String TD_BOLD = Resource.getString("StyledTextEditDialog.ToolbarItem.Bold");
    public static final String TD_ITALIC = Resource.getString("StyledTextEditDialog.ToolbarItem.Italic");
    public static final String TD_SUBSCRIPT = Resource.getString("StyledTextEditDialog.ToolbarItem.Subscript");
    public static final String TD_SUPERSCRIPT = Resource.getString("StyledTextEditDialog.ToolbarItem.Superscript");
    public static final String TD_FONT = Resource.getString("StyledTextEditDialog.ToolbarItem.FontLabel");
    public static final String TD_GREEK = Resource.getString("StyledTextEditDialog.ToolbarItem.Symbol");
    public static final String TD_DIALOG = Resource.getString("StyledTextEditDialog.ToolbarItem.Font");
    public static final String TD_HYPERLINK = Resource.getString("StyledTextEditDialog.ToolbarItem.Hyperlink");
    public static final String TD_ALIGNLEFT = Resource.getString("StyledTextEditDialog.ToolbarItem.AlignLeft");
    public static final String TD_ALIGNRIGHT = Resource.getString("StyledTextEditDialog.ToolbarItem.AlignRight");
    public static final String TD_ALIGNCENTER = Resource.getString("StyledTextEditDialog.ToolbarItem.AlignCenter");
    /**
     * Lower bound in pixels for the toolbar and shell widths, and the width hint passed to the
     * viewer's preferred-size query in adjustSize.
     */
    private static final int MIN_WIDTH = 400;

    private StyledTextViewer viewer;
    private Dimension size;
    private IPropertySource model;
    private ToolBar toolbar;
    private StyledTextEditor editor; // the actual text editor
    private Shell shell;
    /**
     * Screen point stored by setLocation. open() places the shell about 100 pixels above and left
     * of it, so it must be set before open() runs.
     */
    private Point location;
    /**
     * True only while adjustSize calls editor.controlResized, so any adjustSize call made during
     * that time skips the resize branch and only recentres.
     */
    private boolean adjusting = false;
    /**
     * Set when a fixed size is given. The editor then always shows scroll bars, and adjustSize
     * never grows it.
     */
    private boolean scrollBars = false;

    /**
     * Constructs a new style string edit dialog.
     * 
     * @param parent
     *            the parent shell
     */
    public StyledTextEditDialog(Shell parent) {
        super(parent);
    }

    /**
     * Constructs a new style string edit dialog for the given viewer and model.
     * 
     * @param parent
     *            the parent shell
     * @param viewer
     *            the source viewer
     * @param size
     *            the size of the viewer's contents
     * @param model
     *            the model to edit
     */
    public StyledTextEditDialog(Shell parent, StyledTextViewer viewer, Dimension size,
            IPropertySource model) {
        super(parent);
        this.viewer = viewer;
        this.size = size;
        this.model = model;
    }

    /**
     * Constructs a new style string edit dialog.
     * 
     * @param parent
     *            the parent shell
     * @param style
     *            the dialog style
     */
    public StyledTextEditDialog(Shell parent, int style) {
        super(parent, style);
    }

	public Object open() {
        Dimension d1;
        // A size equal to AUTO_SIZE means fitting the content: the viewer's preferred page size is
        // widened to at least MINIMUM_SIZE. Any other size is used as given.
        if (size.equals(TextProperty.AUTO_SIZE)) {
            d1 = viewer.getPreferredPageSize().union(TextProperty.MINIMUM_SIZE);
        } else {
            d1 = size;
        }
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        toolbar = new ToolBar(shell, SWT.WRAP|SWT.FLAT|SWT.HORIZONTAL);
        // The toolbar is a 30-pixel strip at the top, 6 pixels wider than the content but never
        // narrower than MIN_WIDTH. Content 300 wide gives 400; content 500 wide gives 506.
        toolbar.setBounds(0, 0, Math.max(d1.width + 6, MIN_WIDTH), 30);

        editor = new StyledTextEditor(shell);
        // The editor must exist before the tool items are added, because addToolItem registers it
        // as their selection listener.
        editor.setToolbar(toolbar);

        addToolItem(TD_BOLD, "StyledTextEditDialog.Icon.Bold");
        addToolItem(TD_ITALIC, "StyledTextEditDialog.Icon.Italic");
        addToolItem(TD_SUBSCRIPT, "StyledTextEditDialog.Icon.Subscript");
        addToolItem(TD_SUPERSCRIPT, "StyledTextEditDialog.Icon.Superscript");

        // Alignment group
        new ToolItem(toolbar, SWT.SEPARATOR);
        addToolItem(TD_ALIGNLEFT, "StyledTextEditDialog.Icon.LeftAlign");
        addToolItem(TD_ALIGNCENTER, "StyledTextEditDialog.Icon.CenterAlign");
        addToolItem(TD_ALIGNRIGHT, "StyledTextEditDialog.Icon.RightAlign");


        new ToolItem(toolbar, SWT.SEPARATOR);
        // separator item hosting the font name label
        ToolItem ti = new ToolItem(toolbar, SWT.SEPARATOR);
        // The separator item hosts a bordered sash with an initially empty white label, fixed at
        // 100 pixels wide and tagged with TD_FONT as its data.
        SashForm tmp = new SashForm(toolbar, SWT.BORDER | SWT.MAX);
        Label l = new Label(tmp,SWT.NONE);
        l.setText(EMPTY_STRING);
        l.setBackground(ColorConstants.white);

        ti.setControl(tmp);
        ti.setWidth(100);
        ti.setData(TD_FONT);
        l.setToolTipText(TD_FONT);
 
        ToolItem fd = new ToolItem(toolbar, SWT.PUSH);
        fd.addSelectionListener(this);
        fd.setData(TD_DIALOG);
        fd.setToolTipText(TD_DIALOG);
        fd.setImage(Resource.getImage("StyledTextEditDialog.Icon.Font"));
        
        ToolItem greek = new ToolItem(toolbar, SWT.PUSH);
        greek.addSelectionListener(this);
        greek.setData(TD_GREEK);
        greek.setToolTipText(TD_GREEK);
        greek.setImage(Resource.getImage("StyledTextEditDialog.Icon.Symbol"));

        ToolItem hyperlink = new ToolItem(toolbar, SWT.PUSH);
        // Unlike the font and symbol buttons, the hyperlink button sends its selections to the
        // editor rather than to this dialog.
        hyperlink.addSelectionListener(editor);
        hyperlink.setData(TD_HYPERLINK);
        hyperlink.setToolTipText(Resource.getString("StyledTextEditDialog.Link.Tooltip"));
        hyperlink.setImage(Resource.getImage("StyledTextEditDialog.Icon.Link"));
        
        RGB bg = null;
        // The background comes from the model's background colour property when a model exists and
        // the property holds an RGB. Otherwise white is used.
        if (model != null){
            bg = ((RGB) model.getPropertyValue("com.obvino.backgroundColor"));
        }
        if (bg != null) {
            viewer.setBackgroundColor(ColorFactory.getColor(bg));
        }
        else {
            viewer.setBackgroundColor(ColorConstants.white);
        }
        viewer.clearSelection();

        editor.setViewer(viewer);
        // Auto-sized editors hide scroll bars and can be grown by adjustSize. Fixed sizes always
        // show scroll bars and set scrollBars, which turns that growth off.
        if (size.equals(TextProperty.AUTO_SIZE)) {
            editor.setScrollBarVisibility(FigureCanvas.NEVER);    //hide scroll bars
        } else {
            editor.setScrollBarVisibility(FigureCanvas.ALWAYS);
            scrollBars = true;
        }
        // computeTrim places the content area at y = 30, directly below the toolbar, and adds the
        // editor's trim to the content size.
        editor.setBounds(editor.computeTrim(0, 30, d1.width, d1.height));
        editor.setModel(model);

        // The shell adds 46 pixels of width and 106 of height around the editor, with the width at
        // least MIN_WIDTH. adjustSize repeats this formula after growing the editor.
        shell.setSize(Math.max(editor.getSize().x + 46, MIN_WIDTH), editor.getSize().y + 106);
        
        // get the display's bounds
        Rectangle displaySize = Display.getCurrent().getBounds();
        
        shell.open();
        editor.setFocus();
        
        editor.setDialog(this);
        // Sizing runs after the shell opens and before it is placed, because the placement below
        // uses the final shell size.
        adjustSize();
        // Each coordinate is 100 pixels before the stored location, clamped so the shell ends at
        // least 50 pixels inside the display. With location (300, 200), a 1920x1080 display and a
        // 500x400 shell, x = min(200, 1370) = 200 and y = min(100, 630) = 100.
        shell.setLocation(new Point(Math.min(location.x - 100, displaySize.width
                - 50 - shell.getSize().x), Math.min(location.y - 100, displaySize.height
                - 50- shell.getSize().y)));
        
        Display display = parent.getDisplay();
        // Blocks here, dispatching events, until the shell is closed. Only then is the editor
        // disposed, and open() always returns null.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        editor.dispose();
        editor = null;
        return null;
    }
    
    private void addToolItem(String id, String s) {
        // Check items toggle on and off. The id serves as both their data key and their tool tip,
        // and the editor receives their selections.
        ToolItem toAdd = new ToolItem(toolbar, SWT.CHECK);
        toAdd.setImage(Resource.getImage(s));
        toAdd.setData(id);
        toAdd.addSelectionListener(editor);
        toAdd.setToolTipText(id);
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {
        ToolItem source = (ToolItem) e.getSource();
        // Only the font and symbol buttons register this dialog as their listener, so any other
        // data value does nothing here.
        if (source.getData().equals(TD_DIALOG)) {
            FontDialog fd = new FontDialog(source.getParent().getShell());
            FontData editorData = editor.getFontData();
            // The font dialog starts from the editor's current font and colour.
            fd.setFontList(new FontData[] { editorData });
            fd.setRGB(editor.getCurrentRGB());
            FontData data = fd.open();
            if (data != null) {
                // Only values that differ from the editor's font go into a fresh FontData. An
                // unchanged name or style stays at the FontData default, and an unchanged height
                // is set to 0. Changing only the style from bold to italic therefore passes just
                // the new style with height 0.
                FontData newData = new FontData();
                if (!data.getName().equals(editorData.getName())) {
                    newData.setName(data.getName());
                }
                if (data.getStyle() != editorData.getStyle()) {
                    newData.setStyle(data.getStyle());
                }
                if (data.getHeight() != editorData.getHeight()) {
                    newData.setHeight(data.getHeight());
                } else {
                    newData.setHeight(0);
                }

                RGB newRGB = null;
                // A null colour is passed when the chosen colour matches the current one.
                if (!fd.getRGB().equals(editor.getCurrentRGB())) {
                    newRGB = fd.getRGB();
                }
                editor.setFontData(newData, newRGB);
            }
        }
        else if (source.getData().equals(TD_GREEK)) {
            // The character map dialog is given the editor and opened on the toolbar's shell.
            CharMapDialog cd = new CharMapDialog(((ToolItem) e.getSource()).getParent().getShell(),
	    	    editor);
            cd.open();
        }
    }

    public void adjustSize() {
        
        // Growth happens only when the configured size is below MINIMUM_SIZE in width or height,
        // no adjustment is already running, and scroll bars are off. Otherwise the method only
        // recentres the editor.
        if ((size.width < TextProperty.MINIMUM_SIZE.width ||
	     size.height < TextProperty.MINIMUM_SIZE.height) &&
	    !adjusting && !scrollBars) {
            // The offset of the caret's paragraph is read before and after the resize, and the
            // caret is shifted by the difference. If the offset moves from 40 to 43, a caret at 45
            // moves to 48.
            TextFlow current = viewer.getParagraphByPos(editor.getCaretPosition());
            int pos = viewer.getParagraphOffset(current);
            // The preferred size is computed with MIN_WIDTH as the width hint and no height hint,
            // then widened to at least MINIMUM_SIZE.
            Dimension newSize = viewer.getPreferredSize(MIN_WIDTH, -1).union(TextProperty.MINIMUM_SIZE);
            // The editor is suspended while its size and caret change, and resumed before
            // controlResized is called.
            editor.setSuspended(true);
            editor.setSize(newSize.width, newSize.height);
            int pos1 = viewer.getParagraphOffset(current);
            editor.setCaretPosition(editor.getCaretPosition() + pos1 - pos);
            
            editor.setSuspended(false);
            adjusting = true;
            editor.controlResized(null);
            adjusting = false;
            
            shell.setSize(Math.max(editor.getSize().x + 46, MIN_WIDTH), editor.getSize().y + 106);
        }
        
        // Centres the editor in the shell. A 446-pixel shell around a 400-pixel editor gives x =
        // 23.
        editor.setLocation((shell.getSize().x - editor.getSize().x) / 2, 
            (shell.getSize().y - editor.getSize().y) / 2);
    }

    public void setLocation(Point point) {
        this.location = point;
        
    }

    /**
     * @return the dialog's shell
     */
    public Shell getShell() {
        return shell;
    }
}
