package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;

/**
 * HTML 4.01 strict translator.
 * Most important differences:
 * - doctype defined as strict
 * - character formatting is applied through css only (no formatting tags)
 */
public class HTML401Strict extends HTMLTranslator{

  /**
   * Validators compare this public identifier and system URL literally.
   */
  public String getDocType(){
    return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">";
  }

  /**
   * @todo implement font-alignment suppt.
   */
  public String formatElement(String text, CharacterProperties cp) {
    StringBuffer      fontStyleCSS = new StringBuffer("");
    String            s = text;

    // fontTags are not supported
    fontStyleCSS.append(Stylesheet.getCharacterStyles(cp, false));
    // With no styles there is no span and the text is returned unchanged. The line break and
    // indent inside the attribute only shape the layout.
    if (fontStyleCSS.length() != 0)  {s = "<span style=\r\n      \"" + fontStyleCSS.toString() + "\">" + s + "</span>";}
    return s;
  }
}
