/*
 * Contract the HTML and XHTML translators fulfil: escaping text, wrapping styled runs, and
 * producing doctype, root element and paragraph opening markup.
 */
package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

/**
 * Interface for Translators.
 */
public interface Translator {
  public String translate(String s);

  public String getRootElement();

  public String formatElement(String text, CharacterProperties cp);

  public String getDocType();

  public String getParagraphStyle(ParagraphProperties pp);

  public boolean supportsTag(String tag);
}
