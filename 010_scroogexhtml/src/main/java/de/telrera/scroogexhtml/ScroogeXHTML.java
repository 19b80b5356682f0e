package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.events.AfterTextConversionEvent;
import de.telrera.scroogexhtml.events.AfterTextConversionListener;
import de.telrera.scroogexhtml.events.BeforeTextConversionEvent;
import de.telrera.scroogexhtml.events.BeforeTextConversionListener;
import de.telrera.scroogexhtml.events.HyperlinkEvent;
import de.telrera.scroogexhtml.events.HyperlinkListener;
import de.telrera.scroogexhtml.rtf.RTFKeywords;
import de.telrera.scroogexhtml.rtf.RTFProperties;
import de.telrera.scroogexhtml.translator.XHTMLTranslator;

import java.util.Enumeration;

/**
 * The RTF to XHTML converter. It reads the RTF text character by character: groups go to the
 * reader's state stack, control words are looked up in the keyword table and passed on to the
 * writer, plain text goes to the current destination (body, font table or color table).
 */
public class ScroogeXHTML extends ScroogeXHTMLBase implements RTFProperties {

  /** Fallback characters still to skip after a \\u keyword. */
  private int skipChars = 0;
  /** Set by \\*: an unknown control word right after it makes the group ignored. */
  private boolean skipDest = false;
  /**
   * Components of the color table entry being read. They are reset at each semicolon, and colorSet
   * tells whether any was given.
   */
  private int red = 0;
  private int green = 0;
  private int blue = 0;
  private boolean colorSet = false;

  /**
   * Converts the RTF text. The result holds the paragraphs only, or a whole document when
   * addOuterHTML is set.
   */
  public String convert(String rtf) {
    // A new writer, reader and parser on each call, so no state carries over between conversions.
    // The writer must be set before the debugger takes its document.
    setWriter(new ScroogeXHTMLWriter(this));
    setReader(new ScroogeXHTMLReader(this));
    setParser(new RTFKeywords(this));
    getDebugger().setDocument(getWriter().getDocument());
    // every document starts in the ANSI codepage, whatever the last one ended with
    ScroogeXHTMLUnicode.setNodeCharset(0);
    // Reset here because a previous conversion may have stopped in the middle of a skip or a \\*
    // sequence.
    skipChars = 0;
    skipDest = false;
    int i = 0;
    // Abort is checked before each character; what was written so far is still returned.
    while (i < rtf.length() && !getAbortConversion()) {
      char c = rtf.charAt(i++);
      switch (c) {
        case '{':
          getReader().pushRTFState();
          break;
        case '}':
          getReader().popRTFState();
          break;
        case '\\':
          // i already points past the backslash; parseKeyword returns the index after the whole
          // control word.
          i = parseKeyword(rtf, i);
          break;
        case '\r':
        case '\n':
          // raw line ends are no content in RTF
          break;
        default:
          writeText(c);
      }
    }
    StringBuffer body = getWriter().getHtml();
    if (getAddOuterHTML()) {
      return getOuterHTML(body);
    }
    return body.toString();
  }

  /**
   * Reads the control word or symbol starting at index i (just after the backslash) with its
   * parameter and the delimiting space, acts on it and returns the index after it.
   */
  private int parseKeyword(String rtf, int i) {
    // A backslash at the very end of the text is dropped.
    if (i >= rtf.length()) {
      return i;
    }
    String word;
    int param = 0;
    boolean hasParam = false;
    // A control symbol is a single non-letter, e.g. "\\~" gives the word "~". It takes no
    // parameter and no delimiting space.
    if (!Character.isLetter(rtf.charAt(i))) {
      word = rtf.substring(i, i + 1);
      i++;
    } else {
      int start = i;
      while (i < rtf.length() && Character.isLetter(rtf.charAt(i))) i++;
      word = rtf.substring(start, i);
      int paramStart = i;
      // The minus sign only counts when digits follow. "\\fi-360 " gives fi with -360, while
      // "\\fi- " resets i so the '-' is read as text. "\\b0" gives a parameter of 0 with hasParam
      // set.
      if (i < rtf.length() && rtf.charAt(i) == '-') i++;
      while (i < rtf.length() && Character.isDigit(rtf.charAt(i))) i++;
      if (i > paramStart && Character.isDigit(rtf.charAt(i - 1))) {
        param = Integer.parseInt(rtf.substring(paramStart, i));
        hasParam = true;
      } else {
        i = paramStart;
      }
      // Only one space belongs to the control word; a second one is text.
      if (i < rtf.length() && rtf.charAt(i) == ' ') i++;
    }

    if (!getParser().searchToken(word)) {
      getLogger().debug("unknown keyword \\" + word);
      // After \\*, an unknown word makes the whole group ignored. A known word instead clears the
      // flag, so \\* only affects the word right after it.
      if (skipDest) {
        getReader().setDocumentGroup(DG_IGNORE);
      }
      skipDest = false;
      return i;
    }
    skipDest = false;
    switch (getParser().getKeytype()) {
      case KT_CHAR:
        writeText(getParser().getUseChar());
        break;
      case KT_DEST:
        // Inside an ignored group, destination words cannot switch back to another destination.
        if (getReader().getDestination() != DG_IGNORE) {
          getReader().setDocumentGroup(getParser().getDestination());
          if (getParser().getDestination() == DG_BULLET) {
            getWriter().setWriterNumbered(true);
          }
        }
        break;
      case KT_PROP:
        // With no parameter, or when the table says so, the default replaces any given value.
        if (!hasParam || getParser().getPassDef()) {
          param = getParser().getDefaultParamValue();
        }
        setProperty(getParser().getRtfProp(), param);
        break;
      case KT_FNCT:
        // A function may consume text after the word (FN_HEX reads two digits), so it returns the
        // new index.
        i = doFunction(getParser().getRtfFnct(), rtf, i);
        break;
      default:
        break;
    }
    return i;
  }

