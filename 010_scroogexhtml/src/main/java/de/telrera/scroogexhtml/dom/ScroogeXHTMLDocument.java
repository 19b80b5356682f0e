/*
 * Builds the document as a list of paragraphs and always works on the last one: text and both
 * kinds of properties go to it, and add() opens a new one. buildHtml drops trailing empty
 * paragraphs and then renders each one in turn. Paragraphs ask it for their neighbours to decide
 * where lists begin and end.
 */
package de.telrera.scroogexhtml.dom;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;
import de.telrera.scroogexhtml.ScroogeXHTMLBase;

import java.util.Enumeration;
import java.util.Vector;

public class ScroogeXHTMLDocument implements DocumentNode {
    private ScroogeXHTMLBase converter;
    private Vector paragraphs = new Vector();

    private final static String VERSION = "1.0";

    public ScroogeXHTMLDocument(ScroogeXHTMLBase converter) {
        this.converter = converter;
        add(); // erste Zeile ist immer angelegt
    }

    public void setParProperties(ParagraphProperties pp) {
        getPar().setParProperties(pp);
    }

    public void setTextProperties(CharacterProperties cp) {
        // Starts a new run first when the current one has text, so the new properties apply only
        // to the text that follows.
        getPar().nextText().setTextProperties(cp);
    }

    public ScroogeXHTMLDocParagraph getPar() {
        return (ScroogeXHTMLDocParagraph) paragraphs.lastElement();
    }

    public ScroogeXHTMLBase getConverter() {
        return converter;
    }

    public void add(String text) {
        getPar().add(text);
    }

    public void add(char c) {
        getPar().add(c);
    }

    public void add(DocumentNode node) {
        // nothing to do here
    }

    protected ScroogeXHTMLDocParagraph prevPar(ScroogeXHTMLDocParagraph p) {
      int b = paragraphs.indexOf(p);
      // The first paragraph has no predecessor; nextPar likewise returns null for the last one.
      return b == 0 ? null : (ScroogeXHTMLDocParagraph) paragraphs.elementAt(b - 1);
    }

    protected ScroogeXHTMLDocParagraph nextPar(ScroogeXHTMLDocParagraph p) {
      int b = paragraphs.indexOf(p);
      return b == paragraphs.size() - 1 ? 
        null : 
        (ScroogeXHTMLDocParagraph) paragraphs.elementAt(b + 1);
    }

    public StringBuffer buildHtml() {
        StringBuffer b = new StringBuffer();

        // Removes trailing empty paragraphs from the document itself, not just from the output.
        while (!paragraphs.isEmpty() && ((ScroogeXHTMLDocParagraph) paragraphs.lastElement()).isEmpty()) {
            paragraphs.removeElement(paragraphs.lastElement());
        }
        for (Enumeration e = paragraphs.elements(); e.hasMoreElements(); ) {
            ScroogeXHTMLDocParagraph p = (ScroogeXHTMLDocParagraph) e.nextElement();
            // With the converter option on, a remaining empty paragraph becomes a line break
            // instead of the placeholder.
            if (converter.getConvertEmptyParagraphs() && p.isEmpty()) {
                b.append("    <br />\r\n");
            } else {
                b.append(p.toString());
            }
        }
        return b;
    }
  
    public void addEncoded(String s) {
        ScroogeXHTMLDocText t = getPar().nextText();
        t.setEncoded(true);
        t.setText(s);
        // Once the encoded run has text, this starts a fresh unmarked run for the text that
        // follows.
        getPar().nextText();
    }

    public void add() {
        paragraphs.add(new ScroogeXHTMLDocParagraph(this));
    }
}
