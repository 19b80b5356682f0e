/*
 * Switches a style on or off for a selection given through the setters before execute. Execute
 * selects that range, applies the change and records how far it shifted the range. Undo applies
 * the opposite switch to the shifted range and selects the original range again.
 */
package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;

public class ModifyStyleCommand extends BaseStyledTextCommand {

	private int selStart;

	private int selEnd;

	private int selStartAfter;

	private int selEndAfter;

	private boolean itemOn;

	private int styleChange;

	private int extStyleChange;

	private String url;

	public ModifyStyleCommand(StyledTextEditor editor) {
		super(editor);
	}

	public void execute() {
		getViewer().setSelection(selStart, selEnd);
		int rc = getViewer().modifySelectionStyle(itemOn, styleChange,
				extStyleChange, url);
		// With selStart 5, selEnd 10 and rc 2, undo works on 7 to 12.
		selStartAfter = selStart + rc;
		selEndAfter = selEnd + rc;

		editor.setCaretPosition(editor.getCaretPosition() + rc);
		super.execute();
	}

	public void undo() {
		getViewer().setSelection(selStartAfter, selEndAfter);
		// Undo passes !itemOn with the same style values, so what execute switched on is switched
		// off, or the other way round.
		getViewer().modifySelectionStyle(!itemOn, styleChange, extStyleChange,
				url);
		getViewer().setSelection(selStart, selEnd);
		super.undo();
	}

	public void setExtStyleChange(int extStyleChange) {
		this.extStyleChange = extStyleChange;
	}

	public void setItemOn(boolean itemOn) {
		this.itemOn = itemOn;
	}

	/**
	 * @param styleChange
	 *            The styleChange to set.
	 */
	public void setStyleChange(int styleChange) {
		this.styleChange = styleChange;
	}

	/**
	 * @param selEnd
	 *            The selEnd to set.
	 */
	public void setSelEnd(int selEnd) {
		this.selEnd = selEnd;
	}

	/**
	 * @param selStart
	 *            The selStart to set.
	 */
	public void setSelStart(int selStart) {
		this.selStart = selStart;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
