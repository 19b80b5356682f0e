/*
 * Applies font data, an extended style and a color to the viewer's selection. Execute first
 * records the selection bounds and the whole viewer content; undo puts that content back as a
 * whole rather than reversing the change.
 */
package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;

import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ModifyFontCommand extends BaseStyledTextCommand {

	private int selStart;

	private int selEnd;

	private List undoData;

	private FontData fd;

	private int extStyle;

	private RGB rgb;

	public ModifyFontCommand(StyledTextEditor editor) {
		super(editor);
	}

	public void setExtStyle(int extStyle) {
		this.extStyle = extStyle;
	}

	public void setFd(FontData data) {
		this.fd = data;
	}

	public void setRGB(RGB rgb) {
		this.rgb = rgb;
	}

	public void execute() {
		selStart = getViewer().getSelStart();
		selEnd = getViewer().getSelEnd();
		undoData = getViewer().getSource();
		// rc is the offset the change adds, and the caret moves by it.
		int rc = getViewer().modifySelection(fd, extStyle, rgb);
		editor.setCaretPosition(editor.getCaretPosition() + rc);
		super.execute();
	}

	public void undo() {
		getViewer().setText(undoData);
		// let the viewer process pending UI events before restoring the selection
		while (Display.getCurrent().readAndDispatch())
			;
		getViewer().setSelection(selStart, selEnd);
		super.undo();
	}
}
