/*
 * Maps each RTF control word, without its backslash, to a TokenDef that classifies it as a
 * property change, literal character, function, destination group or string, and fills the table
 * once in the constructor. Callers first call searchToken with a word and, only when it returns
 * true, read that entry through the getters. The entry found is kept in one field shared by all
 * getters, so a lookup must not interleave with reads of an earlier result.
 */
package de.telrera.scroogexhtml.rtf;

import de.telrera.scroogexhtml.ScroogeXHTMLBase;

import java.util.Hashtable;

/**
 * This class provides all known RTF keywords.
 */
public class RTFKeywords implements RTFProperties{

  /**
   * Entry from the latest searchToken call; null before any lookup and after a miss, when every
   * getter throws NullPointerException.
   */
  private TokenDef t;
  /**
   * Keys are case-sensitive control words; each key is put once, so no entry overwrites another.
   */
  private Hashtable tokens = new Hashtable();

  public RTFKeywords (ScroogeXHTMLBase aOwner) {
    ScroogeXHTMLBase converter = aOwner;

    tokens.put("par", new TokenDef(KT_FNCT, FN_PAR));
    tokens.put("pard", new TokenDef(0, false, PR_PARD));

    // A default of 1 with passDef false means a bare \b switches bold on, while an explicit
    // parameter such as \b0 replaces the default.
    tokens.put("b", new TokenDef(1, false, PR_BOLD));
    tokens.put("i", new TokenDef(1, false, PR_ITALIC));
    tokens.put("f", new TokenDef(0, false, PR_FONTNR));
    tokens.put("fs", new TokenDef(0, false, PR_FSIZE));
    tokens.put("plain", new TokenDef(KT_FNCT, FN_PLAIN));
    tokens.put("ul", new TokenDef(1, false, PR_UNDERLINE));
    tokens.put("ulnone", new TokenDef(0, true, PR_UNDERLINE));
    tokens.put("cf", new TokenDef(0, false, PR_FCOL));
    tokens.put("cb", new TokenDef(0, false, PR_BCOL));
    // Both \cb and \chcbpat set the background color property.
    tokens.put("chcbpat", new TokenDef(0, false, PR_BCOL));
    tokens.put("highlight", new TokenDef(0, false, PR_HCOL));

    tokens.put("strike", new TokenDef(1, false, PR_STRIKE));
    tokens.put("super", new TokenDef(1, false, PR_SUPER));
    tokens.put("sub", new TokenDef(1, false, PR_SUB));
    tokens.put("nosupersub", new TokenDef(0, true, PR_NOSUB));
    tokens.put("up", new TokenDef(1, false, PR_SUPER));
    tokens.put("dn", new TokenDef(1, false, PR_SUB));

    tokens.put("u", new TokenDef(0, false, PR_UNICODE));

    tokens.put("panose", new TokenDef(""));

    // Escaped literal characters map to KT_CHAR entries that emit the character itself.
    tokens.put("{", new TokenDef('{')); //{'\0x7b'}!
    tokens.put("}", new TokenDef('}')); //{'\0x7d'}!
    tokens.put("\\", new TokenDef('\\')); //{'\0x5c'}!
    tokens.put("tab", new TokenDef('\t')); //{'\0x09'}!
    tokens.put("~", new TokenDef(KT_FNCT, FN_NBSP)); //{'\0xa0'}!
   // no-break space $A0 10100000
    tokens.put("\r", new TokenDef(KT_FNCT, FN_PAR)); //{\0x09 '\0x5c', \0x09 '\0x0d' }!
    // A backslash followed by a line break is treated like \par.
    tokens.put("\n", new TokenDef(KT_FNCT, FN_PAR)); //{\0x09 '\0x5c', \0x09 '\0x0a' }!
    tokens.put("line", new TokenDef(KT_FNCT, FN_LINEBREAK)); // \0x09 "line"!
    tokens.put("ldblquote", new TokenDef('"')); //{'\0x93'}!
    tokens.put("rdblquote", new TokenDef('"')); //{'\0x94'}!
    tokens.put("lquote", new TokenDef('\'')); //{'\0x91'}!
    tokens.put("rquote", new TokenDef('\'')); //{'\0x92'}!
    tokens.put("emdash", new TokenDef('-')); //{'\0x97'}!
    tokens.put("endash", new TokenDef('-')); //{'\0x96'}!
    tokens.put("emspace", new TokenDef(' ')); //{'\0x20'}!
    tokens.put("enspace", new TokenDef(' ')); //{'\0x20'}!
    // These keep their Unicode code points, which translate emits as decimal references, e.g.
    // &#8205; and &#8204;.
    tokens.put("zwj", new TokenDef('\u200d'));
    tokens.put("zwnj", new TokenDef('\u200c'));
    tokens.put("bullet", new TokenDef(KT_FNCT, FN_MIDDOT)); //{'\0xb7'}!

    tokens.put("qc", new TokenDef(1, false, PR_CENTER));
    tokens.put("ql", new TokenDef(1, false, PR_LEFT));
    tokens.put("qr", new TokenDef(1, false, PR_RIGHT));
    tokens.put("qj", new TokenDef(1, false, PR_JUSTIFY));

    tokens.put("li", new TokenDef(0, false, PR_LEFTIND));
    tokens.put("ri", new TokenDef(0, false, PR_RIGHTIND));
    tokens.put("fi", new TokenDef(0, false, PR_FIRSTIND));

    // A single-byte argument selects the destination constructor, so each of these becomes a
    // KT_DEST entry with the given group.
    tokens.put("pntext", new TokenDef(DG_IGNORE));
    tokens.put("pn", new TokenDef(DG_BULLET));
    tokens.put("pnlvl", new TokenDef(0, false, PR_PNLVL));
    // \pnlvlbody and \pnlvlblt force NL_BODY or NL_BULLET onto the list-level property, while
    // \pnlvl takes its parameter with default 0.
    tokens.put("pnlvlbody", new TokenDef(NL_BODY, true, PR_PNLVL));
    tokens.put("pnlvlblt", new TokenDef(NL_BULLET, true, PR_PNLVL));

    tokens.put("deff", new TokenDef(0, false, PR_DEFF));
    // When \ansicpg has no parameter, 1252 is used as its value.
    tokens.put("ansicpg", new TokenDef(1252, false, PR_ANSICPG));

    tokens.put("colortbl", new TokenDef(DG_COLORTABLE));
    tokens.put("red", new TokenDef(0, false, PR_RED));
    tokens.put("green", new TokenDef(0, false, PR_GREEN));
    tokens.put("blue", new TokenDef(0, false, PR_BLUE));

    tokens.put("filetbl", new TokenDef(DG_IGNORE));
    tokens.put("file", new TokenDef(DG_IGNORE));
    tokens.put("fonttbl", new TokenDef(DG_FONTTABLE));
    tokens.put("fcharset", new TokenDef(0, false, PR_FCHARSET));
    tokens.put("froman", new TokenDef(0, false, PR_FROMAN));
    tokens.put("fswiss", new TokenDef(0, false, PR_FSWISS));
    tokens.put("fscript", new TokenDef(0, false, PR_FSCRIPT));
    tokens.put("info", new TokenDef(DG_IGNORE));
    tokens.put("listtable", new TokenDef(DG_IGNORE));
    tokens.put("listoverridetable", new TokenDef(DG_IGNORE));
    tokens.put("revtbl", new TokenDef(DG_IGNORE));
    tokens.put("stylesheet", new TokenDef(DG_IGNORE));
    tokens.put("template", new TokenDef(DG_IGNORE));
    tokens.put("header", new TokenDef(DG_IGNORE));
    tokens.put("headerf", new TokenDef(DG_IGNORE));
    tokens.put("headerl", new TokenDef(DG_IGNORE));
    tokens.put("headerr", new TokenDef(DG_IGNORE));
    tokens.put("footer", new TokenDef(DG_IGNORE));
    tokens.put("footerf", new TokenDef(DG_IGNORE));
    tokens.put("footerl", new TokenDef(DG_IGNORE));
    tokens.put("footerr", new TokenDef(DG_IGNORE));
    tokens.put("bkmkstart", new TokenDef(DG_IGNORE));
    tokens.put("bkmkend", new TokenDef(DG_IGNORE));
    tokens.put("docvar", new TokenDef(DG_IGNORE));

    // \* and \' are function entries; FN_SKIPDEST and FN_HEX carry the group-skip and
    // hex-character handling.
    tokens.put("*", new TokenDef(KT_FNCT, FN_SKIPDEST));
    tokens.put("'", new TokenDef(KT_FNCT, FN_HEX));

    // These table cell and row words are FN_SKIPWORD functions rather than properties.
    tokens.put("clfts", new TokenDef(KT_FNCT, FN_SKIPWORD));
    tokens.put("clw", new TokenDef(KT_FNCT, FN_SKIPWORD));
    tokens.put("trfts", new TokenDef(KT_FNCT, FN_SKIPWORD));
    tokens.put("trw", new TokenDef(KT_FNCT, FN_SKIPWORD));

    // Table structure is flattened: a row end acts as a line break and each cell end becomes a tab
    // character.
    tokens.put("row", new TokenDef(KT_FNCT, FN_LINEBREAK));
    tokens.put("cell", new TokenDef('\t'));
  }

  /**
   * The getters read the entry from the last successful searchToken call; fields that entry's
   * constructor did not set stay at their defaults.
   */
  public int getDefaultParamValue() {
    return t.defaultParamValue;
  }

  public boolean getPassDef() {
    return t.passDef;
  }

  public byte getKeytype() {
    return t.keytype;
  }

  public byte getRtfFnct() {
    return t.rtfFnct;
  }

  public byte getFontFamily() {
    return t.fontFamily;
  }

  public char getUseChar() {
    return t.useChar;
  }

  public String getHtml() {
    return t.html;
  }

  public byte getRtfProp() {
    return t.rtfProp;
  }

  public byte getDestination() {
    return t.destination;
  }

  /**
   * Stores the lookup result in t and reports whether the word is known.
   */
  public boolean searchToken(String token) {
    t = (TokenDef)tokens.get(token);
    return (t != null);
  }
}
