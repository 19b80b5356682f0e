/*
 * Turns mouse, keyboard, toolbar and popup-menu events into edits of a StyledTextViewer shown in a
 * draw2d canvas. Text, style, font and alignment changes are GEF commands executed on a private
 * CommandStack, so Ctrl+Z and Ctrl+Y can undo and redo them. The caret is an int offset into the
 * viewer text. After most edits or moves, updateCaretPosition places the caret, reads the font,
 * style and color at that offset, pushes the text to the model when dirty and resyncs the toolbar.
 * setViewer must be called before any event arrives; the toolbar, model and dialog are optional
 * collaborators set through their setters.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.ColorFactory;
import com.obvino.common.FontFactory;
import com.obvino.editor.styledtext.commands.AddTextCommand;
import com.obvino.editor.styledtext.commands.AlignCommand;
import com.obvino.editor.styledtext.commands.DeleteTextCommand;
import com.obvino.editor.styledtext.commands.ModifyFontCommand;
import com.obvino.editor.styledtext.commands.ModifyStyleCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.BlockFlow;
import org.eclipse.draw2d.text.StyledTextFlow;
import org.eclipse.draw2d.text.TextFragmentBox;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Editing styled text with GEF
 */
public class StyledTextEditor extends FigureCanvas implements MouseListener, ControlListener, KeyListener, SelectionListener, MouseMoveListener
{
	/**
	 * Joins font name and height into the toolbar font label, for example "Name, 10".
	 */
	private static final String FONT_SEPARATOR=", ";
	public static final String EMPTY_STRING="";
	/**
	 * Extended-style bit flags; each is a distinct power of two, so they combine with OR and are
	 * tested with AND.
	 */
	public static final int NORMAL=0;
	public static final int SUBSCRIPT=1;
	public static final int SUPERSCRIPT=2;
	public static final int UNDERLINE=4;
	public static final int LINK=8;
	public static final int SMALL=16;
	
	/**
	 * Codes returned by getEditorCommand and dispatched by handleEditorCommand; keyReleased treats
	 * 0 (COMMAND_NONE) as no action.
	 */
	private static final int COMMAND_NONE=0;
	private static final int COMMAND_UNDO=1;
	private static final int COMMAND_REDO=2;
	private static final int COMMAND_PASTE=3;
	private static final int COMMAND_SELECTALL=4;
	private static final int COMMAND_COPY=5;
	private static final int COMMAND_CLOSE=6;
	
	/**
	 * These labels are also stored as the menu items' data, so widgetSelected recognises the
	 * hyperlink popup items by comparing strings.
	 */
	private static final String EDIT_HYPERLINK=Resource.getString("StyledTextEditDialog.ToolbarItem.HyperlinkEdit");
	private static final String DELETE_HYPERLINK=Resource.getString("StyledTextEditDialog.ToolbarItem.HyperlinkDelete");
	
	public static final String PREFERENCES_KEY="styledTextEditor.preferences";
	
	private StyledTextViewer viewer;
	private Caret caret;
	/**
	 * Character offset into viewer.getText(); moveCaret clamps it to the range 0..length.
	 */
	private int caretPosition=0;
	/**
	 * The current font, color and extended style describe the text at the caret;
	 * updateCaretPosition refreshes them and getInsertCommand applies them to newly typed text.
	 */
	private Font currentFont=null;
	private Color currentColor=null;
	private int currentExtStyle; // such as subscript etc
	private IPropertySource model;
	private ToolBar toolbar;
	private StyledTextEditDialog dialog;
	/**
	 * Starts true so the first caret update resizes the dialog and writes the text to the model;
	 * it is cleared only after a write to a non-null model.
	 */
	private boolean dirty=true;
	/**
	 * Every edit goes through this stack so that undo and redo see it.
	 */
	private CommandStack commandStack=new CommandStack();
	/**
	 * While true, resize and scroll events do not move the caret.
	 */
	boolean suspended=false;

	/**
	 * Scrolling only repositions the caret; it passes false so no further scrolling is triggered
	 * from inside a scroll change.
	 */
	private PropertyChangeListener scrollChangeListener=new PropertyChangeListener() 
	{
		public void propertyChange(PropertyChangeEvent event) 
		{
			if(!suspended){
				updateCaretPosition(false);
			}
		}
	};
	
