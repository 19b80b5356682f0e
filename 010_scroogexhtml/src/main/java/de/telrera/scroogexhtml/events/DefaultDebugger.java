/*
 * Writes debug text straight into the document as marked-up runs; setDocument must be called
 * before write.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocument;

public class DefaultDebugger implements DebugInterface {
    private boolean debugMode = false;
    private ScroogeXHTMLDocument document;

    public DefaultDebugger() {
    }

  public void setDebugMode(boolean debug) {
    debugMode = debug;
  }


    public void setDocument(ScroogeXHTMLDocument document) {
      this.document = document;
    }

  public boolean isDebugMode() {
    return debugMode;
  }

  public void write(String color, String debugText) {
    // An empty colour falls back to black, and the tag goes in as its own encoded run via
    // addEncoded; the debug flag is not checked here.
    document.addEncoded(new StringBuffer().append("<tt class=\"").append(color.equals("") ? "black" : color).append("\">").append(debugText).append("</tt>").toString());
  }

  public void write(String color, char debug) {
    write(color, "" + debug);
  }
}
