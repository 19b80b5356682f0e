package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

/**
 * XHTML 1.0 strict translator in W3C format.
 * The XHTML 1.0 Strict code is very similar to the HTML 4.01 Strict code because the only
 * difference is the way the markup is written.
 * In XHTML, the closing tags are required, so there has to be a trailing slash included for
 * the closing tags of certain elements:
 * - elements which do not support closing tags (single-tags): <br />
 * - elements which can't use endtags in <b>HTML</b> but in <b>XHTML</b>: <p></p>
 */
public class XHTML10Strict extends XHTMLTranslator {

  public String getDocType(){
    return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";
  }

  /**
   * Strict XHTML has no align attribute, so alignment goes into the style ahead of the indents.
   * Centered with a 720-twip left indent gives style="text-align:center;margin-left:48px;".
   */
  public String getParagraphStyle(ParagraphProperties pp){
    String indent = Stylesheet.getIndentStyle(pp);
    switch(pp.getAlign()){
      // Left needs no declaration; without indents the style attribute is dropped rather than left
      // empty.
      case 0: if (!indent.equals("")) {return "    <p style=\"" + indent + "\">\r\n" + "      ";} // left
              else {return "    <p>\r\n" + "      ";}
      case 1: return "    <p style=\"text-align:center;" + indent + "\">\r\n" + "      ";
      case 2: return "    <p style=\"text-align:right;" + indent + "\">\r\n" + "      ";
      case 3: return "    <p style=\"text-align:justify;" + indent + "\">\r\n" + "      ";
      // Unknown codes are logged and fall back to a bare <p>, dropping the indent too.
      default: System.err.println("unknown alignment constant"); return "    <p>\r\n" + "      ";
    }
  }

  /**
   * @todo implement font-alignment suppt.
   */
  public String formatElement(String text, CharacterProperties cp) {
    StringBuffer      fontStyleCSS = new StringBuffer("");
    String            s = text;

    // Passing false puts every character format into the single span's CSS.
    fontStyleCSS.append(Stylesheet.getCharacterStyles(cp, false));
    if (fontStyleCSS.length() != 0)  {s = "<span style=\r\n      \"" + fontStyleCSS.toString() + "\">" + s + "</span>";}
    return s;
  }
}
