/*
 * Callback taking a HyperlinkEvent that carries the text run concerned.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventListener;

public interface HyperlinkListener extends EventListener {
    public void hyperlink(HyperlinkEvent event);
}
