package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;

/**
 * HTML 4.01 transitional translator.
 * Character formatting is done through formatting tags (b, i, u, strike, sub, sup),
 * the remaining styles are applied through css; the documenttype is defined as transitional.
 */
public class HTML401Transitional extends HTMLTranslator{

  public String getDocType(){
    return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
  }

  /**
   * @todo implement font-alignment suppt.
   */
  public String formatElement(String text, CharacterProperties cp) {
    StringBuffer      fontStyleCSS = new StringBuffer("");
    String            s = text;

    // Each tag wraps the previous result, so b ends innermost and sup outermost; bold italic gives
    // <i><b>x</b></i>.
    if (cp.getBold())        {s =      "<b>" + s + "</b>";}
    if (cp.getItalic())      {s =      "<i>" + s + "</i>";}
    if (cp.getUnderline())   {s =      "<u>" + s + "</u>";}
    if (cp.getStrike())      {s = "<strike>" + s + "</strike>";}
    if (cp.getSubscript())   {s =    "<sub>" + s + "</sub>";}
    if (cp.getSuperscript()) {s =    "<sup>" + s + "</sup>";}

    // fontTags are not supported
    fontStyleCSS.append(Stylesheet.getCharacterStyles(cp, true));
    // Passing true keeps the six tag-based formats out of the CSS so they are not applied twice.
    // The span encloses all tags.
    if (fontStyleCSS.length() != 0)  {s = "<span style=\r\n      \"" + fontStyleCSS.toString() + "\">" + s + "</span>";}
    return s;
  }
}
