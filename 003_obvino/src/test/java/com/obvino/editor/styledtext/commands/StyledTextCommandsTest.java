/*
 * Drives the editor's undoable commands for adding text, changing bold and deleting through a GEF
 * CommandStack. After each execute and undo it checks the viewer's plain text and the HTML built
 * from its source. Each test gets a fresh display, editor, stack and viewer holding "Hello world".
 */
package com.obvino.editor.styledtext.commands;

import static org.junit.Assert.assertEquals;

import com.obvino.editor.styledtext.StyledTextEditor;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.styledtext.TextStyle;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor is an SWT canvas and lays text out with real fonts, so this needs a display; without
 * one (no X server) the test is skipped. Each test edits "Hello world" in an editor of its own.
 */
public class StyledTextCommandsTest {

	private Display display;
	private StyledTextEditor editor;
	private StyledTextViewer viewer;
	private CommandStack stack;

	@Before
	public void openEditor() {
		try {
			display = new Display();
		} catch (Throwable e) {
			// Marks the test skipped, not failed; display then stays null, which closeDisplay
			// checks.
			Assume.assumeNoException(e);
		}
		editor = new StyledTextEditor(new Shell(display));
		viewer = new StyledTextViewer();
		viewer.setText(new TextProperty("Hello world").getValue());
		editor.setViewer(viewer);
		editor.setBounds(0, 0, 300, 100);
		stack = new CommandStack();
	}

	@After
	public void closeDisplay() {
		if (display != null)
			display.dispose();
	}

	/** Turns bold on or off from start to end through the editor's style command. */
	private void setBold(int start, int end, boolean on) {
		ModifyStyleCommand bold = new ModifyStyleCommand(editor);
		bold.setSelStart(start);
		bold.setSelEnd(end);
		bold.setItemOn(on);
		bold.setStyleChange(SWT.BOLD);
		stack.execute(bold);
	}

	@Test
	public void addTextAndStyleAreUndone() {
		// Offset 5 is just after "Hello", so the runs are inserted before " world" and the "\n"
		// run splits the paragraph.
		editor.setCaretPosition(5);
		AddTextCommand add = new AddTextCommand(editor);
		add.setText(new TextStyle[] { new TextStyle(","), new TextStyle("\n"), new TextStyle("x") });
		stack.execute(add);
		assertEquals("Hello,\nx world", viewer.getText());
		stack.undo();
		assertEquals("Hello world", viewer.getText());

		setBold(0, 5, true);
		// The outer p wraps all blocks and the inner one carries each block's alignment; bold over
		// 0..5 covers "Hello" only.
		assertEquals("<p><p align=\"Left\"><b>Hello</b> world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
		stack.undo();
		assertEquals("<p><p align=\"Left\">Hello world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
	}

	@Test
	public void boldOffOverMixedSelectionLeavesPlainTextPlain() {
		setBold(0, 5, true);
		// The selection mixes bold "Hello" with plain " world"; turning bold off must clear the
		// first without marking the second.
		setBold(0, 11, false);
		assertEquals("<p><p align=\"Left\">Hello world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
	}

	@Test
	public void joiningParagraphsKeepsTextOrder() {
		// Making "world" bold leaves the first paragraph ending in a styled run before the new
		// break is added.
		setBold(6, 11, true);
		editor.setCaretPosition(11);
		AddTextCommand add = new AddTextCommand(editor);
		add.setText(new TextStyle[] { new TextStyle("\n"), new TextStyle("x") });
		stack.execute(add);
		assertEquals("Hello world\nx", viewer.getText());
		DeleteTextCommand join = new DeleteTextCommand(editor);
		// Offsets 11..12 hold the "\n", so deleting it joins the paragraphs with "x" still after
		// "world".
		join.setStart(11);
		join.setEnd(12);
		stack.execute(join);
		assertEquals("Hello worldx", viewer.getText());
	}
}
