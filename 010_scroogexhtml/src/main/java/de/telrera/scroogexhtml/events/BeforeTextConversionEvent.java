/*
 * Event pairing a source object with one text run, which listeners read through getTextElement.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;

import java.util.EventObject;

public class BeforeTextConversionEvent extends EventObject {
    /**
     * Set once in the constructor; no setter replaces it.
     */
    private ScroogeXHTMLDocText textElement;
    
    public BeforeTextConversionEvent( Object source, ScroogeXHTMLDocText textElement) {
        super( source );
        this.textElement = textElement;
    }
      
    public ScroogeXHTMLDocText getTextElement() {
        return textElement;
    }
}