	/**
	 * Registers the canvas as its own mouse, resize, key and mouse-move listener; the handlers use
	 * the viewer, so setViewer must come first.
	 */
	public StyledTextEditor (Composite parent)
	{
		super(parent);
		caret=new Caret(this,SWT.NONE);
		addMouseListener(this);
		addControlListener(this);
		addKeyListener(this);
		addMouseMoveListener(this);
	}
	
	/**
	 * The viewport tracks both width and height, so the viewer is sized to the visible area
	 * instead of being scrolled in both directions.
	 */
	public void setViewer(final StyledTextViewer viewer)
	{
		this.viewer=viewer;
		viewer.setEditing(true);
		setContents(viewer);
		getViewport().setContentsTracksWidth(true);
		getViewport().setContentsTracksHeight(true);
		while(Display.getDefault().readAndDispatch()){};
		
		// Pending events are drained first; the tree is then invalidated and validated so figure
		// bounds are current before any caret position is computed.
		getViewport().invalidateTree();
        getViewport().validate();		
	}

	public void mouseDoubleClick(MouseEvent e) 
	{
		// Finds the word boundaries on both sides of the clicked offset; equal boundaries mean
		// there is no word, and nothing changes.
		int tmp=viewer.getCaretPosition(e.x,e.y,viewer.getText().length());
		int start=viewer.getWordPosition(tmp,-1);
		int end=viewer.getWordPosition(tmp,1);
		if(start!=end){
			// Except at the text start, the selection begins one past the left boundary; for
			// example, boundaries 4 and 9 select 5..9 and put the caret at 9.
			if(start!=0) start++;				
			viewer.setSelection(start,end);
			caretPosition=end;
			updateCaretPosition();
		}
	}

	public void mouseDown(MouseEvent e) 
	{
		// The empty selection at the press offset gives mouseMove a fixed end for a drag, read
		// back through getRealSelStart.
		viewer.clearSelection();
		int pos=viewer.getCaretPosition(e.x,e.y,viewer.getText().length());
		viewer.setSelection(pos,pos);
	}

	public void mouseUp(MouseEvent e) 
	{
		// A click without a drag leaves an empty selection, which is dropped here.
		if(viewer.getSelStart()==viewer.getSelEnd()) viewer.clearSelection();
		if(e.widget==this)
            updateCaretPosition(e.x,e.y);	
		
		// For the right button, -1 is passed instead of the text length and a -1 result is
		// rejected, so the popup appears only over a mapped position.
		if(e.button==3){
			int cp=viewer.getCaretPosition(e.x,e.y,-1);
			if(cp!=-1){
				StyledTextFlow p=viewer.getParagraphByPos(cp);
				// The edit and delete hyperlink popup is offered only when the paragraph under the
				// pointer has the LINK bit; both items report back to widgetSelected.
				if((p.getStyle()&LINK)!=0){
					Menu popup=new Menu(this);
					
					MenuItem item=new MenuItem(popup,SWT.PUSH,0);
					item.setText(EDIT_HYPERLINK);
					item.setData(EDIT_HYPERLINK);
					item.addSelectionListener(this);

					MenuItem deleteItem=new MenuItem(popup,SWT.PUSH,1);
					deleteItem.setText(DELETE_HYPERLINK);
					deleteItem.setData(DELETE_HYPERLINK);				
					deleteItem.addSelectionListener(this);
					
					popup.setVisible(true);				
				}
			}			
		}		
	}
	
	private void updateCaretPosition(int x,int y)
	{
		int tmp=viewer.getCaretPosition(x,y,viewer.getText().length());
		// A -1 offset leaves the caret where it was.
		if(tmp!=-1){
			caretPosition=tmp;		
			updateCaretPosition();
		}
	}
	
	void updateCaretPosition()
	{
		updateCaretPosition(true);
	}
	