  private int doFunction(byte function, String rtf, int i) {
    boolean body = getReader().getDestination() == DG_BODY;
    switch (function) {
      case FN_SKIPDEST:
        skipDest = true;
        break;
      case FN_HEX:
        // Two hex digits become one char with that code, e.g. "e9" gives 0xE9; no codepage mapping
        // is done here. With fewer than two characters left, nothing is written and the rest is
        // read as text.
        if (i + 2 <= rtf.length()) {
          writeText((char) Integer.parseInt(rtf.substring(i, i + 2), 16));
          i += 2;
        }
        break;
      case FN_PAR:
        if (body) {
          getWriter().writeChar('\n');
          // Progress is reported once per paragraph of the body.
          if (hasProgressListeners()) notifyProgress();
        }
        break;
      case FN_PLAIN:
        if (body) getWriter().resetCharacterAttributes();
        break;
      case FN_LINEBREAK:
        if (body) {
          // Added encoded, so the tag is not escaped as text.
          getWriter().getDocument().addEncoded(LINEBREAK_TAG);
          // the run after the break takes the current character properties again
          getWriter().stp();
        }
        break;
      case FN_NBSP:
        writeText((char) 0xA0);
        break;
      case FN_MIDDOT:
        writeText((char) 0xB7);
        break;
      default:
        break;
    }
    return i;
  }

  private void setProperty(byte property, int param) {
    ScroogeXHTMLWriter w = getWriter();
    byte destination = getReader().getDestination();
    if (property == PR_DEFF) {
      // \\deff is taken in any destination.
      setDefaultFontNr(param);
    } else if (destination == DG_FONTTABLE) {
      switch (property) {
        case PR_FONTNR: setCurFontNr(param); break;
        case PR_FROMAN: setCurFontType("serif"); break;
        case PR_FSWISS: setCurFontType("sans-serif"); break;
        case PR_FSCRIPT: setCurFontType("cursive"); break;
        case PR_FCHARSET: setCurFontCSet(param); break;
        default: break;
      }
    } else if (destination == DG_COLORTABLE) {
      switch (property) {
        case PR_RED: red = param; break;
        case PR_GREEN: green = param; break;
        case PR_BLUE: blue = param; break;
        // Other properties return here, so they do not mark the entry as having a color.
        default: return;
      }
      colorSet = true;
    } else if (destination == DG_BULLET) {
      // Inside a bullet group only the level is taken.
      if (property == PR_PNLVL) w.setNumberingLevel(param);
    } else if (destination == DG_BODY) {
      switch (property) {
        case PR_PARD: w.resetParagraphAttributes(); break;
        case PR_BOLD: w.setBold(param != 0); break;
        case PR_ITALIC: w.setItalic(param != 0); break;
        case PR_UNDERLINE: w.setUnderline(param != 0); break;
        case PR_STRIKE: w.setStrike(param != 0); break;
        case PR_SUPER: w.setSuperscript(param != 0); break;
        case PR_SUB: w.setSubscript(param != 0); break;
        case PR_NOSUB: w.setSubscript(false); w.setSuperscript(false); break;
        case PR_LEFT: w.setAlignment(0); break;
        case PR_CENTER: w.setAlignment(1); break;
        case PR_RIGHT: w.setAlignment(2); break;
        case PR_JUSTIFY: w.setAlignment(3); break;
        case PR_LEFTIND: w.setLeftIndent(param); break;
        case PR_RIGHTIND: w.setRightIndent(param); break;
        case PR_FIRSTIND: w.setFirstIndent(param); break;
        case PR_PNLVL: w.setNumberingLevel(param); break;
        case PR_FONTNR:
          w.setFontName(getReader().getFontName(param));
          w.setFontCharSet(getReader().getFontCharSet(param));
          break;
        // RTF font sizes are in half points
        case PR_FSIZE: w.setFontSize(param / 2); break;
        case PR_FCOL: w.setFontColor(getColor(param)); break;
        case PR_BCOL: w.setBGColor(getColor(param)); break;
        case PR_HCOL: w.setHLColor(getColor(param)); break;
        case PR_UNICODE:
          // negative values stand for code points above 32767; the character that follows
          // is the replacement for readers without Unicode and is skipped
          w.getDocument().add(String.valueOf((char) (param < 0 ? param + 65536 : param)));
          skipChars = 1;
          break;
        default: break;
      }
    }
  }

