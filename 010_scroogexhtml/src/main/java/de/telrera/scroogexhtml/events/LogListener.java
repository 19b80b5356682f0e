/*
 * Callback receiving each LogEvent that passes the logger's level filter.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventListener;

public interface LogListener extends EventListener {
    public void log(LogEvent event);
}
