/*
 * Checks that RTFParser.parse turns an RTF string into TextStyle runs, with a "\n" run for each
 * \par, and fonts, sizes, styles and colors taken from the RTF tables and control words.
 */
package com.obvino.editor.styledtext;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class RTFParserTest {

	@Test
	public void parsesStyledRunsAndEmptyParagraphs() {
		String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\froman Times New Roman;}{\\f1\\fcharset161 Greek;}}"
			+ "{\\colortbl ;\\red255\\green0\\blue0;}\\f0\\fs24 \\b bold\\b0 \\i\\cf1 it\\par\\par {\\f1 \\'e1}\\par}";
		TextStyle[] text = new RTFParser().parse(rtf);
		String[] expected = { "bold", "it", "\n", "\n", "\u03b1" };
		assertEquals(expected.length, text.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text[i].getText());
		}
		assertEquals(SWT.BOLD, text[0].getFontStyle());
		assertEquals("Times New Roman", text[0].getFontName());
		// \fs counts half-points, so \fs24 gives size 12.
		assertEquals(12, text[0].getFontSize());
		assertEquals(SWT.ITALIC, text[1].getFontStyle());
		// \cf1 picks the first entry after the empty leading slot of the color table.
		assertEquals(new RGB(255, 0, 0), text[1].getColor().getRGB());
	}
}