	/**
	 * Scrolling keeps the caret 5 pixels inside the viewport. With width 200, caret x 230 and
	 * scroll value 40, it scrolls to 230-200+5+40 = 75; with caret x -10 it scrolls to 40-10-5 =
	 * 25.
	 */
	void updateCaretPosition(boolean scroll)
	{
		Rectangle bounds=viewer.getCaretBounds(caretPosition);

		if(scroll){
			// Do we need to scroll horizontally?		
			int rightEdge=getViewport().getSize().width;
			if(bounds.x>rightEdge){
				scrollToX(bounds.x-rightEdge+5+getViewport().getHorizontalRangeModel().getValue());
			}else if(bounds.x<0){
				scrollToX(getViewport().getHorizontalRangeModel().getValue()+bounds.x-5);
			}
			// The bounds are fetched again because scrolling shifts figure coordinates.
			bounds=viewer.getCaretBounds(caretPosition);
		}
		
		
		caret.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		currentFont=viewer.getFontByPos(caretPosition);
		// A missing font is only reported as a stack trace; execution continues.
		if(currentFont==null){
			AssertionError e=new AssertionError("font != null, caretPosition="+caretPosition+",text.length="+viewer.getText().length()+",text="+viewer.getText());
			e.printStackTrace();
		}
		currentExtStyle=viewer.getExtStyle(caretPosition);
		currentColor=viewer.getColorByPos(caretPosition);
		viewer.repaint();
		// The dialog is resized only after a change, not on every caret move.
		if(dirty && dialog!=null) dialog.adjustSize(); 

		// The whole viewer source is stored as a TextProperty under "com.obvino.text" once per
		// change; clearing dirty stops repeated writes until a later edit sets it again.
		if(model!=null && dirty){
			TextProperty toModel=new TextProperty(viewer.getSource(),null,null);
			model.setPropertyValue("com.obvino.text", toModel);
			dirty=false;
		}
		
		if(toolbar!=null)
			syncToolbar();			
	}	

	public void controlMoved(ControlEvent e) 
	{
	}
	
	public void controlResized(ControlEvent e) 
	{
		if(!suspended){
			updateCaretPosition();
		}
	}
	
	public void keyPressed(KeyEvent e) 
	{
		boolean selectionDeleted=false;
		
		// Navigation keys only move the caret or extend the selection. Other keys are collected
		// into one CompoundCommand so that a selection delete and the typed replacement undo as a
		// single step.
		if(isNavKey(e.keyCode)){			
			handleMove(e);
		}else{
			CompoundCommand rc=new CompoundCommand();
			char c=e.character;
			// A printable character, Delete or Backspace first removes the selection;
			// selectionDeleted stops Delete or Backspace from removing one more character.
			if((isLetter(c) || c==SWT.DEL || c==SWT.BS) && viewer.hasSelection()){
				DeleteTextCommand deleteCommand=new DeleteTextCommand(this);
				deleteCommand.setStart(viewer.getSelStart());
				deleteCommand.setEnd(viewer.getSelEnd());
				deleteCommand.setSelected(true);
			    rc.add(deleteCommand);
			    selectionDeleted=true;
			}
			
			String s=null;
			// A control character plus 96 gives its letter (Ctrl+A is 1, and 1+96 = 97 is 'a');
			// the plugin maps that keystroke to a Greek string when the plugin is present.
			if(StyledTextPlugin.getDefault()!=null)
				s=StyledTextPlugin.getDefault().getGreekChar(KeyStroke.getPressed((char)(e.character+96),e.keyCode,e.stateMask));
			
			if(s!=null){
				rc.add(getInsertCommand(s));
			}else if(isLetter(c)){
				rc.add(getInsertCommand(new String(new char[]{c})));
			}else if(c==SWT.DEL && !selectionDeleted){
				// Delete moves right, then removes the character just passed. At the end of the
				// text moveCaret clamps and returns false, so nothing is deleted.
				if(moveCaret(SWT.ARROW_RIGHT,0)){
	                DeleteTextCommand deleteCommand=new DeleteTextCommand(this);
	                deleteCommand.setStart(caretPosition-1);
	                deleteCommand.setEnd(caretPosition);
				    rc.add(deleteCommand);
				}
			}else if(c==SWT.BS && !selectionDeleted){
				// Backspace moves left and removes the character after the new caret; with the
				// caret at 5 it deletes 4..5, and at 0 the clamped move returns false.
				if(moveCaret(SWT.ARROW_LEFT,0)){
 	                DeleteTextCommand deleteCommand=new DeleteTextCommand(this);
	                deleteCommand.setStart(caretPosition);
	                deleteCommand.setEnd(caretPosition+1);
				    rc.add(deleteCommand);
				}
			}else if(c=='\r'){
				rc.add(getInsertCommand("\n")); // put new line
			}
			
			// An empty compound cannot execute, so an unhandled key returns early without clearing
			// the selection or updating the caret.
			if(!rc.canExecute()) return;

			commandStack.execute(rc);		
		}
		
	    // Only Shift with a navigation key keeps the selection; every other key clears it.
	    if((e.stateMask&SWT.SHIFT)==0 
	    || ((e.stateMask&SWT.SHIFT)!=0 && !isNavKey(e.keyCode))){ // if no shift or shift pressed but not navigation key
	    	viewer.clearSelection();
	    }

		updateCaretPosition();
	}
	
