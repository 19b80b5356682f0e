package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;
import com.obvino.editor.styledtext.TextStyle;

/**
 * Insert text in StyledText viewer.
 *  
 */
public class AddTextCommand extends BaseStyledTextCommand {
	private TextStyle[] text;

	private int caretPosition;

	private boolean caretPositionSet;

	private int caretPositionAfter;

	public AddTextCommand(StyledTextEditor editor) {
		super(editor);
	}

	public TextStyle[] getText() {
		return text;
	}

	public void setText(TextStyle[] text) {
		this.text = text;
	}

	public void setText(TextStyle text) {
		this.text = new TextStyle[] { text };
	}
	/**
	 * @return position of retained caret in viewer's document
	 */
	public int getCaretPosition() {
		return caretPosition;
	}
	/**
	 * @param position position of retained caret in viewer's document
	 */
	public void setCaretPosition(int position) {
		this.caretPosition = position;
		this.caretPositionSet = true;
	}

	public void execute() {
		// The caret is read on the first execute unless already set, so redo inserts where it
		// first was.
		if (!caretPositionSet) {
			caretPosition = editor.getCaretPosition();
			caretPositionSet = true;
		}
		// The end position is kept so undo can delete exactly the inserted range.
		caretPositionAfter = insertText(caretPosition, text);
		super.execute();
	}

	public void undo() {
		// Removes the range between the caret at insertion and the end returned by insertText.
		getViewer().deleteRange(caretPosition, caretPositionAfter);
		getViewer().clearSelection();
		editor.setCaretPosition(caretPosition);
		super.undo();
	}

	public void redo() {
		getViewer().clearSelection();
		// Redo reuses the retained caret; clearing the selection first keeps the insert from landing
		// in a selection.
		execute();
	}

}
