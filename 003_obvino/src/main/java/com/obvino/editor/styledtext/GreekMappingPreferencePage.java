/*
 * Preference page that lets the user bind a keyboard shortcut to each symbol and stores it in the
 * plugin's preference store. createContents fills a two-column table with one row per symbol and
 * shows saved shortcuts. A double-click overlays a read-only text field on the shortcut cell,
 * keyPressed records the pressed key there, and losing focus copies the result back into the row.
 * Apply and OK write every row that was given a shortcut under "styledTextEditor.preferences" plus
 * the symbol, as "character,keyCode,stateMask".
 */
package com.obvino.editor.styledtext;

import java.util.StringTokenizer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that maps symbols to keyboard shortcuts
 */
public class GreekMappingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, MouseListener, KeyListener{
	private Table mappingTable;
	/**
	 * Commits an in-cell edit: on focus loss the shown shortcut goes to column 1 and the encoded
	 * string goes to the row's data, which savePreferences reads. Then the overlay is disposed.
	 */
	private final static class FocusListener extends FocusAdapter {
		private final TableItem item;
		private final Composite tmp;
		private final Text txt;
		private FocusListener(TableItem item, Composite tmp, Text txt) {
			this.item = item;
			this.tmp = tmp;
			this.txt = txt;
		}
		public void focusLost(FocusEvent event) {
			item.setText(1, txt.getText());
			item.setData(txt.getData());
			tmp.dispose();
		}
	}
	
	private static String COMMA = ",";
	private static String EMPTY = "";
	
	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite form = new Composite(parent, SWT.NONE);
		mappingTable = new Table(form, SWT.BORDER | SWT.FULL_SELECTION);
		mappingTable.setHeaderVisible(true);
		mappingTable.setLinesVisible(true);
		mappingTable.setSize(220,400);
		mappingTable.addMouseListener(this);
		TableColumn col1 = new TableColumn(mappingTable, SWT.RIGHT);
		col1.setText(Resource.getString("GreekMappingPreferencePage.SymbolColumnName"));
		col1.setWidth(90);
		TableColumn col2 = new TableColumn(mappingTable, SWT.RIGHT);
		col2.setText(Resource.getString("GreekMappingPreferencePage.KeyColumnName"));
		col2.setWidth(90);
		
		TableItem item;
		String[] greeks = Resource.getSymbols();
		for(int i=0;i<greeks.length;i++) {
			item = new TableItem(mappingTable, SWT.NONE);
			item.setText(0,greeks[i]);
		}
		
		loadPreferences();
		return new Composite(parent, SWT.NONE);
	}

	public void mouseDoubleClick(MouseEvent e) {
		Composite tmp = new SashForm(mappingTable, SWT.NONE);
		Text txt = new Text(tmp, SWT.NONE);
		
		// determine location
		TableItem item = mappingTable.getItem(new Point(e.x, e.y));
		// A double-click outside any row leaves nothing to edit, so the overlay created above is
		// thrown away.
		if(item == null) {
			tmp.dispose();
			return;
		}
		tmp.setBounds(item.getBounds(1));
		txt.setBounds(0,0,tmp.getSize().x, tmp.getSize().y);
		txt.setBackground(ColorConstants.white);
		txt.setText(item.getText(1));
		// The field is not editable, so typing inserts no characters; only keyPressed sets its
		// text.
		txt.setEditable(false);
		txt.addFocusListener(new FocusListener(item,tmp,txt));
		txt.addKeyListener(this);
		txt.setFocus();
		
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	@Override
	protected void performApply() {
		savePreferences();
		super.performApply();
	}

	@Override
	public boolean performOk() {
		savePreferences();
		return super.performOk();
	}

	private void savePreferences() {
		IPreferenceStore store = StyledTextPlugin.getDefault().getPreferenceStore();
		TableItem[] rows = mappingTable.getItems();
		for(int i=0;i<rows.length;i++) {
			// Rows not edited in this session have null data and leave their stored value
			// untouched.
			if(rows[i].getData()!=null) {
				store.setValue("styledTextEditor.preferences" + rows[i].getText(0), 
							(String)rows[i].getData());
			}
			
		}
	}

	private void loadPreferences() {
		IPreferenceStore store = StyledTextPlugin.getDefault().getPreferenceStore();
		TableItem[] rows = mappingTable.getItems();
		for(int i=0;i<rows.length;i++) {
			String stored = store.getString("styledTextEditor.preferences" + rows[i].getText(0));
			if(!EMPTY.equals(stored)) {
				StringTokenizer st = new StringTokenizer(stored, COMMA);
				// The stored value holds character, key code and state mask; only the first and
				// third are needed to rebuild the label, so a stored "a" whose mask has only the
				// SWT.CTRL bit shows as "Ctrl+a".
				char character = st.nextToken().charAt(0);
				// skip the key code
				st.nextToken();
				int stateMask = Integer.valueOf(st.nextToken());
				rows[i].setText(1,getModifierString(stateMask) + character);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		// Keys with no character, such as a lone modifier, are ignored. Characters below 65 get 96
		// added, so a character of 1 becomes 97, 'a'. The field then shows the modifiers plus the
		// character, and its data holds the string savePreferences writes.
		if(e.character != 0) {
			if(e.character<65) e.character = (char) (e.character + 96);
			((Text)e.getSource()).setText(getModifierString(e.stateMask) + e.character);
			((Text)e.getSource()).setData(e.character + COMMA + e.keyCode + COMMA + e.stateMask ); 
		}
	}

	public void keyReleased(KeyEvent e) {}

	/**
	 * Builds the modifier prefix for the given state mask.
	 * @param stateMask
	 * @return modifier string such as "Ctrl+Shift+"
	 */
	private String getModifierString(int stateMask) {
		// With no modifier bits the prefix stays empty and only the character is shown.
		String txt = EMPTY;
	      if ((stateMask & SWT.CTRL) != 0) txt += "Ctrl+";
	      if ((stateMask & SWT.ALT) != 0) txt += "Alt+";
	      if ((stateMask & SWT.SHIFT) != 0) txt += "Shift+";
	      return txt;
	}
	
	
}