	/**
	 * Ctrl shortcuts are handled on release, separately from the character handling in keyPressed.
	 */
	public void keyReleased(KeyEvent e) 
	{
		int command;
		if((command=getEditorCommand(e))!=0){
			handleEditorCommand(command);
		}
	}
	
	
  // SelectionListener	
	public void widgetDefaultSelected(SelectionEvent e) 
	{
	}

	public void widgetSelected(SelectionEvent e) 
	{
		// Toolbar items and popup menu items are told apart by their data string. Only toolbar
		// items carry a toggle state, so menu actions keep itemOn true unless a branch below
		// changes it.
		String item="";
		boolean itemOn=true;	
		boolean forcedSelection=false;
		
		if(e.getSource() instanceof ToolItem){
			item=(String)((ToolItem)e.getSource()).getData();
			itemOn=((ToolItem)e.getSource()).getSelection();
		}else if(e.getSource() instanceof MenuItem)
			item=(String)((MenuItem)e.getSource()).getData();						

		// fd is edited in place for bold or italic and becomes currentFont below, so text typed
		// later follows the toggle even without a selection.
		FontData fd=currentFont.getFontData()[0];
		int styleChange=0;
		int extStyleChange=0;

		if(StyledTextEditDialog.TD_BOLD.equals(item) || StyledTextEditDialog.TD_ITALIC.equals(item)){
			if(StyledTextEditDialog.TD_BOLD.equals(item))
				styleChange=SWT.BOLD;
			else if(StyledTextEditDialog.TD_ITALIC.equals(item))
				styleChange=SWT.ITALIC;
			// Turning on ORs the bit in. Turning off clears it.
			if(itemOn)
				fd.setStyle(fd.getStyle()|styleChange);
			else
				fd.setStyle(fd.getStyle()&~styleChange);
		}
		
		if(StyledTextEditDialog.TD_SUPERSCRIPT.equals(item) || StyledTextEditDialog.TD_SUBSCRIPT.equals(item)){
			if(StyledTextEditDialog.TD_SUPERSCRIPT.equals(item))
				extStyleChange=SUPERSCRIPT;
			else if(StyledTextEditDialog.TD_SUBSCRIPT.equals(item))
				extStyleChange=SUBSCRIPT;
			
			// x&(x^B) clears bit B whether or not it was set. With 5 (SUBSCRIPT|UNDERLINE):
			// 5&(5^1) = 4, then 4&(4^2) = 4. Both script bits are cleared, because they are
			// mutually exclusive, and the chosen one is set again if it is on.
			currentExtStyle&=(currentExtStyle^SUBSCRIPT);
			currentExtStyle&=(currentExtStyle^SUPERSCRIPT);			
			if(itemOn)
				currentExtStyle|=extStyleChange;
		}						
				
		String url="";
		// The URL dialog is prefilled from the selection: a single paragraph gives its own URL,
		// and several give their shared URL or "" when any differ. For example, "a","a","b" gives
		// "". A null URL counts as "".
		if(viewer.hasSelection() && StyledTextEditDialog.TD_HYPERLINK.equals(item)){		
			List paragraphs=viewer.getSelectedParagraphs();
			if(paragraphs.size()!=1){
				for(int i=0;i<paragraphs.size();i++){
					String currentURL=((StyledTextFlow)paragraphs.get(i)).getUrl();
					if(currentURL==null) currentURL="";
					if(i==0){
						url=currentURL;
					}else{
						if(!url.equals(currentURL)){
							url="";
							break;
						}
					}
				}
			}else{
				url=((StyledTextFlow)paragraphs.get(0)).getUrl();
				if(url==null) url="";
			}
			// The editor's grandparent must be a Shell, or this cast fails.
			URLDialog urlDialog=new URLDialog((Shell)getParent().getParent());
			url=urlDialog.open(url);
			// A non-empty URL turns the link on. An empty URL with return code 0 turns it off. Any
			// other outcome adds no LINK change.
			if(url!=null && !"".equals(url)){
				extStyleChange|=LINK;
				currentExtStyle|=LINK;
				itemOn=true;
			}else if(urlDialog.getReturnCode()==0){
				extStyleChange|=LINK;
				currentExtStyle|=LINK;
				itemOn=false;			
			}
		}		
		
		// The popup edit reuses the paragraph at the caret and temporarily selects all of it, so
		// the ModifyStyleCommand below covers exactly that paragraph.
		if(EDIT_HYPERLINK.equals(item)){
			StyledTextFlow paragraph=viewer.getParagraphByPos(caretPosition);
			if(paragraph!=null && paragraph.getUrl()!=null){
				url=paragraph.getUrl();
			}else{
				url="";
			}
			URLDialog urlDialog=new URLDialog((Shell)getParent().getParent());
			url=urlDialog.open(url);
			if(url!=null){
				extStyleChange|=LINK;
				int start=viewer.getParagraphOffset(paragraph);
				viewer.setSelection(start,start+paragraph.getText().length());
				forcedSelection=true;
			}
		}else if(DELETE_HYPERLINK.equals(item)){
			// Deleting a link clears LINK over the whole caret paragraph through the same forced
			// selection.
			StyledTextFlow paragraph=viewer.getParagraphByPos(caretPosition);
			if(paragraph!=null){
				extStyleChange|=LINK;
				itemOn=false;
				int start=viewer.getParagraphOffset(paragraph);
				
				viewer.setSelection(start,start+paragraph.getText().length());
				forcedSelection=true;
			}			
		}

		currentFont=FontFactory.getFont(fd);
		
		// Alignment applies without a selection. Events are drained so that layout settles before
		// the caret is placed.
		if(StyledTextEditDialog.TD_ALIGNLEFT.equals(item)
		|| StyledTextEditDialog.TD_ALIGNRIGHT.equals(item)
		|| StyledTextEditDialog.TD_ALIGNCENTER.equals(item)){
			int align=TextProperty.getAlign(item);			
			AlignCommand alignCommand=new AlignCommand(this,align);
			commandStack.execute(alignCommand);	
            while (Display.getDefault().readAndDispatch()) {};
			updateCaretPosition();
		}else{		
			// Without a selection, a style toggle only changes the current state used for the next
			// insert, and the toolbar is resynced to match it.
			if(viewer.hasSelection()){
				ModifyStyleCommand modifyStyle=new ModifyStyleCommand(this);
				modifyStyle.setSelStart(viewer.getSelStart());
				modifyStyle.setSelEnd(viewer.getSelEnd());
				modifyStyle.setItemOn(itemOn);
				modifyStyle.setStyleChange(styleChange);
				modifyStyle.setExtStyleChange(extStyleChange);
				// The URL is passed only when LINK is the sole ext-style change, which is the case
				// on the hyperlink paths.
				if(extStyleChange==LINK)
					modifyStyle.setUrl(url);
				commandStack.execute(modifyStyle);
				updateCaretPosition();
			}else{
		        syncToolbar(); // be sure about proper toolbar state
			}			
		}
		
		// The temporary paragraph selection from the popup actions is removed after the command
		// has run.
		if(forcedSelection)
			viewer.clearSelection();
	}

