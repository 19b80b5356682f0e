/*
 * Converts RTF text into a flat TextStyle array, one entry per text run, with a line-feed entry
 * between paragraphs. parseRTF runs a ScroogeXHTML conversion with this object as listener. For
 * each text element, beforeTextConversion finds its paragraph and that paragraph's position in the
 * document through non-public members reached by reflection, then files the element in document, a
 * list of per-paragraph run lists. parse turns each run's character properties into font, size,
 * style, script and colour, while parseAsString keeps only the text. document is rebuilt on every
 * parse, so one instance handles one conversion at a time.
 */
package com.obvino.editor.styledtext;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ScroogeXHTML;
import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocParagraph;
import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocument;
import de.telrera.scroogexhtml.events.BeforeTextConversionEvent;
import de.telrera.scroogexhtml.events.BeforeTextConversionListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * This class parses an RTF string and converts it
 * to a TextStyle[] array
 */
public class RTFParser implements BeforeTextConversionListener {
	private static final String SINGLE_QUOTE = "'"; 
	private static final String COMMA = ",";
	private static final String LF = "\n";
	
	private List document;
	private List paragraphs;
	private Method getParagraph;
	private Method getDocument;
	private Field pField;
	
	/**
	 * Looks up the non-public paragraph and document accessors and the paragraphs field once; a
	 * lookup failure is only printed and leaves that member null.
	 */
	public RTFParser() {
		try {
			getParagraph = ScroogeXHTMLDocText.class.getDeclaredMethod("getParagraph", new Class[]{});
			getParagraph.setAccessible(true);
			getDocument  = ScroogeXHTMLDocParagraph.class.getDeclaredMethod("getDocument", new Class[]{});
			getDocument.setAccessible(true);
			pField = ScroogeXHTMLDocument.class.getDeclaredField("paragraphs");
			pField.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
	}
	
	public TextStyle[] parse(String rtfText) {
		parseRTF(rtfText);
		return getTextStyle();
	}
	
	public TextStyle[] parseAsString(String rtfText) {
		parseRTF(rtfText);
		return getString();
	}

	private void parseRTF(String rtfText) {
		ScroogeXHTML parser = new ScroogeXHTML();
		parser.addBeforeTextConversionListener(this);
		// Fresh lists are made on each call, so runs from an earlier parse never mix in.
		document = new ArrayList();
		paragraphs = new ArrayList();
		
		parser.setReplaceFonts(new Properties());
		parser.convert(rtfText);
	}

	private TextStyle[] getString() {
		List styles = new ArrayList();
		for (int i = 0; i < document.size(); i++) {
			List elements = (List) document.get(i);
			for (int j = 0; j < elements.size(); j++) {
				ScroogeXHTMLDocText element = (ScroogeXHTMLDocText) elements.get(j);
				CharacterProperties cp = element.getCP();
				cp.getSize();
				TextStyle text = new TextStyle(element.getText(),
											   null, 0, 0, 0, null);
				styles.add(text);
			}
			// A line feed goes between paragraphs but not after the last one, so three paragraphs
			// give two line-feed entries.
			if (i < document.size() - 1) {
				styles.add(new TextStyle(LF, null,0,0,0,null));
			}
		}
		TextStyle[] styleArray = new TextStyle[styles.size()];
		for (int i = 0; i < styles.size(); i++) {
			styleArray[i] = (TextStyle) styles.get(i);
		}
		return styleArray;
	}
	
	// rtf parser stuff
	public void beforeTextConversion(BeforeTextConversionEvent evt) {
		ScroogeXHTMLDocText element = evt.getTextElement();
		// mark the text as already encoded
		element.setEncoded(true);
		ScroogeXHTMLDocParagraph paragraph = getParagraph(element);
		List paragraphChildren = getParagraphChidren(paragraph);
		
		// An element is filed only once, even if the event fires again for it.
		if(paragraphChildren.indexOf(element)<0) paragraphChildren.add(element);
	}

	private ScroogeXHTMLDocParagraph getParagraph(ScroogeXHTMLDocText element) {
		ScroogeXHTMLDocParagraph paragraph = null;
		try {
			paragraph = (ScroogeXHTMLDocParagraph) getParagraph.invoke(element, new Object[]{});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paragraph;
	}

	private List getParagraphChidren(ScroogeXHTMLDocParagraph paragraph) {
		// idx is the paragraph's position in the whole document, so it can lie beyond the lists
		// built so far.
		int idx = getParagraphIdx(paragraph);
		List children = null;
		// fill lists
		if(idx < document.size()) children = (List) document.get(idx);
		
		// With two lists present and idx 4, lists are added at 2, 3 and 4, and the new list
		// replaces the padding at 4; the paragraph is recorded only on this first visit.
		if(children == null) {
			children = new ArrayList();
			// paragraphs without text keep an empty list
			for(int i=document.size(); i<=idx; i++) {
				document.add(new ArrayList());
			}
			document.set(idx, children);
			paragraphs.add(paragraph);
			return children;
		} else return children;
	}

	private int getParagraphIdx(ScroogeXHTMLDocParagraph paragraph) {
		int index = 0;
		try {
			ScroogeXHTMLDocument doc 
				= (ScroogeXHTMLDocument) getDocument.invoke(paragraph, new Object[]{});
			// Reads the document's private paragraph Vector; if anything fails, the error is
			// printed and index 0 is used.
			Vector paragraphs =(Vector) pField.get(doc);
			index = paragraphs.indexOf(paragraph);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return index;
	}
	
	private TextStyle[] getTextStyle() {
		List styles = new ArrayList();
		for (int i = 0; i < document.size(); i++) {
			List elements = (List) document.get(i);
			for (int j = 0; j < elements.size(); j++) {
				ScroogeXHTMLDocText element = (ScroogeXHTMLDocText) elements.get(j);
				CharacterProperties cp = element.getCP();
				int size = cp.getSize();
				int style = 0;
				// Bold and italic are OR-ed into SWT font style bits; subscript wins over
				// superscript when both are set.
				if (cp.getBold()) style |= SWT.BOLD;
				if (cp.getItalic()) style |= SWT.ITALIC;
				int extStyle = 0;
				// 1 = subscript, 2 = superscript
				if (cp.getSubscript()) extStyle = 1;
				else if (cp.getSuperscript()) extStyle = 2;
				String font = cp.getFont();
				// Keeps only the first name of a font list and drops its surrounding single quotes,
				// so "'Times New Roman',serif" becomes Times New Roman.
				if (font.indexOf(COMMA) >= 0) {
					font = font.substring(0, font.indexOf(COMMA));
				}
				if (font.startsWith(SINGLE_QUOTE) && font.endsWith(SINGLE_QUOTE)) {
					font = font.substring(1, font.length() - 1);
				}
				String colorValue = cp.getColor();
				// The colour is read as #RRGGBB hex pairs, so "#1A2B3C" gives red 26, green 43 and
				// blue 60.
				int red = Integer.parseInt(colorValue.substring(1, 3), 16);
				int green = Integer.parseInt(colorValue.substring(3, 5), 16);
				int blue = Integer.parseInt(colorValue.substring(5, 7), 16);
				RGB color = new RGB(red, green, blue);
				TextStyle text = new TextStyle(element.getText(),
											   font, size, style, extStyle, color);
				styles.add(text);
			}
			if (i < document.size() - 1) {
				styles.add(new TextStyle(LF));
			}
		}
		TextStyle[] styleArray = new TextStyle[styles.size()];
		for (int i = 0; i < styles.size(); i++) {
			styleArray[i] = (TextStyle) styles.get(i);
		}
		return styleArray;
	}
}
