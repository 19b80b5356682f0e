package com.obvino.editor.styledtext;

import com.obvino.common.ColorFactory;
import com.obvino.common.FontFactory;
import com.obvino.common.interfaces.TextElement;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * One run of styled text: the text with its font (name, size, SWT style), its extended style
 * (1 subscript, 2 superscript, 4 underline, 8 link, 16 small), its color and the URL of a link.
 * Font and color are kept as plain values; the SWT resources are taken from the shared caches
 * when asked for.
 */
public class TextStyle implements TextElement, Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private String fontName;
	private int fontSize;
	private int fontStyle;
	private int extStyle;
	private RGB color;
	/**
	 * Starts empty, not null.
	 */
	private String url = ""; //$NON-NLS-1$

	/**
	 * A run in the default font and color.
	 */
	public TextStyle(String text) {
		// Extended style 0 means none of the sub-, superscript, underline, link or small flags.
		this(text, Resource.getDefaultFont(), 0, Resource.getDefaultColor());
	}

	public TextStyle(String text, String fontName, int fontSize, int fontStyle, int extStyle, RGB color) {
		this.text = text;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.extStyle = extStyle;
		this.color = color;
	}

	public TextStyle(String text, FontData fontData, int extStyle, RGB color) {
		// FontData heights are in points, so fontSize holds points.
		this(text, fontData.getName(), fontData.getHeight(), fontData.getStyle(), extStyle, color);
	}

	public TextStyle(String text, Font font, int extStyle, Color color) {
		// Only the first FontData of the font is kept, and a null color gives a null RGB.
		this(text, font.getFontData()[0], extStyle, color == null ? null : color.getRGB());
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Font getFont() {
		return FontFactory.getFont(new FontData(fontName, fontSize, fontStyle));
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getExtStyle() {
		return extStyle;
	}

	public void setExtStyle(int extStyle) {
		this.extStyle = extStyle;
	}

	public Color getColor() {
		return ColorFactory.getColor(color);
	}

	public void setColor(RGB color) {
		this.color = color;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * True when font name, size and color are the defaults; the font style is not looked at.
	 */
	public boolean isDefault() {
		FontData fd = Resource.getDefaultFont();
		// Extended style and URL are not looked at either. A null fontName gives false.
		return fd.getName().equals(fontName) && fd.getHeight() == fontSize
			&& Resource.getDefaultColor().equals(color);
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy is shallow: the strings are immutable, but the RGB object is shared with the
		// copy.
		return super.clone();
	}

	public boolean equals(Object other) {
		if (!(other instanceof TextStyle)) {
			return false;
		}
		TextStyle t = (TextStyle) other;
		return equal(text, t.text) && equal(fontName, t.fontName) && fontSize == t.fontSize
			&& fontStyle == t.fontStyle && extStyle == t.extStyle && equal(color, t.color)
			&& equal(url, t.url);
	}

	public int hashCode() {
		// Only the text is hashed, which runs equal by equals always share; a null text hashes to
		// 0.
		return text == null ? 0 : text.hashCode();
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
