/*
 * Debugger that does nothing: it ignores the document, the flag and all output, and always reports
 * debug mode as off.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocument;

public class EmptyDebugger implements DebugInterface {

  public void setDocument(ScroogeXHTMLDocument document) {
  }

  public void setDebugMode(boolean debugMode) {
  }

  public boolean isDebugMode() {
    return false;
  }

  public void write(String color, String debugText) {
  }

  public void write(String color, char debug) {
  }
}
