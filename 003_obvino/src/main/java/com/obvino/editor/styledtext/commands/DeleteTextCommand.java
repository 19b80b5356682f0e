/*
 * Deletes the range from start to end and keeps the removed styled text so that undo can insert it
 * again at start.
 */
package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;
import com.obvino.editor.styledtext.TextStyle;

public class DeleteTextCommand extends BaseStyledTextCommand {
	private int start;

	private int end;

	/**
	 * When true, undo selects the restored range again.
	 */
	private boolean selected = false;

	private TextStyle[] text;

	public DeleteTextCommand(StyledTextEditor editor) {
		super(editor);
	}

	public int getEnd() {
		return end;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getStart() {
		return start;
	}

	public void setEnd(int i) {
		end = i;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public void setStart(int i) {
		start = i;
	}

	public void execute() {
		text = deleteText(start, end);
		super.execute();
	}

	public void undo() {
		insertText(start, text);
		if (selected) {
			getViewer().setSelection(start, end);
		}
		super.undo();
	}

	/**
	 * Redo deletes the same range again, then clears the selection.
	 */
	public void redo() {
		execute();
		getViewer().clearSelection();
	}
}