	public void setModel(IPropertySource model)
	{
		this.model=model;
	}
	
	public void setToolbar(ToolBar toolbar)
	{
		this.toolbar=toolbar;
	}
	
	private void syncToolbar()
	{
		// Defaults come from the caret. With a selection, style bits are ANDed across paragraphs,
		// so a toggle shows as on only if every paragraph has it: bold and bold-italic paragraphs
		// give bold on and italic off. A differing font makes the label "", and a differing
		// alignment makes align 0.
		FontData currentFontData=currentFont.getFontData()[0];
		int extStyle=currentExtStyle;
		int style=currentFontData.getStyle();
		String fontLabel=currentFontData.getName()+FONT_SEPARATOR+currentFontData.getHeight();
		// Alignment is read from the paragraph's parent, which must be a BlockFlow.
		int align=((BlockFlow)viewer.getParagraphByPos(getCaretPosition()).getParent()).getHorizontalAligment();
		
		// loop thru the paragraphs and find out about style of the paragraph ...
		if(viewer.hasSelection()){
			List paragraphs=viewer.getSelectedParagraphs();
			if(paragraphs.size()>0){
				StyledTextFlow firstParagraph=((StyledTextFlow)paragraphs.get(0));
				FontData pFontData=firstParagraph.getRealFont().getFontData()[0];
				extStyle=firstParagraph.getStyle();
				style=pFontData.getStyle();
				fontLabel=pFontData.getName()+FONT_SEPARATOR+pFontData.getHeight();
				align=((BlockFlow)firstParagraph.getParent()).getHorizontalAligment();
				for(int i=1;i<paragraphs.size();i++){
					StyledTextFlow paragraph=(StyledTextFlow)paragraphs.get(i);
					pFontData=paragraph.getRealFont().getFontData()[0];
					extStyle=extStyle&paragraph.getStyle();
					style=style&pFontData.getStyle();
					if(!fontLabel.equals(pFontData.getName()+FONT_SEPARATOR+pFontData.getHeight()))
						fontLabel="";
					if(((BlockFlow)paragraph.getParent()).getHorizontalAligment()!=align) align=0;
				}
			}
		}

		// A tool item is written only when its state differs from the computed one.
		boolean subScript=(extStyle&SUBSCRIPT)!=0;
		if(subScript!=getToolItem(StyledTextEditDialog.TD_SUBSCRIPT))
			setToolItem(StyledTextEditDialog.TD_SUBSCRIPT,subScript);
		boolean superScript=(extStyle&SUPERSCRIPT)!=0;
		if(superScript!=getToolItem(StyledTextEditDialog.TD_SUPERSCRIPT))
			setToolItem(StyledTextEditDialog.TD_SUPERSCRIPT,superScript);
		
		boolean bold=(style&SWT.BOLD)!=0;
		if(bold!=getToolItem(StyledTextEditDialog.TD_BOLD))
			setToolItem(StyledTextEditDialog.TD_BOLD,bold);
		boolean italic=(style&SWT.ITALIC)!=0;			
		if(italic!=getToolItem(StyledTextEditDialog.TD_ITALIC))
			setToolItem(StyledTextEditDialog.TD_ITALIC,italic);
		
		ToolItem items[]=toolbar.getItems();
		for(int i=0;i<items.length;i++){
		    if(StyledTextEditDialog.TD_FONT.equals(items[i].getData())){
		        // The font item's control is a SashForm whose first child is the label showing the
		        // font.
		        Label label=(Label)((SashForm)items[i].getControl()).getChildren()[0];
		        if(!fontLabel.equals(label.getText()))
		        	label.setText(fontLabel);	        
		    }else if(StyledTextEditDialog.TD_ALIGNLEFT.equals(items[i].getData())
		    		 || StyledTextEditDialog.TD_ALIGNCENTER.equals(items[i].getData())
		    		 || StyledTextEditDialog.TD_ALIGNRIGHT.equals(items[i].getData())){
		    	// An alignment button is selected when its alignment matches the computed one.
		    	items[i].setSelection(TextProperty.getAlign(items[i].getData().toString())==align);
		    }
		}	
	}
	
