/*
 * Callback receiving a BeforeTextConversionEvent with the text run concerned.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventListener;

public interface BeforeTextConversionListener extends EventListener {
    public void beforeTextConversion(BeforeTextConversionEvent event);
}
