/*
 * Callback receiving an AfterTextConversionEvent with the text run concerned.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventListener;

public interface AfterTextConversionListener extends EventListener {
    public void afterTextConversion(AfterTextConversionEvent event);
}
