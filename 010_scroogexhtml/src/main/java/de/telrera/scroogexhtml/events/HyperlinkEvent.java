/*
 * Event pairing a source object with one text run, handed to HyperlinkListener implementations
 * through getTextElement.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;

import java.util.EventObject;

public class HyperlinkEvent extends EventObject {
    /**
     * Fixed at construction.
     */
    private ScroogeXHTMLDocText textElement;
    
    public HyperlinkEvent( Object source, ScroogeXHTMLDocText textElement) {
        super( source );
        this.textElement = textElement;
    }
      
    public ScroogeXHTMLDocText getTextElement() {
        return textElement;
    }
}
