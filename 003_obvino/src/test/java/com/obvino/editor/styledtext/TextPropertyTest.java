/*
 * Round-trips a TextProperty through its RTF and HTML forms. The sample holds the plain paragraph
 * from the constructor plus a centered block with a bold red Arial run and a subscript run. The
 * RTF form is read back with RTFParser and the HTML form with putHTML.
 */
package com.obvino.editor.styledtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class TextPropertyTest {

	private TextProperty sample() {
		TextProperty text = new TextProperty("plain");
		BlockStyle block = new BlockStyle();
		// 2 is PositionConstants.CENTER, written as \qc in RTF and align="Center" in HTML.
		block.setAlign(2);
		block.add(new TextStyle("bold", "Arial", 12, SWT.BOLD, 0, new RGB(255, 0, 0)));
		block.add(new TextStyle("2", "Arial", 10, 0, 1, new RGB(0, 0, 0)));
		text.getValue().add(block);
		return text;
	}

	@Test
	public void writesRtfThatReadsBack() {
		String rtf = sample().getRTF();
		assertTrue(rtf, rtf.startsWith("{\\rtf1") && rtf.contains("\\qc"));
		TextStyle[] back = new RTFParser().parse(rtf);
		// The plain paragraph, the "\n" between the two blocks, then the two runs of the sample
		// block.
		assertEquals(4, back.length);
		assertEquals("plain", back[0].getText());
		assertEquals("\n", back[1].getText());
		assertEquals("bold", back[2].getText());
		assertEquals(SWT.BOLD, back[2].getFontStyle());
		assertEquals(12, back[2].getFontSize());
		assertEquals(new RGB(255, 0, 0), back[2].getColor().getRGB());
		assertEquals(1, back[3].getExtStyle());
	}

	@Test
	public void htmlFormReadsBackEqual() throws Exception {
		TextProperty text = sample();
		String html = text.getHTML();
		assertTrue(html, html.contains("<p align=\"Center\"><font name=\"Arial\" size=\"12\" color=\"#ff0000\"><b>bold</b></font><sub>2</sub></p>"));
		TextProperty back = new TextProperty();
		back.putHTML(html);
		assertEquals(text, back);
	}
}
