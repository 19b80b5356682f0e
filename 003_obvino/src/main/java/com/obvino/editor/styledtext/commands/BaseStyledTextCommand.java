package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextStyle;

import org.eclipse.gef.commands.Command;

/**
 * Base class for command operation with StyledTextViewer
 */
public class BaseStyledTextCommand extends Command {

	/**
	 * Editor managed by command
	 */
	protected StyledTextEditor editor;

	/**
	 * @param editor
	 *            editor to manage
	 */
	public BaseStyledTextCommand(StyledTextEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return viewer managed by editor
	 */
	public StyledTextViewer getViewer() {
		
		return editor.getViewer();
	}

	/**
	 * Every edit marks the editor dirty; subclasses call this after their own change.
	 */
	public void execute() {
		editor.setDirty(true);
	}

	/**
	 * Undo marks the editor dirty too, because the document again differs from what was saved.
	 */
	public void undo() {
		editor.setDirty(true);
	}

	/**
	 * Insert text at specified position in viewer
	 * 
	 * @param caretPosition
	 *            position of retained caret in viewer's document
	 * @return ending position of inserted text
	 */
	protected int insertText(int caretPosition, TextStyle[] text) {
		int caretPositionAfter = caretPosition;
		// Editor updates are held back while the viewer is changed piece by piece, and resumed
		// once the caret is final.
		editor.setSuspended(true);
		for (int i = 0; i < text.length; i++) {
			// A piece whose text is exactly a newline splits the block instead of inserting
			// characters.
			if (text[i].getText().equals("\n")) {
				getViewer().splitBlock(caretPositionAfter);
			} else {
				// insertCharAt's return value is added on top of the text length below, so any
				// extra offset it reports is counted as well.
				caretPositionAfter += getViewer().insertCharAt(
						caretPositionAfter, text[i]);
			}
			// Each piece, newline included, advances the end by its text length; a newline piece
			// advances it by one.
			caretPositionAfter += text[i].getText().length();
		}
		editor.setCaretPosition(caretPositionAfter);
		editor.setSuspended(false);
		return caretPositionAfter;
	}
	/**
	 * Deletes text between selected range 
	 * @param start  selStart
	 * @param end   selEnd
	 * @return  selected range text
	 */
	protected TextStyle[] deleteText(int start, int end) {
		editor.setSuspended(true);
		// The removed styled text is returned so the caller can reinsert it on undo.
		TextStyle[] text = getViewer().deleteRange(start, end);
		// After a deletion the caret always sits at the start of the removed range.
		editor.setCaretPosition(start);
		editor.setSuspended(false);
		return text;
	}

}
