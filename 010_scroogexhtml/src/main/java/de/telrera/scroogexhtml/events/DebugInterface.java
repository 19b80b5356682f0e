/*
 * Contract for debug output: a target document, an on/off flag, and writing coloured text given as
 * a string or a single character.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocument;

public interface DebugInterface {
    public void setDocument(ScroogeXHTMLDocument d);
    public void setDebugMode(boolean debug);
    public boolean isDebugMode();
    public void write(String color, String debugText);
    public void write(String color, char debug);
}