	/**
	 * Sets the first tool item whose data equals name; if none matches, nothing happens.
	 */
	private void setToolItem(String name,boolean selection)
	{
		ToolItem[] items=toolbar.getItems();
		for(int i=0;i<items.length;i++){
			if(items[i].getData()!=null && items[i].getData().equals(name)){
				items[i].setSelection(selection);
				break;
			}
		}		
	}
	
	/**
	 * Returns false when no tool item has that data.
	 */
	private boolean getToolItem(String name)
	{
		ToolItem[] items=toolbar.getItems();
		for(int i=0;i<items.length;i++){
			if(items[i].getData()!=null && items[i].getData().equals(name)){
				return items[i].getSelection();
			}
		}		
		return false;
	}	
	
	public void setFontData(FontData newFontData,RGB rgb)
	{
		// The new data is merged with the current font through the viewer, so fields it leaves
		// unset keep their current values. The color changes only when rgb is non-null.
		FontData fd=viewer.joinFontData(currentFont.getFontData()[0],newFontData);
		Font font=FontFactory.getFont(fd);
		currentFont=font;
		if(rgb!=null) currentColor=ColorFactory.getColor(rgb);
		syncToolbar();
		
		// Only a selection is restyled; the command gets the unmerged new data together with the
		// current ext style.
		if(viewer.hasSelection()){
			ModifyFontCommand modifyFont=new ModifyFontCommand(this);
			modifyFont.setFd(newFontData);
			modifyFont.setExtStyle(currentExtStyle);
			modifyFont.setRGB(rgb);
			commandStack.execute(modifyFont);
			updateCaretPosition();
		}
	}
	
	public FontData getFontData()
	{
		return currentFont.getFontData()[0];
	}
	
	public RGB getCurrentRGB()
	{
		// Relies on currentColor having been set by an earlier caret update.
		return currentColor.getRGB();
	}

