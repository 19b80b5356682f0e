package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

/**
 * Translate RTF attributes into HTML attributes.
 * This is the basic class to translate into HTML can be adapted to
 * HTML 4.01 strict/transitional and XHTML 1.0 strict/transitional.
 *
 */

public abstract class HTMLTranslator implements Translator, W3CDocument{

  /**
   * Package-visible so Stylesheet escapes attribute text with the same entities.
   */
  static final String HTML_SPECIAL_ENTITTY_QUOT = "&quot;";
  static final String HTML_SPECIAL_ENTITTY_AMP  = "&amp;";
  static final String HTML_SPECIAL_ENTITTY_LT   = "&lt;";
  static final String HTML_SPECIAL_ENTITTY_GT   = "&gt;";
  static final String HTML_NBSP                 = "&nbsp;";
  final static String SPACE_6                   = "      ";

  public abstract String getDocType();

  public abstract String formatElement(String text, CharacterProperties cp);

  public String getParagraphStyle(ParagraphProperties pp){
    String indent = Stylesheet.getIndentStyle(pp);
    if (!indent.equals("")) {indent = " style=\"" + indent + "\"";}
    // Align codes 0-3 are left, center, right and justify; left needs no attribute. Other values
    // are logged and fall back to a bare <p> that also drops the indent.
    switch(pp.getAlign()){
      case 0: return "    <p" + indent + ">\r\n" + SPACE_6; // left
      case 1: return "    <p align=\"center\"" + indent + ">\r\n" + SPACE_6;
      case 2: return "    <p align=\"right\"" + indent + ">\r\n" + SPACE_6;
      case 3: return "    <p align=\"justify\"" + indent + ">\r\n" + SPACE_6;
      default: System.err.println("unknown alignment constant"); return "    <p>\r\n" + SPACE_6;
    }
  }

  public String getRootElement(){
    return "<html>";
  }

  /**
   * Escapes markup characters and turns every char at or above 0x80 into a decimal reference, so
   * the output is pure ASCII; 'é' (0xE9) becomes &#233;. 0xA0 is matched first, so it becomes
   * &nbsp; rather than &#160;.
   */
  public String translate(String s) {
    StringBuffer sb = new StringBuffer("");
    char[] ca = s.toCharArray();
    for (int i = 0; i < ca.length; i++) {
      switch (ca[i]) {
        case '\"' : sb.append(HTML_SPECIAL_ENTITTY_QUOT); break;
        case '&' : sb.append(HTML_SPECIAL_ENTITTY_AMP); break;
        case '<' : sb.append(HTML_SPECIAL_ENTITTY_LT); break;
        case '>' : sb.append(HTML_SPECIAL_ENTITTY_GT); break;
        case (char)0xA0 : sb.append(HTML_NBSP); break;
        default:
                  // simply append single characters, replace high order
                  // chars with the decimal character reference
                  if (ca[i] < 0x0080){
                    sb.append(ca[i]);
                  } else {
                    sb.append("&#" + (int)ca[i] + ";");
                  }
      }
    }
    return sb.toString();
  }

    /**
     * Every tag is reported as supported.
     */
    public boolean supportsTag(String tag) {
        return true;
    }
}
