package de.telrera.scroogexhtml.translator;

/**
 * A document type defined by the W3C, known by its document type declaration.
 */
public interface W3CDocument {
  public String getDocType();
}
