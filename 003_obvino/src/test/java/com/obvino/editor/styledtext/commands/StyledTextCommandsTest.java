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
import org.junit.Assume;
import org.junit.Test;

/**
 * The editor is an SWT canvas and lays text out with real fonts, so this needs a display; without
 * one (no X server) the test is skipped.
 */
public class StyledTextCommandsTest {

	@Test
	public void addTextAndStyleAreUndone() {
		Display display = null;
		try {
			display = new Display();
		} catch (Throwable e) {
			Assume.assumeNoException(e);
		}
		try {
			StyledTextEditor editor = new StyledTextEditor(new Shell(display));
			StyledTextViewer viewer = new StyledTextViewer();
			viewer.setText(new TextProperty("Hello world").getValue());
			editor.setViewer(viewer);
			editor.setBounds(0, 0, 300, 100);
			CommandStack stack = new CommandStack();

			editor.setCaretPosition(5);
			AddTextCommand add = new AddTextCommand(editor);
			add.setText(new TextStyle[] { new TextStyle(","), new TextStyle("\n"), new TextStyle("x") });
			stack.execute(add);
			assertEquals("Hello,\nx world", viewer.getText());
			stack.undo();
			assertEquals("Hello world", viewer.getText());

			ModifyStyleCommand bold = new ModifyStyleCommand(editor);
			bold.setSelStart(0);
			bold.setSelEnd(5);
			bold.setItemOn(true);
			bold.setStyleChange(SWT.BOLD);
			stack.execute(bold);
			assertEquals("<p><p align=\"Left\"><b>Hello</b> world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
			stack.undo();
			assertEquals("<p><p align=\"Left\">Hello world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
		} finally {
			display.dispose();
		}
	}

	@Test
	public void boldOffOverMixedSelectionLeavesPlainTextPlain() {
		Display display = null;
		try {
			display = new Display();
		} catch (Throwable e) {
			Assume.assumeNoException(e);
		}
		try {
			StyledTextEditor editor = new StyledTextEditor(new Shell(display));
			StyledTextViewer viewer = new StyledTextViewer();
			viewer.setText(new TextProperty("Hello world").getValue());
			editor.setViewer(viewer);
			editor.setBounds(0, 0, 300, 100);
			CommandStack stack = new CommandStack();

			ModifyStyleCommand bold = new ModifyStyleCommand(editor);
			bold.setSelStart(0);
			bold.setSelEnd(5);
			bold.setItemOn(true);
			bold.setStyleChange(SWT.BOLD);
			stack.execute(bold);
			ModifyStyleCommand plain = new ModifyStyleCommand(editor);
			plain.setSelStart(0);
			plain.setSelEnd(11);
			plain.setItemOn(false);
			plain.setStyleChange(SWT.BOLD);
			stack.execute(plain);
			assertEquals("<p><p align=\"Left\">Hello world</p></p>", new TextProperty(viewer.getSource(), null, null).getHTML());
		} finally {
			display.dispose();
		}
	}

	@Test
	public void joiningParagraphsKeepsTextOrder() {
		Display display = null;
		try {
			display = new Display();
		} catch (Throwable e) {
			Assume.assumeNoException(e);
		}
		try {
			StyledTextEditor editor = new StyledTextEditor(new Shell(display));
			StyledTextViewer viewer = new StyledTextViewer();
			viewer.setText(new TextProperty("Hello world").getValue());
			editor.setViewer(viewer);
			editor.setBounds(0, 0, 300, 100);
			CommandStack stack = new CommandStack();

			ModifyStyleCommand bold = new ModifyStyleCommand(editor);
			bold.setSelStart(6);
			bold.setSelEnd(11);
			bold.setItemOn(true);
			bold.setStyleChange(SWT.BOLD);
			stack.execute(bold);
			editor.setCaretPosition(11);
			AddTextCommand add = new AddTextCommand(editor);
			add.setText(new TextStyle[] { new TextStyle("\n"), new TextStyle("x") });
			stack.execute(add);
			assertEquals("Hello world\nx", viewer.getText());
			DeleteTextCommand join = new DeleteTextCommand(editor);
			join.setStart(11);
			join.setEnd(12);
			stack.execute(join);
			assertEquals("Hello worldx", viewer.getText());
		} finally {
			display.dispose();
		}
	}
}
