/*
 * Forwards each level method to log, which passes a new LogEvent to every listener registered on
 * the converter.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.ScroogeXHTMLBase;

import java.util.Enumeration;

public class DefaultLogger implements LogInterface {
    private ScroogeXHTMLBase converter;

    public DefaultLogger(ScroogeXHTMLBase converter) {
        this.converter = converter;
    }

  public void debug(String message) {
    log(LOG_DEBUG, message);
  }

  public void info(String message) {
    log(LOG_INFO, message);
  }

  public void warning(String message) {
    log(LOG_WARN, message);
  }

  public void error(String message) {
    log(LOG_ERROR, message);
  }

  public void fatal(String message) {
    log(LOG_FATAL, message);
  }

  private void log(short level, String message) {
    // Drops messages below the converter's level and drops all messages when nobody listens; with
    // level 2, debug and info are dropped and warning passes.
    if (! (level >= converter.getLogLevel()) || converter.getLogListeners().size() == 0) return;
    for (Enumeration e = converter.getLogListeners().elements(); e.hasMoreElements(); ) {
        ((LogListener) e.nextElement()).log(new LogEvent(this, level, message));
    }
  }
}
