package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

/**
 * Translates RTF paragraph/character-properties into cascading stylesheets.
 */
public abstract class Stylesheet {

  /**
   * 15 twips per pixel, i.e. 1440 twips per inch at 96 pixels per inch.
   */
  private static final float INDENT_RATIO = 15.0F;

  /**
   * For text inside a double-quoted style attribute. The apostrophe is escaped as well, since it
   * is also a CSS string quote.
   */
  private static String encodeAttributeText(String s){
    StringBuffer sb = new StringBuffer("");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\"' : sb.append(HTMLTranslator.HTML_SPECIAL_ENTITTY_QUOT); break;
        case '&' : sb.append(HTMLTranslator.HTML_SPECIAL_ENTITTY_AMP); break;
        case '<' : sb.append(HTMLTranslator.HTML_SPECIAL_ENTITTY_LT); break;
        case '>' : sb.append(HTMLTranslator.HTML_SPECIAL_ENTITTY_GT); break;
        case '\'' : sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Rounds away from zero, so any nonzero indent gives at least one pixel: 20 twips gives 2px, -20
   * gives -2px, 720 gives 48px.
   */
  private static long twipsToPix(long twips){
    if (twips < 0){
      return (long)(new Double(Math.floor(twips / INDENT_RATIO)).longValue());
    } else {
      return (long)(new Double(Math.ceil(twips / INDENT_RATIO)).longValue());
    }
  }

  /**
   * Get indent style for the given pargraph properties.
   * If all indents are zero, the result string will be empty.
   * The string format is like "margin-left:36px;text-indent:36px;".
   */
  public static String getIndentStyle(ParagraphProperties pp){
    String result = "";
    // Zero indents are omitted, so an all-zero paragraph yields "" and callers leave out the style
    // attribute.
    if ((pp.getLeftIndent() != 0)){
      result += "margin-left:" + twipsToPix(pp.getLeftIndent()) + "px;";
    }
    if ((pp.getRightIndent() != 0)){
      result += "margin-right:" + twipsToPix(pp.getRightIndent()) + "px;";
    }
    if ((pp.getFirstIndent() != 0)){
      result += "text-indent:" + twipsToPix(pp.getFirstIndent()) + "px;";
    }
    return result;
  }

  /**
   * Addition of a style="" is done by appending the styles
   * <blockquote><code>\r\n      \"</code></blockquote>
   * to provide a better formatting of the output.
   *
   * @param cp CharacterProperties.
   * @param transitional If set to true, only styles not covered by the transitional
   *                     translators are applied.
   */
  public static String getCharacterStyles(CharacterProperties cp, boolean transitional){

    // get character formats for character formatting
    StringBuffer fontStyleCSS = new StringBuffer("");
    // Transitional translators already emit these formats as tags, so they are skipped here to
    // avoid doubling them.
    if (!transitional){
      if (cp.getBold())        {fontStyleCSS.append("font-weight:bold;");}
      if (cp.getItalic())      {fontStyleCSS.append("font-style:italic;");}
      // both decorations have to share one declaration, otherwise the later one wins
      if (cp.getUnderline() && cp.getStrike()) {fontStyleCSS.append("text-decoration:underline line-through;");}
      else if (cp.getUnderline()) {fontStyleCSS.append("text-decoration:underline;");}
      else if (cp.getStrike())    {fontStyleCSS.append("text-decoration:line-through;");}
      // If both are set, the later declaration, super, takes effect.
      if (cp.getSubscript())   {fontStyleCSS.append("vertical-align:sub;");}
      if (cp.getSuperscript()) {fontStyleCSS.append("vertical-align:super;");}
    }

    // The font name comes from the document, so it is escaped before going into the attribute.
    if (!cp.getFont().equals("")) {fontStyleCSS.append("font-family:" + encodeAttributeText(cp.getFont()) + ";");}
    if (!cp.getColor().equals("")) {fontStyleCSS.append("color:" + cp.getColor() + ";");}
    if (!cp.getBGColor().equals("")) {fontStyleCSS.append("background-color:" + cp.getBGColor() + ";");}
    // Written after the background color, so when both are set the highlight wins.
    if (!cp.getHLColor().equals("")) {fontStyleCSS.append("background-color:" + cp.getHLColor() + ";");}
    // 0 means no size was set.
    if (cp.getSize() != 0)           {fontStyleCSS.append("font-size:" + cp.getSize() + "pt;");}
    return fontStyleCSS.toString();
  }

}
