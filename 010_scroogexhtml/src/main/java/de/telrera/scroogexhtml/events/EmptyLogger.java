/*
 * Logger whose methods all do nothing; the converter passed to the constructor is not kept.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.ScroogeXHTMLBase;

public class EmptyLogger implements LogInterface {
  public EmptyLogger(ScroogeXHTMLBase converter) {
  }

  public void debug(String message) {
  }

  public void info(String message) {
  }

  public void warning(String message) {
  }

  public void error(String message) {
  }

  public void fatal(String message) {
  }

}
