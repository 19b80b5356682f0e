/*
 * Holds one paragraph as an ordered list of text runs and renders it as XHTML. New text goes into
 * the last run, and nextText starts a new run only when the current one has content. When a
 * numbered paragraph renders, it asks its document for its neighbours to decide whether to open or
 * close the list, so it must already be in the document's list.
 */
package de.telrera.scroogexhtml.dom;

import de.telrera.scroogexhtml.ParagraphProperties;

import java.util.Enumeration;
import java.util.Vector;

public class ScroogeXHTMLDocParagraph implements DocumentNode {
    private ScroogeXHTMLDocument document;
    /**
     * Text runs in order; the last one receives appended text.
     */
    private Vector tv = new Vector();
    /**
     * checkEmpty and isEmpty cache the emptiness test: the first isEmpty call fixes the answer,
     * and text added later does not change it.
     */
    private boolean checkEmpty = true;
    private boolean isEmpty = true;
    private ParagraphProperties pp = new ParagraphProperties();

    final private static String SPACE_6 = "      ";
    final private static String EMPTY_PARAGRAPH = 
        "    <p>\r\n" + "    </p>\r\n";

    public ScroogeXHTMLDocParagraph(ScroogeXHTMLDocument document) {
        this.document = document;
    }

    /**
     * Copies the six fields one by one into this paragraph's own object; list start and end are
     * not copied because toString works them out.
     */
    protected void setParProperties(ParagraphProperties properties) {
        pp.setAlign(properties.getAlign());
        pp.setNumbered(properties.isNumbered());
        pp.setNumberingLevel(properties.getNumberingLevel());
        pp.setLeftIndent(properties.getLeftIndent());
        pp.setRightIndent(properties.getRightIndent());
        pp.setFirstIndent(properties.getFirstIndent());
    }

    protected boolean isEmpty() {
        if (checkEmpty) {
            // Empty means rendering produced exactly the placeholder, which toString returns when
            // no run has any content.
            isEmpty = toString().equals(EMPTY_PARAGRAPH);
            checkEmpty = false;
        }
        return isEmpty;
    }

    protected ScroogeXHTMLDocText getText() {
        // Creates the first run lazily, so a paragraph that never received text has no runs.
        if (tv.isEmpty()) {
            tv.add(new ScroogeXHTMLDocText(this));
        }
        return (ScroogeXHTMLDocText) tv.lastElement();
    }

    private String getParOpenTag() {
        if (pp.isNumbered()) {
          // Level 11 gives <ul> and any other level gives <ol>; the list tag is written only
          // before the first paragraph of a run of numbered ones.
          return new StringBuffer().append(pp.isListStart() ? "    " + 
                                           (pp.getNumberingLevel() == 11 ? 
                                            "<ul>" : "<ol>") + "\r\n" : "")
                                   .append("      <li>\r\n")
                                   .append(SPACE_6)
                                   .append("  ")
                                   .toString();

        } else {
            return document.getConverter().getTranslator().getParagraphStyle(pp);
        }
    } 

    private String getParCloseTag() {
      if (pp.isNumbered()) {
        return new StringBuffer().append("\r\n      </li>\r\n")
                                 .append(pp.isListEnd() ? "    " + 
                                         (pp.getNumberingLevel() == 11 ? 
                                          "</ul>" : "</ol>") + "\r\n" : "")
          .toString();
      } else {
        return "\r\n    </p>\r\n";
      }
    }

    protected ScroogeXHTMLDocument getDocument() {
        return document;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("");
        for (Enumeration e = tv.elements(); e.hasMoreElements(); ) {
            String s = ((DocumentNode) e.nextElement()).toString();
            b.append(s);
        }
        if (pp.isNumbered()) {
          ScroogeXHTMLDocParagraph p = document.prevPar(this);
          ScroogeXHTMLDocParagraph n = document.nextPar(this);
          // Recomputed on each render. Numbered paragraphs A, B, C in a row give A the list start
          // and C the list end, and B neither.
          pp.setListStart(p == null || ! p.pp.isNumbered());
          pp.setListEnd(n == null || ! n.pp.isNumbered());
        }
        if (b.length() == 0) {
            return EMPTY_PARAGRAPH;
        } else {
            b.insert(0, getParOpenTag());
        }
        b.append(getParCloseTag());
        return b.toString();
    }

    protected void add(String text) {
        getText().add(text);
    }

    protected void add(char c) {
        getText().add(c);
    }

    public void add(DocumentNode node) {
    }

    public ScroogeXHTMLDocText nextText() {
        // Starts a new run only if the current one holds text, so repeated calls with no text in
        // between reuse one empty run.
        if (getText().getBuffer().length() > 0) {
            tv.add(new ScroogeXHTMLDocText(this));
        }
        return getText();
    }
}
