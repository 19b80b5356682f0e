/*
 * Logging contract with one method per severity; levels rise from 0 (debug) to 4 (fatal) and are
 * compared numerically.
 */
package de.telrera.scroogexhtml.events;

public interface LogInterface {
    short LOG_DEBUG = 0;
    short LOG_INFO  = 1;
    short LOG_WARN  = 2;
    short LOG_ERROR = 3;
    short LOG_FATAL = 4;

    public void debug(String message);
    public void info(String message);
    public void warning(String message);
    public void error(String message);
    public void fatal(String message);
}
