package de.telrera.scroogexhtml.rtf;

/**
 * Codes shared by the keyword table, TokenDef and the parser. Values within one group must stay
 * distinct because they are compared as codes.
 */
public interface RTFProperties {

  ///////  Keyword Table Entries

  //Token Types
  byte KT_CHAR          = 0;
  /**
   * The KT_ value tells which TokenDef fields are meaningful for an entry.
   */
  byte KT_DEST          = 1;
  byte KT_PROP          = 2;
  byte KT_FNCT          = 3;
  byte KT_FFAM          = 4;
  byte KT_STRING        = 5; // HTML string

  //Token Destination Groups
  byte DG_IGNORE =     0x00;  //ignore
  byte DG_BODY =       0x01;  //action depends on parent DG_BODY => DG_BODY else ignore
  byte DG_FONTTABLE =  0x02;  //action depends on parent DG_FONTTABLE => DG_FONTTABLE else  ignore
  byte DG_COLORTABLE = 0x03;  //action depends on parent DG_COLORTABLE => DG_COLORTABLE else ignore
  byte DG_BULLET =     0x04;  //#PCDATA-storage / bullet


  //Token Functions
  byte FN_BIN          = 0x00; //no function
  /**
   * Used for \'hh escapes.
   */
  byte FN_HEX          = 0x01; //char (dec 32 - 127 / hex $20 - $7f) or hex (more than 127 / $7f) char
  byte FN_SKIPDEST     = 0x02; //ignore goup
  byte FN_PAR          = 0x03; //new line
  byte FN_PLAIN        = 0x04;
  byte FN_SKIPWORD     = 0x05;
  byte FN_TROWD        = 0x0a; //unterscheide Anfang/Ende
  byte FN_CELL         = 0x0c; // Tab
  byte FN_ROW          = 0x0d;
  byte FN_LINEBREAK    = 0x0e;
  byte FN_NBSP         = 0x0f;
  byte FN_MIDDOT       = 0x10;

  //Token Properties
  byte PR_PARD         = 0x00; // reset para properties
  byte PR_BOLD         = 0x01; // bold on/off (parameter 0/1)
  byte PR_ITALIC       = 0x02; // italic on/off (parameter 0/1)
  byte PR_UNDERLINE    = 0x03; // underline on/off (parameter 0/1)
  byte PR_LEFT         = 0x04; // left aligned (parameter 0/1)
  byte PR_RIGHT        = 0x05; // right aligned (parameter 0/1)
  byte PR_CENTER       = 0x06; // centered (parameter 0/1)
  byte PR_JUSTIFY      = 0x07; // justified (parameter 0/1)
  byte PR_RED          = 0x08; // color
  byte PR_GREEN        = 0x09; // color
  byte PR_BLUE         = 0x0a; // color
  byte PR_FONTNR       = 0x0b; // font number (parameter 0-n)
  byte PR_FCOL         = 0x0c; // font color
  byte PR_BCOL         = 0x0d; // background color
  byte PR_FSIZE        = 0x0e; // font size
  byte PR_DEFF         = 0x0f; // default-font number
  byte PR_FROMAN       = 0x10; // font-family serifen
  byte PR_FSWISS       = 0x11; // font-family sans serif
  byte PR_FSCRIPT      = 0x12; // font-family cursive
  byte PR_STRIKE       = 0x13; // strike on/off
  byte PR_UNICODE      = 0x15; // Unicode character
  byte PR_SUB          = 0x16; // subscript on/off
  byte PR_SUPER        = 0x17; // superscript on/off
  byte PR_NOSUB        = 0x18; // no sub- or superscript
  byte PR_PNLVL        = 0x19; // list level (none / body / bullet)
  byte PR_FCHARSET     = 0x1a; // font character set
  byte PR_HCOL         = 0x1b; // highlight color
  /**
   * Indent parameters are in twips; Stylesheet converts them at 15 twips per pixel.
   */
  byte PR_LEFTIND      = 0x1c; // left indent (parameter 0-n twips)
  byte PR_RIGHTIND     = 0x1d; // right indent (parameter 0-n twips)
  byte PR_FIRSTIND     = 0x1e; // first indent (parameter 0-n twips)
  byte PR_ANSICPG      = 0x1f; // ANSI code page

  //lists
  byte NL_NONE   = 0x00;
  /**
   * These arrive as the PR_PNLVL parameter through pnlvlbody and pnlvlblt, sharing that parameter
   * with the number written after pnlvl.
   */
  byte NL_BODY   = 0x0a;
  byte NL_BULLET = 0x0b;

}