  /**
   * Color table entry as "#rrggbb"; an index outside the table gives the default font color.
   */
  private String getColor(int index) {
    // The index comes from the RTF text and may lie outside the table.
    if (index >= 0 && index < getReader().getColorTable().size()) {
      return (String) getReader().getColorTable().elementAt(index);
    }
    return getDefaultFontColor();
  }

  private void writeText(char c) {
    // The skip is applied before the destination check, so it consumes the next character wherever
    // that goes.
    if (skipChars > 0) {
      skipChars--;
      return;
    }
    switch (getReader().getDestination()) {
      case DG_BODY:
        getWriter().writeChar(c);
        break;
      case DG_FONTTABLE:
        getCurFontName().append(c);
        break;
      case DG_COLORTABLE:
        // each entry ends with a semicolon; an entry without color values is the automatic
        // color, which is the default font color
        if (c == ';') {
          String color = getDefaultFontColor();
          if (colorSet) {
            color = "#" + toHex(red) + toHex(green) + toHex(blue);
          }
          getReader().getColorTable().add(color);
          red = 0;
          green = 0;
          blue = 0;
          colorSet = false;
        }
        break;
      default:
        break;
    }
  }

  private static String toHex(int value) {
    // Keeps the low byte and pads to two digits: 10 gives "0a", 256 gives "00".
    String s = Integer.toHexString(value & 0xff);
    return s.length() < 2 ? "0" + s : s;
  }

  /**
   * Listeners are told before and after each text run is converted; a listener may change the
   * run or mark it as encoded, and an encoded run is taken as markup and not escaped.
   */
  public String textElementToXHTML(ScroogeXHTMLDocText text) {
    Enumeration e = beforeTextConversionListeners.elements();
    while (e.hasMoreElements()) {
      ((BeforeTextConversionListener) e.nextElement()).beforeTextConversion(
          new BeforeTextConversionEvent(this, text));
    }
    // Hyperlinks are replaced after the before-listeners and before escaping, so a run they mark
    // as encoded is not translated.
    if (getConvertHyperlinks()) {
      replaceHyperlink(text);
    }
    String s = text.getText();
    if (!text.isEncoded()) {
      s = getTranslator().translate(s);
      if (getConvertSpaces()) {
        // Pairs are replaced without overlap: three spaces give a space, NBSP_TAG and a plain
        // space.
        s = s.replaceAll("  ", " " + NBSP_TAG);
      }
    }
    // Runs for encoded text as well.
    s = getTranslator().formatElement(s, text.getCP());
    // The after-listeners get the text object; by now s is fixed, so their changes do not reach
    // the returned string.
    e = afterTextConversionListeners.elements();
    while (e.hasMoreElements()) {
      ((AfterTextConversionListener) e.nextElement()).afterTextConversion(
          new AfterTextConversionEvent(this, text));
    }
    return s;
  }

  /**
   * Hands the run to the hyperlink listeners, which may replace its text by a link.
   */
  protected void replaceHyperlink(ScroogeXHTMLDocText text) {
    Enumeration e = hyperlinkListeners.elements();
    while (e.hasMoreElements()) {
      ((HyperlinkListener) e.nextElement()).hyperlink(new HyperlinkEvent(this, text));
    }
  }

  private String getOuterHTML(StringBuffer body) {
    StringBuffer b = new StringBuffer();
    // The XML declaration is only written for the XHTML translator.
    if (getIncludeXMLDeclaration() && getTranslator() instanceof XHTMLTranslator) {
      b.append(XML_DECLARATION).append("\r\n");
    }
    if (getIncludeDocType()) {
      b.append(getTranslator().getDocType()).append("\r\n");
    }
    b.append(getTranslator().getRootElement()).append("\r\n  <head>\r\n    <title>")
        .append(getTranslator().translate(getDocumentTitle())).append("</title>\r\n");
    // The style block is only written when the translator supports the style tag.
    if (getIncludeDefaultFontStyle() && getTranslator().supportsTag("style")) {
      b.append("    <style type=\"text/css\">\r\n").append(getDefaultFontStyleDefinition())
          .append("    </style>\r\n");
    }
    b.append(getHeadTags()).append("  </head>\r\n  <body>\r\n").append(body)
        .append("  </body>\r\n</html>\r\n");
    return b.toString();
  }
}
