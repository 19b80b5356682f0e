package de.telrera.scroogexhtml.rtf;

/**
 * Defines an RTF Word
 */

class TokenDef {

  /**
   * Each constructor sets only the fields matching its keytype. All others keep Java defaults: 0,
   * false, '\0' or null.
   */
  int defaultParamValue;     // passed value if no param-value is found
  boolean passDef;           // force passing of the default param-value
  byte keytype;              // indicates member-use of TokenDef
  byte rtfProp;              // property to change for PROPERTYTOK
  char useChar;              // char for CHARTOK or FFCHARTOK
  String html;               // HTML representations of event
  byte destination;          // RTF-destination-group for DESTTOK
  byte rtfFnct;              // function to call for FNCTOK
  byte fontFamily;           // family for FONTTOK


  // keytype = PROPERTYTOK
  protected TokenDef(int adefVal, boolean apassDef, byte artfProp){
    keytype = RTFProperties.KT_PROP;
    defaultParamValue = adefVal;
    passDef = apassDef;

    rtfProp = artfProp;
  }
  // keytype = CHARTOK
  protected TokenDef(char auseChar) {
    keytype = RTFProperties.KT_CHAR;
    useChar =  auseChar;
  }
  // keytype = STRINGTOK
  protected TokenDef(String ahtml) {
    keytype = RTFProperties.KT_STRING;
    html = ahtml;
  }
  // keytype = FNCTOK
  protected TokenDef(byte akeytype, byte afunction) {
    // Unlike the other constructors, the caller supplies the keytype here; the keyword table
    // always passes KT_FNCT.
    keytype = akeytype;
    rtfFnct = afunction;
  }
  // keytype = DESTTOK
  protected TokenDef(byte adestination) {
    keytype = RTFProperties.KT_DEST;
    destination = adestination;
  }
}
