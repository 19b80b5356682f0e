/*
 * Shows a modal grid of clickable symbol labels and inserts the clicked symbol into the
 * StyledTextEditor. open builds the shell and one label per entry of Resource.getSymbols, then
 * runs its own event loop until the shell is disposed, so the call blocks and returns null. A
 * mouse press on a label calls insertGreek with that label's text and disposes the shell, which
 * ends the loop. Mouse moves switch between arrow and hand cursors.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.FontFactory;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents the GUI for Greek Symbols
 */
public class CharMapDialog extends Dialog implements MouseListener, MouseMoveListener{
	private static int DEFAULT_NUMBER_OF_COLUMNS = 8;
	
	private StyledTextEditor editor;
	private Shell shell;
	
	public CharMapDialog(Shell parent, StyledTextEditor editor) {
		super(parent);
		this.editor = editor;
	}
	
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL|SWT.BORDER|SWT.CLOSE);
		shell.addMouseMoveListener(this);
		 
		// read column count from the resources
		int columnnumber;
		try {
			// A non-numeric resource value falls back to 8 columns; the grid uses equal-width
			// columns, so 24 symbols in 8 columns fill 3 rows.
			columnnumber = Integer.parseInt(Resource.getString("CharMapDialog.ColumnNumber"));
		} catch(NumberFormatException e) {
			columnnumber = DEFAULT_NUMBER_OF_COLUMNS;
		}
		
		GridLayout layout;
		
		layout = new GridLayout(columnnumber, true);
		FontData fontData = StringConverter.asFontData(Resource.getString("CharMapDialog.Font"),
				   								Resource.getDefaultFont());
        Font font = FontFactory.getFont(fontData);
        shell.setLayout(layout);
        String[] greeks = Resource.getSymbols();
        for(int i=0;i<greeks.length;i++) {
			String symbol = greeks[i];
			createLabel(font, symbol);
		}
		shell.setSize(250,300);
		shell.open();
		
		Display display = parent.getDisplay();
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}
	
	private void createLabel(Font font, String symbol) {
		Label label = new Label(shell, SWT.NONE);
		label.addMouseListener(this);
		label.addMouseMoveListener(this);
		label.setText(symbol);
		label.setFont(font);
	}

	public void mouseDoubleClick(MouseEvent e) {}
	public void mouseDown(MouseEvent e) {
		// Only labels are given this mouse listener, and the shell gets just the move listener, so
		// the source can be cast to Label.
		editor.insertGreek(((Label)e.getSource()).getText());
		shell.dispose();
	}
	public void mouseUp(MouseEvent e) {}

	public void mouseMove(MouseEvent e) {
		// The shell shows an arrow and every label a hand, marking which areas can be clicked.
		if(e.getSource() instanceof Shell) {
			((Control)e.getSource()).setCursor(((Control)e.getSource()).getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		} else {
			((Control)e.getSource()).setCursor(((Control)e.getSource()).getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		}
	}

}