	private boolean moveCaret(int keyCode,int stateMask)
	{
		boolean moved=false;
		int delta=0;
		// Left and right move by one. With Ctrl, the delta becomes the distance to the word
		// boundary looked up from the neighbouring character.
		if(keyCode==SWT.ARROW_LEFT){
			delta=-1;
		}else if(keyCode==SWT.ARROW_RIGHT){
			delta=1;
		}
		
		if((stateMask&SWT.CTRL)!=0){ // CTRL+Arrow
			delta=viewer.getWordPosition(caretPosition+delta,delta)-caretPosition;
		}

		// Down moves by the current line length plus one for its line break.
		if(keyCode==SWT.ARROW_DOWN){
			TextFragmentBox currentLine=viewer.getLineForPos(caretPosition);
			delta=currentLine.length+1; // "+1" reflects new line symbol which is always inserted at the end of the line
		}else if(keyCode==SWT.ARROW_UP){
			TextFragmentBox prevLine=viewer.getPreviousLineForPos(caretPosition);
			if(prevLine==null) return false; // first line, do not allow up arrow
			StyledTextFlow contents=viewer.getParagraphByPos(caretPosition);
			// Up moves back by the larger of the previous line length and the caret's paragraph
			// offset, plus one. For example, caret 12 with paragraph offset 8 and a previous line
			// of 10 gives -11, so the caret goes to 1.
			int offset=caretPosition-viewer.getParagraphOffset(contents);
			delta=-(Math.max(prevLine.length,offset)+1);
		}
		
		int maxLength=viewer.getText().length();
		if(keyCode==SWT.HOME){
			caretPosition=0;
		}else if(keyCode==SWT.END){
			caretPosition=maxLength;
		}else{
			caretPosition+=delta;
		}
		
		// protection against out of bounds positions 
		if(caretPosition>maxLength){
			caretPosition=maxLength;
		}else if(caretPosition<0){
			caretPosition=0;
		}else{
			moved=true; // moved sucessfully
		}
		return moved;
	}
	
	/**
	 * The Greek text is inserted as its own undoable command; events are drained so layout is
	 * current before the caret moves.
	 */
	public void insertGreek(String c)
	{
		commandStack.execute(getInsertCommand(c));		
        while (Display.getDefault().readAndDispatch()) {};
		updateCaretPosition();
	}
	
	private void hookViewport()
	{
		getViewport().getHorizontalRangeModel().addPropertyChangeListener(scrollChangeListener);
		getViewport().getVerticalRangeModel().addPropertyChangeListener(scrollChangeListener);
	}
	
	private void unhookViewport()
	{
		getViewport().getHorizontalRangeModel().removePropertyChangeListener(scrollChangeListener);
		getViewport().getVerticalRangeModel().removePropertyChangeListener(scrollChangeListener);
	}
	
	@Override
	public void setViewport(Viewport vp) 
	{
		super.setViewport(vp);
		// Removing the listener before adding it keeps it from being registered twice on the new
		// viewport's range models.
		unhookViewport();
		hookViewport();
	}
	
	public void mouseMove(MouseEvent e) 
	{		
		// While button 1 is held, the caret follows the pointer and the selection runs from the
		// press anchor to the caret. An anchor of -1, or one equal to the caret, leaves the
		// selection alone.
		if((e.stateMask&SWT.BUTTON1)!=0){
			caretPosition=viewer.getCaretPosition(e.x,e.y,viewer.getText().length());
			int selStart=viewer.getRealSelStart();
			if(selStart!=-1 && selStart!=caretPosition){
				viewer.setSelection(selStart,caretPosition);
				viewer.repaint();
			}
			updateCaretPosition();
		}
	}
	
	public void setDialog(StyledTextEditDialog dialog)
	{
		this.dialog=dialog;
	}
	
	public StyledTextViewer getViewer()
	{
		return viewer;
	}

	public int getCaretPosition()
	{
		return caretPosition;
	}
	
	public void setCaretPosition(int i)
	{
		caretPosition=i;
	}	

	public boolean isDirty() 
	{
		return dirty;
	}

	public void setDirty(boolean b) 
	{
		dirty=b;
	}
	
	private Command getInsertCommand(String s)
	{
		// Inserted text takes the caret's current font, ext style and color.
		TextStyle toInsert=new TextStyle(
				s,
				currentFont,
				currentExtStyle,
				currentColor);

		AddTextCommand addText=new AddTextCommand(this);
		addText.setText(toInsert);
		return addText;
	}

