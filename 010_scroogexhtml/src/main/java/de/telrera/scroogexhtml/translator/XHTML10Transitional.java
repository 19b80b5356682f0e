package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

/**
 * XHTML 1.0 transitional translator in W3C format.
 * In XHTML, the closing tags are required, so there has to be a trailing slash included for
 * the closing tags of certain elements:
 * - elements which do not support closing tags (single-tags): <br />
 * - elements which can't use endtags in <b>HTML</b> but in <b>XHTML</b>: <p></p>
 */
public class XHTML10Transitional extends XHTMLTranslator {

  public String getDocType(){
    return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
  }

  /**
   * Transitional keeps the align attribute; the indent goes into a style attribute only when some
   * indent is nonzero.
   */
  public String getParagraphStyle(ParagraphProperties pp){
    String indent = Stylesheet.getIndentStyle(pp);
    if (!indent.equals("")) {indent = " style=\"" + indent + "\"";}
    switch(pp.getAlign()){
      case 0: return "    <p" + indent + ">\r\n" + "      "; // left
      case 1: return "    <p align=\"center\"" + indent + ">\r\n" + "      ";
      case 2: return "    <p align=\"right\"" + indent + ">\r\n" + "      ";
      case 3: return "    <p align=\"justify\"" + indent + ">\r\n" + "      ";
      default: System.err.println("unknown alignment constant"); return "    <p>\r\n" + "      ";
    }
  }

  /**
   * @todo implement font-alignment suppt.
   */
  public String formatElement(String text, CharacterProperties cp) {
    StringBuffer      fontStyleCSS = new StringBuffer("");
    String            s = text;

    // Each tag wraps the previous result, so b ends innermost and sup outermost.
    if (cp.getBold())        {s =      "<b>" + s + "</b>";}
    if (cp.getItalic())      {s =      "<i>" + s + "</i>";}
    if (cp.getUnderline())   {s =      "<u>" + s + "</u>";}
    if (cp.getStrike())      {s = "<strike>" + s + "</strike>";}
    if (cp.getSubscript())   {s =    "<sub>" + s + "</sub>";}
    if (cp.getSuperscript()) {s =    "<sup>" + s + "</sup>";}

    // Passing true keeps the tag-based formats out of the CSS so they are not applied twice.
    fontStyleCSS.append(Stylesheet.getCharacterStyles(cp, true));
    if (fontStyleCSS.length() != 0)  {s = "<span style=\r\n      \"" + fontStyleCSS.toString() + "\">" + s + "</span>";}
    return s;
  }
}
