/*
 * Changes the horizontal alignment of the block that holds the caret's paragraph and restores the
 * old alignment on undo.
 */
package com.obvino.editor.styledtext.commands;

import com.obvino.editor.styledtext.StyledTextEditor;

import org.eclipse.draw2d.text.BlockFlow;

/**
 * Changes the horizontal alignment of the paragraph at the caret.
 */
public class AlignCommand extends BaseStyledTextCommand {
	private int align;
	private int oldAlign;
	/**
	 * Kept from execute so that undo finds the same paragraph even if the caret has moved since.
	 */
	private int caretPosition;
	
	public AlignCommand(StyledTextEditor editor, int align) {
		super(editor);
		this.align = align;
	}
	
	public void execute() {
		caretPosition = editor.getCaretPosition();
		// The paragraph's parent is cast to BlockFlow, so the alignment is set on the enclosing
		// block, not on the paragraph itself.
		BlockFlow block = (BlockFlow)getViewer().getParagraphByPos(caretPosition).getParent();
		oldAlign = block.getHorizontalAligment();
		block.setHorizontalAligment(align);
		super.execute();
	}
	

	public void undo() {
		BlockFlow block = (BlockFlow)getViewer().getParagraphByPos(caretPosition).getParent();
		block.setHorizontalAligment(oldAlign);
		super.undo();
	}

}
