package com.obvino.editor.styledtext;

import com.obvino.common.interfaces.TextElement;
import com.obvino.misc.EMPFormatter;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.rtf.RtfWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * "Property value", which represents styled text
 * 
 */
public class TextProperty implements IPropertySource, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The styled text.
	 */
	private List<BlockStyle> source = new ArrayList<BlockStyle>();
	private static final Logger logger = Logger.getLogger(TextProperty.class);
	/**
	 * Size of the text, without margins. 
	 */
	private Dimension size;
	/**
	 * Model this value belongs to.
	 */
	private transient IPropertySource model;
	
	/**
	 * Minimum size of the text, without margins.
	 */
	public static Dimension MINIMUM_SIZE = new Dimension(100, 20);
	/**
	 * Indicates that size does not need to be checked. 
	 */
	public static Dimension AUTO_SIZE = new Dimension(-1, -1);
	public final static String EMPTY_STRING = "";
	
	/** Creates a value with an empty text. */
	public TextProperty() {
		// The empty text is one paragraph holding one item with an empty string.
		this(getEmptyText(), AUTO_SIZE, null);
	}

	/**
	 * Creates a text with a single tag with default style and given string
	 * value.
	 * 
	 * @param value
	 *            String value.
	 */
	public TextProperty(String value) {
		this(getStringText(value), AUTO_SIZE, null);
	}

	
	/**
	 * Creates a text from the given list of text elements ({@link TextElement}).
	 * 
	 * This does not check validity of the input, so could theoretically
	 * cause some weird errors.
	 * 
	 * @param elements List of text elements.
	 */
	public TextProperty(List<TextElement> elements) {
		this(addTextElements(elements), AUTO_SIZE, null);
	}
	/**
	 * Creates a text with a single tag with default style and given string
	 * value for URL linking.
	 * 
	 * @param text
	 *            String value.
	 * @param url
	 *            URL for link.
	 */
	public TextProperty(String text, String url) {
		this(getStringURLText(text, url), AUTO_SIZE, null);
	}
	/**
	 * Constructor
	 * 
	 * @param source
	 *            Source list of styled text parts.
	 * @param size
	 *            Size, without margins.
	 * @param model
	 */
	public TextProperty(List source, Dimension size, IPropertySource model) {
		this.source.addAll(source);
		this.size = size;
		this.model = model;
		// alignOptions and ALIGN are static and filled by the first instance built through this
		// constructor. getAlign, getHTMLExt and putHTMLDOM rely on them, and the four-argument
		// constructor does not fill them.
		if (alignOptions == null) {
			initAlignOptions();
		}
	}
	/**
	 * Constructor that does not initialize the alignment tables.
	 * 
	 * @param source
	 *            Source list of styled text parts.
	 * @param size
	 *            Size, without margins.
	 * @param model
	 * @param debug
	 *            Not used.
	 */
	public TextProperty(List source, Dimension size, IPropertySource model, boolean debug) {
		this.source.addAll(source);
		this.size = size;
		this.model = model;
	}
	/**
	 * Returns property value (styled text)
	 * 
	 * @return Property value (styled text) 
	 */
	public Object getEditableValue() {
		return this;
	}
	/**
	 * Returns property descriptors.
	 * 
	 * @return Empty array.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[0];
	}
	/**
	 * Returns property value.
	 * @param id Property id.  
	 */
	public Object getPropertyValue(Object id) {
		return null;
	}
	/**
	 * Checks if the property is set.
	 * 
	 * @param id Property id.
	 * @return Always <b>false</b>.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/**
	 * Resets property. No function.
	 * @param id Property id 
	 */
	public void resetPropertyValue(Object id) {
		return;
	}

	/**
	 * Installs property. No function
	 * 
	 * @param id Id of the property.
	 * @param value Value of the property.
	 */
	public void setPropertyValue(Object id, Object value) {
		return;
	}

	public List<BlockStyle> getValue() {
		// A null source is reported as a fresh empty list, which is not stored.
		if (source == null) {
			return new ArrayList<BlockStyle>();
		}
		return source;
	}
	/**
	 * Adds a list of paragraphs.
	 * 

	 * @param newSource List of paragraphs.
	 */
	public void add(List newSource) {
		// add needs at least one existing paragraph. The first new paragraph is merged into the
		// last existing one, and each later paragraph becomes a new block that keeps its
		// alignment.
		BlockStyle p = (BlockStyle)source.get(source.size() - 1);
		for (int i = 0; i < newSource.size(); i++) {
			if (i % 10 == 0) System.out.println(i);
			BlockStyle pPrime = (BlockStyle)newSource.get(i);
			if (i > 0) {
				p = new BlockStyle();
				p.setAlign(pPrime.getAlign());
				source.add(p);
			}
			for (int j = 0; j < pPrime.size(); j++) {
				TextStyle t = (TextStyle)pPrime.get(j);
				try {
					TextStyle newT = (TextStyle)t.clone();
					// The URL is set again explicitly on the clone.
					newT.setUrl(t.getUrl());
					p.add(newT);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adds a new paragraph.
	 */
	public void addParagraph() {
		source.add(new BlockStyle());
	}

	/**
	 * Returns size of this value (styled text).
	 * 
	 * @return Size of this object (text).
	 */
	public Dimension getSize() {
		return size;
	}
	/**
	 * Returns model.
	 * 
	 * @return Model.
	 */
	public IPropertySource getModel() {
		return model;
	}
	/**
	 * Installs model.
	 */
	public void setModel(IPropertySource model) {
		this.model = model;
	}
	/**
	 * Returns string representation of the text.
	 */
	public String toString() {
		StringBuffer rc = new StringBuffer();
		for (int i = 0; i < source.size(); i++) {
			BlockStyle p = (BlockStyle)source.get(i);
			for (int j = 0; j < p.size(); j++) {
				rc.append(((TextStyle)p.get(j)).getText());
			}
		}
		return rc.toString();
	}
	/**
	 * Returns list of string representations of blocks.
	 * 
	 * @return List of string representations of blocks.
	 */
	public List<String> getListofLineStrings(){
		List<String> rc = new ArrayList<String>();
		for (int i = 0; i < source.size(); i++) {
			StringBuffer buff = new StringBuffer();
			BlockStyle p = (BlockStyle)source.get(i);
			for (int j = 0; j < p.size(); j++) {
				buff.append(((TextStyle)p.get(j)).getText());
			}
			rc.add(buff.toString());
		}
		return rc;
	}

	/**
	 * Initializes source for the empty text.
	 * 
	 * @return Source list of styled text parts.
	 */
	private static List<BlockStyle> getEmptyText() {
		return getStringText(EMPTY_STRING);
	}
	
	/**
	 * Initializes source for the text value with one style (default).
	 * 
	 * @param s Text of the single tag.
	 * @return Source list of styled text parts.
	 */
	private static List<BlockStyle> getStringText(String s) {
		List<BlockStyle> text = new ArrayList<BlockStyle>();
		BlockStyle paragraph = new BlockStyle();
		paragraph.add(new TextStyle(s));
		text.add(paragraph);
		return text;
	}

	/**
	 * Initializes source for the text value out of text parts.
	 * 
	 * @param elements Text parts of the single paragraph.
	 * @return Source list of styled text parts.
	 */
	private static List<BlockStyle> addTextElements(List<TextElement> elements) {
		List<BlockStyle> text = new ArrayList<BlockStyle>();
		BlockStyle paragraph = new BlockStyle();
		paragraph.addAll(elements);
		text.add(paragraph);
		return text;
	}

	/**
	 * Initializes source for URL text value with one style (default).
	 * 
	 * @param s Text of the single tag.
	 * @param url URL of the single tag.
	 * @return Source list of styled text parts.
	 */
	private static List getStringURLText(String s, String url) {
		List<BlockStyle> text = new ArrayList<BlockStyle>();
		BlockStyle paragraph = new BlockStyle();
		TextStyle t = new TextStyle(s);
		t.setUrl(url);
		paragraph.add(t);
		text.add(paragraph);
		return text;
	}

	/**
	 * Returns sub-text from this text starting at 
	 * some position. 
	 * 
	 * @param start Index, where to start.
	 * @param length Length of the fragment.
	 * @return Source text part.
	 */
	public List getSubstring(int start, int length) {
		return getSubstringAsString(start, length);
	}
	/**
	 * Returns sub-text from this text starting at 
	 * some position in the form of the TextProperty
	 *  object. 
	 * 
	 * @param start Index, where to start.
	 * @param length Length of the fragment.
	 * @return Source text part.
	 */
	public TextProperty substring(int start, int length) {
		List rc = getSubstringAsString(start, length);
		return new TextProperty(rc, AUTO_SIZE, null);
	}
	/**
	 * Returns the paragraphs with the text parts covering the given range. 
	 * 
	 * @param start Start position.
	 * @param length Length of the part.
	 * @return List of paragraphs.
	 */
	private List getSubstringAsString(int start, int length) {
		List<BlockStyle> rc = new ArrayList<BlockStyle>();
		BlockStyle newP = new BlockStyle();
		int position = 0;
		for (int i = 0; i < source.size(); i++) {
			BlockStyle p = (BlockStyle)source.get(i);
			// Each output paragraph keeps the alignment of its source paragraph. A paragraph is
			// added even when no text falls in the range.
			newP.setAlign(p.getAlign());
			for (int j = 0; j < p.size(); j++) {
				TextStyle t = (TextStyle)p.get(j);
				String text = null;
				int itemLen = t.getText().length();
				// The item lies entirely inside [start, start+length], so it is copied whole.
				if (position >= start && position + itemLen <= start + length) {
					// copy the whole item
					text = t.getText();
				} else 
				if (position <= start + length && position + itemLen >= start) {
					// copy a part of the item
					text = t.
					getText().
					substring(
						Math.max(start - position, 0),
						Math.min(position + itemLen, start + length) - position);
				}
				if (text != null) {
					// add text fragment as an item.
					TextStyle newT = new TextStyle(
						text, 
						t.getFont(), 
						t.getExtStyle(), 
						t.getColor());
					newT.setUrl(t.getUrl());
					newP.add(newT);
				}
				position += itemLen;
			}
			rc.add(newP);
			newP = new BlockStyle();
			// A paragraph break counts as one character of position. With paragraphs "ab" and
			// "cd", "c" is at position 3, not 2.
			position++;
		}
		return rc;
	}

	/**
	 * Removes empty text parts and empty paragraphs. 
	 * 
	 * @return Trimmed TextProperty object.
	 */
	public TextProperty trim() {
		List<BlockStyle> rc = new ArrayList<BlockStyle>();
		BlockStyle newP = new BlockStyle();
		for (int i = 0; i < source.size(); i++) {
			BlockStyle p = (BlockStyle)source.get(i);
			newP.setAlign(p.getAlign());
			for (int j = 0; j < p.size(); j++) {
				TextStyle t = (TextStyle)p.get(j);
				// Only items whose text equals "" are skipped; the URL of every kept item is
				// carried over.
				if ("".equals(t.getText())) {
					continue;
				}
				String text = null;
				text = t.getText();
				if (text != null) {
					// add text fragment as an item.
					TextStyle newT = new TextStyle(
						text, 
						t.getFont(), 
						t.getExtStyle(), 
						t.getColor());
					newT.setUrl(t.getUrl());
					newP.add(newT);
				}
			}
			// Empty paragraphs before the first non-empty one are dropped. Once something has been
			// kept, empty paragraphs are still appended here and removed by the loop below.
			if (newP.size() > 0 || rc.size() > 0) {
				rc.add(newP);
				newP = new BlockStyle();
			}
		}
		// The loop walks backwards, so removing an entry does not shift the indexes that are still
		// to be visited.
		for (int i = rc.size(); i > 0; i--) {
			BlockStyle p = (BlockStyle)rc.get(i-1);
			if (p.isEmpty()) {
				rc.remove(i-1) ;
			}
		}
		return new TextProperty(rc, AUTO_SIZE, null);
	}
	/**
	 * Returns HTML-representation.
	 * 
	 * @return HTML-representation.
	 */
	public String getHTML() {
		return getHTMLExt(true, "");
	}
	static String[] ALIGN;
	/**
	 * Returns HTML-representation.
	 * 
	 * @return HTML-representation.
	 */
	public String getHTMLExt(boolean internalFormat, String linkTarget) {
		// The whole output is wrapped in one outer <p> element, which putHTMLDOM takes as the
		// root. Each paragraph is a nested <p> or <div>.
		StringBuffer out = new StringBuffer("<p>");
		boolean openUrl = false;
		String paragraphTag;
		if (internalFormat) {
			paragraphTag = "p";
		} else {
			paragraphTag = "div";
		}
		for (int i = 0; i < source.size(); i++) {
			BlockStyle p = (BlockStyle)source.get(i);
			out.
				append("<").
				append(paragraphTag).
				append(" align=\""+ALIGN[Math.max(p.getAlign() - 1, 0)]+"\">");
			for (int j = 0; j < p.size(); j++) {
				TextStyle t = (TextStyle)p.get(j);
				// Ext style bit 8 marks a link. An anchor left open by earlier items is closed as
				// soon as an item without that bit appears.
				if (openUrl && (t.getExtStyle() & 8) == 0) {
					/*
					 * Last url tag is still open - close it. 
					 */
					out.append("</a>");
					openUrl = false;
				}
				// Closing tags are inserted at the front, so they close in reverse opening order.
				// For example, bold plus italic gives "<b><i>" and then "</i></b></font>".
				StringBuffer closeTags = new StringBuffer();
				if (!t.isDefault()) {
					RGB rgb = t.getColor().getRGB();
					String r = Integer.toHexString(rgb.red);
					// Each channel is padded to two hex digits. A red value of 10 gives "a", which
					// becomes "0a", so the color is always six digits.
					if (r.length() < 2) r = "0" + r;
					String g = Integer.toHexString(rgb.green);
					if (g.length() < 2) g = "0" + g;
					String b = Integer.toHexString(rgb.blue);
					if (b.length() < 2) b = "0" + b;
					String color = r + g + b;
					int fsize = t.getFontSize();
					if (internalFormat) {
						out.
							append("<font name=\"").
							append(t.getFontName()).
							append("\" size=\"").
							append(fsize).
							append("\" color=\"#").
							append(color).
							append("\">");
					} else {
						out.
							append("<font style=\"font-face:").
							append(t.getFontName()).
							append(";font-size:").
							append(fsize).
							append("pt;").
							append("color:#").
							append(color).
							append("\">");
					}
					closeTags.append("</font>");
				} 
				if ((t.getFontStyle() & SWT.BOLD) != 0) {
					out.append("<b>");
					closeTags.insert(0, "</b>");
				}
				if ((t.getFontStyle() & SWT.ITALIC) != 0) {
					out.append("<i>");
					closeTags.insert(0, "</i>");
				}
				if ((t.getExtStyle() & 1) != 0) {
					out.append("<sub>");
					closeTags.insert(0, "</sub>");
				} else if ((t.getExtStyle() & 2) != 0) {
					out.append("<sup>");
					closeTags.insert(0, "</sup>");
				}
				if ((t.getExtStyle() & 8) != 0) {
					if (!openUrl) {
						String target = "";
						if (!"".equals(linkTarget)) {
							target = 
								" target=\""+linkTarget+"\"";
						}
						out.
							append("<a href=\"").
							append(
							t.getUrl().
							replaceAll("&", "&amp;").
							replaceAll("<", "&lt;").
							replaceAll(">", "&gt;")).
							append("\"").
							append(target).
							append(" >");
					}
					TextStyle nextText = null;
					/*
					 * Some optimizations: try to find out if this link tag
					 * has a followup with same URL
					 */
					if (!internalFormat) { 
						if (j < p.size() - 1) {
							nextText = (TextStyle)p.get(j + 1);
						} else if (i < source.size() - 1) {
							BlockStyle nextPar = (BlockStyle)source.get(i + 1);
							if (nextPar.size() > 0) {
								nextText = (TextStyle)nextPar.get(0);
							}
						}
					}
					// Only in the external format are neighboring items with the same URL joined
					// under one anchor. The lookahead reaches across into the first item of the
					// next paragraph.
					if (!internalFormat && 
						nextText != null && 
						t.getUrl().equals(nextText.getUrl())) {
						/*
						 * Keep only this open - add next.
						 */
						openUrl = true;
					} else {
						/* 
						 * Last url tag detected - close it.
						 */
						if (openUrl) {
							// The anchor was opened before this item's own tags, so it is closed
							// after them.
							closeTags.append("</a>");
						} else {
							// The anchor was opened inside this item's tags, so it must close
							// before them.
							closeTags.insert(0, "</a>");
						}
						openUrl = false;
					}
				}
				logger.debug(t.getText());
				String text = t.getText();
				try {
					String empText;
					empText = EMPFormatter.toEMP(t.getText());
					text = EMPFormatter.toHTML(empText);
					logger.debug(t.getText() + "\n\t" + empText + "\n\t" + text);
					out.append(text);
				} catch (IllegalArgumentException e) {
					// When EMPFormatter rejects the text, only &, < and > are escaped. The & is
					// replaced first, so the entities produced for < and > are not escaped again.
					out.append(text.
					replaceAll("&", "&amp;").
					replaceAll("<", "&lt;").
					replaceAll(">", "&gt;"));
				}
				out.append(closeTags);
			}
			out.append("</").append(paragraphTag).append(">");
		}
		String rc = out.append("</p>").toString();
		return rc;
	}
	/**
	 * Per-thread caches of DOM parsers and XML input sources.
	 */
	private static Map parsers = 
		Collections.synchronizedMap(new WeakHashMap());
	private static Map srcs = 
		Collections.synchronizedMap(new WeakHashMap());
	private XMLInputSource getSrc() {
		XMLInputSource src;
		Thread current = Thread.currentThread();
		if (srcs.containsKey(current)) {
			src = (XMLInputSource)srcs.get(current);
		} else {
			src = new XMLInputSource(null, null, null);
			srcs.put(current, src);
		}
		return src;
	}
	public void putHTML(String html) throws Exception {
		putHTMLDOM(html);
	}
	/**
	 * Sets this TextProperty using the styled text represented as 
	 * HTML.
	 * 
	 * <p>The input is parsed with SAX.</p>
	 * 
	 * @param html HTML-representation.
	 * @throws Exception if errors occur.
	 */
	public void putHTMLSAX(String html) throws Exception {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// external entities are not resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			SAXContentHandler handler = new SAXContentHandler();
			xmlReader.setContentHandler(handler);
			// Parse the input
			java.io.Reader reader = new StringReader(html);
			InputSource src = new InputSource();
			src.setCharacterStream(reader);
			xmlReader.parse(src);
			// Parsing with SAX starts from a single empty paragraph, because add merges its first
			// pasted paragraph into the last existing one.
			source = new ArrayList<BlockStyle>();
			source.add(new BlockStyle());
			this.add(handler.getResult());
	}

	/**
	 * Sets this TextProperty using the styled text represented as 
	 * HTML.
	 * 
	 * <p>The input is parsed with the XERCES DOM parser.</p>
	 * 
	 * @param html HTML-representation.
	 * @throws Exception if errors occur.
	 */
	public void putHTMLDOM(String html) throws Exception {
		String html2 = EMPFormatter.toHTML(html);
		logger.debug("'"+html+"'->'"+html2+"'");
		java.io.Reader reader = new StringReader(html);
		XMLInputSource src = getSrc();
		src.setCharacterStream(reader);
		DOMParser parser = getParser();
		parser.parse(src);
		Document rc = parser.getDocument();
		// The first child of the document is taken as the root wrapper, and only its direct
		// children are walked.
		Node p = (Node)rc.getChildNodes().item(0);
		List text = new ArrayList();
		BlockStyle block = null;
		NodeList children = p.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node child = (Node)children.item(i);
			// A <p> child starts a new block and takes its align attribute. An unknown align value
			// becomes 0.
			if (child.getNodeName().equalsIgnoreCase("p")) {
				block = newBlock(text, block);
				Node align = child.
					getAttributes().getNamedItem("align");
				if (align != null) {
					block.setAlign(getAlign(align.getNodeValue()));
				}
				NodeList blockChildren = child.getChildNodes();
				for (int j = 0; j < blockChildren.getLength(); j++) {
					getTextStyle(
						(Node)blockChildren.item(j), 
						block, 
						new TextStyle(""));
				}
			} else
			if (child.getNodeName().equalsIgnoreCase("br")) {
				// A <br> child starts a new block.
				block = newBlock(text, block);
			} else {
				// Bare content before any <p> or <br> opens a block only when it is the very first
				// child. Other bare content goes into the current block.
				if (i == 0) {
					block = newBlock(text, block);
				}
				getTextStyle(child, block, new TextStyle(""));
			}
		}
		// The last block always gets at least one item; an empty one gets an empty item.
		if (block != null && block.size() == 0) {
			block.add(new TextStyle(""));
		}
		// The parsed list replaces the text only after parsing has succeeded. If parsing throws,
		// the old text is left in place.
		source = text;
	}
	/**
	 * Returns the DOM parser cached for the current thread.
	 * 
	 * @return DOM parser.
	 * @throws SAXException if the parser features cannot be set.
	 */
	private DOMParser getParser() throws SAXException {
		Thread current = Thread.currentThread();
		DOMParser parser;
		if (parsers.containsKey(current)) {
			parser = (DOMParser)parsers.get(current);
		} else {
			parser = new DOMParser();
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parsers.put(current, parser);
		}
		return parser;
	}
		/**
	 * Extracts styled text information.
	 * 
	 * @param node Text node.
	 * @param block Block, where styled text information is stored.
	 * @param paragraph Styled text status at start.
	 */
	private void getTextStyle(Node node, BlockStyle block, TextStyle paragraph) {
		if (node.getNodeName().equalsIgnoreCase("#text")) {
			/* 
			 * Text found. 
			 */
			String text = node.getNodeValue().
			replaceAll("&lt;", "<").
			replaceAll("&gt;", ">").
			replaceAll("&amp;","&");
			// A copy of the style in force at this point is stored with the text. The shared
			// paragraph object keeps changing as the walk goes on.
			TextStyle newParagraph = new TextStyle(
				text,
				paragraph.getFontName(),
				paragraph.getFontSize(),
				paragraph.getFontStyle(),
				paragraph.getExtStyle(),
				paragraph.getColor().getRGB());
			newParagraph.setUrl(paragraph.getUrl());
			block.add(newParagraph);
		}
		else{
			/*
			 * Try to extract bold/italics/etc information, if any.
			 */
			if (node.getNodeName().equalsIgnoreCase("b")) {
				// Style bits are OR'ed in on entry and subtracted on exit. The subtraction assumes
				// the bit was clear before this tag, so it undoes only this tag.
				paragraph.setFontStyle(paragraph.getFontStyle() | SWT.BOLD);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("i")) {
				paragraph.setFontStyle(paragraph.getFontStyle() | SWT.ITALIC);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("sub")) {
				paragraph.setExtStyle(paragraph.getExtStyle() | 1);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("sup")) {
				paragraph.setExtStyle(paragraph.getExtStyle() | 2);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("a")) {
				// Bit 8 marks a link; the href, if present, becomes the URL of the text below it.
				paragraph.setExtStyle(paragraph.getExtStyle() | 8);
				NamedNodeMap attrs = node.getAttributes();
				Node url = attrs.getNamedItem("href");
				if (url != null) {
					paragraph.setUrl(url.getNodeValue());
				}
			} else
			if (node.getNodeName().equalsIgnoreCase("small")) {
				paragraph.setExtStyle(paragraph.getExtStyle() | 16);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("font")) {
				NamedNodeMap attrs = node.getAttributes();
				Node fontName = attrs.getNamedItem("name");
				if (fontName != null) {
					paragraph.setFontName(fontName.getNodeValue());
				}
				Node fontSize = attrs.getNamedItem("size");
				if (fontSize != null) {
					// The size attribute must be a plain integer; otherwise a
					// NumberFormatException ends the parse.
					int fsize = new Integer(fontSize.getNodeValue()).intValue();
					paragraph.setFontSize(fsize);
				}
				Node fontColor = attrs.getNamedItem("color");
				if (fontColor != null) {
					String colorValue = fontColor.getNodeValue();
					// The color is expected as "#rrggbb". For "#ff8000" this gives 255, 128 and 0;
					// a shorter value throws.
					int red = Integer.parseInt(colorValue.substring(1, 3), 16);
					int green = Integer.parseInt(colorValue.substring(3, 5), 16);
					int blue = Integer.parseInt(colorValue.substring(5, 7), 16);
					RGB color = new RGB(red, green, blue);
					paragraph.setColor(color);
				}
			}
			/*
			 * Process children.
			 */
			if (node.hasChildNodes()) {
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++){
					Node child = (Node)children.item(i);
					getTextStyle(child, block, paragraph);
				}
			}
			/*
			 * In exit, reset fields to initial level
			 */
			if (node.getNodeName().equalsIgnoreCase("b")) {
				paragraph.setFontStyle(
						paragraph.getFontStyle() - SWT.BOLD);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("i")) {
				paragraph.setFontStyle(
						paragraph.getFontStyle() - SWT.ITALIC);
			}
			else
			if (node.getNodeName().equalsIgnoreCase("sub")) {
				paragraph.setExtStyle(paragraph.getExtStyle() - 1);
				paragraph.setFontSize(paragraph.getFontSize());
			}
			else
			if (node.getNodeName().equalsIgnoreCase("sup")) {
				paragraph.setExtStyle(paragraph.getExtStyle() - 2);
				paragraph.setFontSize(paragraph.getFontSize());
			}
			else
			if (node.getNodeName().equalsIgnoreCase("small")) {
				paragraph.setExtStyle(paragraph.getExtStyle() - 16);
			} 
			else
			if (node.getNodeName().equalsIgnoreCase("font")) {
				// On leaving <font>, name, size and color go back to the defaults in Resource, not
				// to the values of an outer font tag.
				paragraph.setFontName(Resource.getDefaultFont().getName());
				paragraph.setFontSize(Resource.getDefaultFont().getHeight());
				paragraph.setColor(Resource.getDefaultColor());
			}
		}
	}
	/**
	 * Returns RTF-string.
	 * 
	 * @return RTF-string.
	 */
	public String getRTF() {
		String rtfText = "";
		// An empty source yields "", without creating a document.
		if (source.size() > 0) {
			com.lowagie.text.Document doc = new com.lowagie.text.Document();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			RtfWriter writer = RtfWriter.getInstance(doc, out);
			doc.open();
			for (int i = 0; i < source.size(); i++) {
				try {
					Paragraph par = new Paragraph();
					BlockStyle paragraph = (BlockStyle)source.get(i);
					// Align value minus one: left 1 gives 0, center 2 gives 1; right 4 uses the library's right constant.
					par.setAlignment(paragraph.getAlign() == 4 ? com.lowagie.text.Element.ALIGN_RIGHT : paragraph.getAlign() - 1);
					for (int j = 0; j < paragraph.size(); j++) {
						TextStyle item = (TextStyle)paragraph.get(j);
						org.eclipse.swt.graphics.RGB color = 
							item.getColor().getRGB();
						BaseFont bf = null;
						Font awtFont = 
							new Font(
								item.getFontName(),
								item.getFontSize(),
								0);
						Color awtColor = 
							new Color(color.red, color.green, color.blue);
						bf = new DefaultFontMapper().awtToPdf(awtFont);
						// Through reflection, the mapped font's family name is replaced with the
						// name requested by the item. Any failure is only printed, and the mapped
						// name stays.
						setFamilyName(bf, item.getFontName());
						
						com.lowagie.text.Font font = 
							new com.lowagie.text.Font(bf);
						String style = "";
						if ((item.getFontStyle() & SWT.BOLD) != 0) {
							style = "bold";
						}
						if ((item.getFontStyle() & SWT.ITALIC) != 0) {
							style += ",italic";
						}
						// Italic without bold leaves ",italic", which this trims to "italic".
						if (style.startsWith(",")) {
							style = style.substring(1);
						}
						font.setStyle(style);
						font.setColor(awtColor);
						Chunk chunk = new Chunk(item.getText());
						chunk.setFont(font);
						int size = item.getFontSize();
						// Superscript raises the chunk by its font size, and subscript lowers it
						// by the same amount.
						if ((item.getExtStyle() & 2) != 0) {
							chunk.setTextRise(item.getFontSize());
						} else
						if ((item.getExtStyle() & 1) != 0) {
							chunk.setTextRise(-item.getFontSize());
						}
						font.setSize(size);
						par.add(chunk);
					}
					doc.add(par);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
			// The writer is closed before the stream is read, so the buffered RTF is included.
			writer.close();
			rtfText = out.toString();
			doc.close();
			return rtfText;
		} else {
			return rtfText;
		}
	}
	public boolean equals(Object other) {
		if (other == null || ! (other instanceof TextProperty)) {
			return false;
		}
		// Equality compares the paragraph lists only; size and model are ignored.
		return this.source.equals(((TextProperty)other).source);
	}
	/**
	 * Sets the family name of the base font through reflection.
	 * 
	 * @param bf Base font.
	 * @param name Family name.
	 */
	private void setFamilyName(BaseFont bf, String name) {
		try {
			java.lang.reflect.Field familyName = 
				bf.getClass().getDeclaredField("FamilyName");
			familyName.setAccessible(true);
			familyName.set(bf, name);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
}
	static Map<String, Integer> alignOptions;
	/**
	 * Returns align option as an integer value, for a 
	 * string, presented as an alignment parameter value.
	 * 
	 * @param option Alignment parameter value.
	 * @return Align option, or 0 if the value is unknown.
	 */
	public static int getAlign(String option) {
		// Unknown or null-mapped options give 0.
		Integer align = (Integer)alignOptions.get(option);
		if (align != null) {
			return align.intValue();
		} else {
			return 0;
		}
	}
	/**
	 * Adds a new block to the text, from the previous block, 
	 * if one is open.
	 * 
	 * @param text List of all blocks.
	 * @param block Open block.
	 * @return Reference to the new open block.
	 */
	private BlockStyle newBlock(List text, BlockStyle block) {
		// An open block left empty gets an empty item before the next block is started, so no
		// stored paragraph is empty.
		if (block != null && block.size() == 0) {
			block.add(new TextStyle(""));
		}
		BlockStyle rc = new BlockStyle();
		text.add(rc);
		return rc;
	}
	/**
	 * Creates style text object out of clipboard contents 
	 * data. Supports pasting HTML 
	 * 
	 * @return Style text object (value) filled with clipboard data.
	 */
	public static TextProperty fromClipboard() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		List formats = Arrays.asList(clipboard.getAvailableTypeNames());
		List<BlockStyle> txt = new ArrayList<BlockStyle>();
		BlockStyle par = new BlockStyle();
		txt.add(par);
		boolean isParsed = false;
		/*
		 * Both "HTML Format" and "HTML" type names are accepted.
		 */
		if (formats.indexOf("HTML Format") >= 0 || 
			formats.indexOf("HTML") >= 0) {
			HTMLTransfer html = HTMLTransfer.getInstance();
			Object htmlData = clipboard.getContents(html);
			TextProperty tmp = new TextProperty();
			try {
				tmp.putHTML((String)htmlData);
				isParsed = true;
				return tmp;
			} catch (Exception e) {
				isParsed = false;
				e.printStackTrace();
			}
		}
		if (!isParsed && ( 
			formats.indexOf("Rich Text Format") >= 0 || 
			formats.indexOf("RTF") >= 0 )) {
			RTFTransfer rtf = RTFTransfer.getInstance();
			Object rtfText = clipboard.getContents(rtf);
			RTFParser tmp = new RTFParser();
			TextStyle [] text = tmp.parse(rtfText.toString());
			for (int i = 0; i < text.length; i++) {
				// Tabs become spaces.
				text[i].setText(text[i].getText().replaceAll("\t", " "));
				/*
				 * Newline items start a new paragraph.
				 */
				if (text[i].getText().equals("\n") || 
					text[i].getText().equals("\r\n")) {
					par = new BlockStyle();
					txt.add(par);
				} else {
					par.add(text[i]);
				}
			}
		} else {
			TextTransfer transfer = TextTransfer.getInstance();
			Object contents = clipboard.getContents(transfer);
			String toPaste = contents == null ? "" : contents.toString();
			toPaste = toPaste.replaceAll("\t", " ");
			// Windows line ends are normalized first, so "a\r\nb" splits into "a" and "b".
			// Trailing empty lines are dropped by split.
			toPaste = toPaste.replaceAll("\r\n", "\n");
			String[] toPasteItems = toPaste.split("\n");
			for (int i = 0; i < toPasteItems.length; i++) {
				if (i > 0) {
					par = new BlockStyle();
					txt.add(par);
				}
				TextStyle tmp = new TextStyle(toPasteItems[i]);
				par.add(tmp);
			}
		}
		return new TextProperty(txt, AUTO_SIZE, null);
	}

	public TextStyle[] getTextStyle() {
		List tmp = new ArrayList();
		for (int i = 0; i < source.size(); i++) {
			BlockStyle row = (BlockStyle)source.get(i);
			for (int j = 0; j < row.size(); j++) {
				tmp.add(row.get(j));
			}
			// A "\n" item follows every paragraph, including the last one.
			tmp.add(new TextStyle("\n"));
		}
		TextStyle[] rc = new TextStyle[tmp.size()];
		for (int i = 0; i < rc.length; i++ ) {
			rc[i] = (TextStyle)tmp.get(i);
		}
		return rc;
	}

	private void initAlignOptions() {
		alignOptions = new HashMap();
		// Each option is registered both as spelled and in lower case, so either spelling read
		// from HTML resolves. Any other casing falls through to 0 in getAlign.
		alignOptions.put(StyledTextEditDialog.TD_ALIGNLEFT, new Integer(1));
		alignOptions.put(StyledTextEditDialog.TD_ALIGNCENTER, new Integer(2));
		alignOptions.put(StyledTextEditDialog.TD_ALIGNRIGHT, new Integer(4));
		alignOptions.put(StyledTextEditDialog.TD_ALIGNLEFT.toLowerCase(), new Integer(1));
		alignOptions.put(StyledTextEditDialog.TD_ALIGNCENTER.toLowerCase(), new Integer(2));
		alignOptions.put(StyledTextEditDialog.TD_ALIGNRIGHT.toLowerCase(), new Integer(4));
		// Index is align value minus one, so left (1) maps to slot 0, center (2) to slot 1 and
		// right (4) to slot 3. Slot 2 is an empty filler, because no align value 3 is ever stored
		// in alignOptions.
		ALIGN = new String[]{
			StyledTextEditDialog.TD_ALIGNLEFT, 
			StyledTextEditDialog.TD_ALIGNCENTER, 
			"",
			StyledTextEditDialog.TD_ALIGNRIGHT};
	}
}