	private boolean isNavKey(int keyCode)
	{
		if(keyCode==SWT.ARROW_LEFT || 
				keyCode==SWT.ARROW_RIGHT ||
				keyCode==SWT.HOME ||
				keyCode==SWT.END ||
				keyCode==SWT.ARROW_UP ||
				keyCode==SWT.ARROW_DOWN)
			return true;
		else
			return false;
	}
	
	private boolean isLetter(char c)
	{
		// Accepts codes 32 through 125 and anything above 127 as text.
		if((c>=' ' && c<='}') || c>'\177') // printable ASCII or non-ASCII characters
			return true;
		else
			return false;
	}

	private void handleMove(KeyEvent e) 
	{
		int start=-1;
		// With Shift, the existing selection anchor is kept; if there is none, the caret position
		// before the move becomes the anchor. For example, caret 3 and Shift+Right select 3..4,
		// and a move back onto the anchor clears the selection.
		if((e.stateMask&SWT.SHIFT)!=0 && (start=viewer.getRealSelStart())<0){
			start=caretPosition;
		}
		moveCaret(e.keyCode,e.stateMask);
		if((e.stateMask&SWT.SHIFT)!=0){
			if(start!=caretPosition){
				viewer.setSelection(start,caretPosition);
			}else{
				viewer.clearSelection();
			}
		}		
	}
	
	private int getEditorCommand(KeyEvent e) 
	{
		// A match needs Ctrl alone or the Ctrl key itself. The control character plus '`' (96)
		// gives the letter, so Ctrl+Z, character 26, becomes 122, 'z'. Close matches only
		// lowercase 'm'.
		if(e.stateMask==SWT.CONTROL || e.keyCode==SWT.CONTROL){
			int c=e.character+'`';
			if(c=='z' || c=='Z'){ // CTRL+Z
				return COMMAND_UNDO;
			}else if(c=='y' || c=='Y'){ // CTRL+Y
				return COMMAND_REDO;
			}else if(c=='v' || c=='V'){ // CTRL+V
				return COMMAND_PASTE;
			}else if(c=='a' || c=='A'){ // CTRL+A
				return COMMAND_SELECTALL;
			}else if(c=='c' || c=='C'){ // CTRL+C
				return COMMAND_COPY;
			}else if(c=='m'){ // CTRL+M
				return COMMAND_CLOSE;
			}
		}
		return COMMAND_NONE;
	}	
	
	private void handleEditorCommand(int command) 
	{
		if(command==COMMAND_UNDO){			
			if(commandStack.canUndo()){
				commandStack.undo();
				updateCaretPosition();
			}
		}else if(command==COMMAND_REDO){
			if(commandStack.canRedo()){
				commandStack.redo();
				updateCaretPosition();
			}
		}else if(command==COMMAND_PASTE){ // Ctrl+V
			// wipe out everything that is selected
			if(viewer.hasSelection()){
				DeleteTextCommand deleteCommand=new DeleteTextCommand(this);
				deleteCommand.setStart(viewer.getSelStart());
				deleteCommand.setEnd(viewer.getSelEnd());
				deleteCommand.setSelected(true);
			    commandStack.execute(deleteCommand);
			}
			viewer.clearSelection();
		    // paste
			TextStyle[] text=TextProperty.fromClipboard().getTextStyle();
			AddTextCommand addText=new AddTextCommand(this);
			addText.setText(text);
			commandStack.execute(addText);
			updateCaretPosition();
		}else if(command==COMMAND_SELECTALL){
			// Select-all puts the caret at the end of the text.
			int maxLength=viewer.getText().length();
			viewer.setSelection(0,maxLength);
			caretPosition=maxLength;
			updateCaretPosition();
		}else if(command==COMMAND_COPY){
			// The selected source is converted to RTF through TextProperty and placed on a new
			// clipboard as RTF.
			List src=viewer.getSelectedSource();
			TextProperty tmp=new TextProperty(src,TextProperty.AUTO_SIZE,null);
			String rtfText=tmp.getRTF();
			Clipboard clipboard=new Clipboard(Display.getCurrent());
			clipboard.setContents(new Object[]{rtfText}, new Transfer[]{RTFTransfer.getInstance()});			
		}else if(command==COMMAND_CLOSE){
			// Closing requires setDialog to have been called.
			dialog.getShell().dispose();
		}			
	}

	public void setSuspended(boolean b) 
	{
		suspended=b;
	}
	
	@Override
	public void dispose()
	{
		// Detaches the viewer figure from this canvas once the canvas is disposed.
		super.dispose();
		setContents(null);
		viewer.setParent(null);
	}	
}
