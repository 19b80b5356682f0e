/*
 * Converts two RTF documents with one converter and searches the XHTML for the styled spans, the
 * character from the font with charset 161, and the escaped Unicode and markup characters.
 */
package de.telrera.scroogexhtml;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScroogeXHTMLTest {

	/**
	 * Only the opening of the document and its font table; each call appends a body ending in
	 * \\par} that closes the outer group.
	 */
	private static final String FONTS = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}{\\f1\\fcharset161 Greek;}}";

	@Test
	public void convertsBoldItalicAndGreek() {
		ScroogeXHTML converter = new ScroogeXHTML();
		String xhtml = converter.convert(FONTS + "\\f0\\fs20 a \\b bold\\b0  \\i italic\\i0  {\\f1 \\'e1} \\u946?<\\par}");
		// \\fs20 is in half points, so the span shows 10pt, and font 0 comes out as Arial with its
		// fallbacks.
		assertTrue(xhtml, xhtml.contains("\"font-weight:bold;font-family:Arial,Helvetica,sans-serif;color:#000000;font-size:10pt;\">bold</span>"));
		assertTrue(xhtml, xhtml.contains("font-style:italic;") && xhtml.contains(">italic</span>"));
		assertTrue(xhtml, xhtml.contains(">&#945;</span>"));
		assertTrue(xhtml, xhtml.contains(" &#946;&lt;</span>"));
		// the Greek codepage of the last document does not carry over to the next one
		xhtml = converter.convert(FONTS + "\\f0 caf\\'e9\\par}");
		assertTrue(xhtml, xhtml.contains("caf&#233;"));
	}
}
