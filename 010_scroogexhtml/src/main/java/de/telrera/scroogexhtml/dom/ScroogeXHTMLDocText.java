/*
 * One run of text with its own character properties, which start from the converter's default font
 * name, colour and size. Text collects in a buffer, and rendering is handed to the converter
 * unless the buffer is empty.
 */
package de.telrera.scroogexhtml.dom;

import de.telrera.scroogexhtml.CharacterProperties;

public class ScroogeXHTMLDocText implements DocumentNode {
    private ScroogeXHTMLDocParagraph paragraph;
    private StringBuffer buffer = new StringBuffer();
    /**
     * Set by the document for runs filled through addEncoded.
     */
    private boolean encoded = false;
    private CharacterProperties cp;

    public ScroogeXHTMLDocText(ScroogeXHTMLDocParagraph paragraph) {
        this.paragraph = paragraph;
        this.cp = new CharacterProperties(paragraph.getDocument().
                                          getConverter().getDefaultFontName(), 
                                          paragraph.getDocument().getConverter().getDefaultFontColor(), 
                                          paragraph.getDocument().getConverter().getDefaultFontSize());
    }

    public void setText(String newValue) {
        // Replaces the whole buffer rather than appending to it.
        buffer = new StringBuffer(newValue);
    }

    protected void setTextProperties(CharacterProperties properties) {
        cp.copyFrom(properties);
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    /**
     * Returns the live buffer, not a copy, so the paragraph's length check in nextText sees the
     * current content.
     */
    protected StringBuffer getBuffer() {
        return buffer;
    }

    public String getText() {
        // Only the font named exactly "Symbol" gets the letter mapping; the buffer itself is left
        // unchanged.
        if (cp.getFont().equals("Symbol")) {
            return symbolToUnicode(buffer.toString());
        } else {
            return buffer.toString();
        }
    }

    public CharacterProperties getCP() {
        return cp;
    }

    public boolean isEncoded() {
        return encoded;
    }

    protected ScroogeXHTMLDocParagraph getParagraph() {
        return paragraph;
    }

    private String symbolToUnicode(String s) {
        StringBuffer b = new StringBuffer("");
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i ++) {
            // Both letter ranges shift by 848 code points, so 'A' (65) becomes 913 and 'a' (97)
            // becomes 945; other characters pass through unchanged.
            if ((chars[i] >= 'A') && (chars[i] <= 'Z')) {
                b.append((char) (chars[i] + 848));
            } else if ((chars[i] >= 'a') && (chars[i] <= 'z')) {
                b.append((char) (chars[i] + 848));
            } else {
                b.append(chars[i]);
            }
        }
        return b.toString();
    }

    public String toString() {
        // An empty run renders as nothing, so unused runs leave no markup.
        if (buffer.length() == 0) {
            return "";
        } else {
            return paragraph.getDocument().getConverter().textElementToXHTML(this);
        }
    }

    public void add(char c) {
        this.buffer.append(c);
    }

    protected void add(String text) {
        this.buffer.append(text);
    }

    public void add(DocumentNode node) {
    }
}
