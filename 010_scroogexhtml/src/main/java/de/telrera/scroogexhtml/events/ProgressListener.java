/*
 * Callback for progress reports, which arrive as plain EventObject instances.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventListener;
import java.util.EventObject;

public interface ProgressListener extends EventListener {
    public void progress(EventObject progress);
}
