/*
 * Holds the settings for an RTF-to-HTML conversion and the font state shared with the converter
 * subclasses, which supply the text conversion through the two abstract methods. setDocType picks
 * a Translator by exact match against five doctype strings, while setDebugMode and
 * setLoggingEnabled swap whole debugger and logger objects rather than toggling a flag. Reader,
 * writer and parser are stored through protected setters, so a subclass must set them before it
 * reads them back. Progress listeners are fired by notifyProgress; the hyperlink and
 * text-conversion listener vectors are protected so that subclasses can iterate them and fire the
 * events themselves.
 */
package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.events.AfterTextConversionListener;
import de.telrera.scroogexhtml.events.BeforeTextConversionListener;
import de.telrera.scroogexhtml.events.DebugInterface;
import de.telrera.scroogexhtml.events.DefaultDebugger;
import de.telrera.scroogexhtml.events.DefaultLogger;
import de.telrera.scroogexhtml.events.EmptyDebugger;
import de.telrera.scroogexhtml.events.EmptyLogger;
import de.telrera.scroogexhtml.events.HyperlinkListener;
import de.telrera.scroogexhtml.events.LogInterface;
import de.telrera.scroogexhtml.events.LogListener;
import de.telrera.scroogexhtml.events.ProgressListener;
import de.telrera.scroogexhtml.rtf.RTFKeywords;
import de.telrera.scroogexhtml.translator.HTML401Strict;
import de.telrera.scroogexhtml.translator.HTML401Transitional;
import de.telrera.scroogexhtml.translator.Translator;
import de.telrera.scroogexhtml.translator.W3CDocument;
import de.telrera.scroogexhtml.translator.XHTML10Strict;
import de.telrera.scroogexhtml.translator.XHTML10Transitional;
import de.telrera.scroogexhtml.translator.XHTMLBasic10;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

/**
 * The abstract base class for all ScroogeXHTML classes. It holds the
 * customized settings, not the conversion itself.
 */
public abstract class ScroogeXHTMLBase implements W3CDocument {

  /**
   * The setter stores the caller's buffer and the getter returns the same object, so anything
   * appended through either reference changes this state.
   */
  private StringBuffer curFontName = new StringBuffer();
  private String curFontType = "";
  private int defaultFontNr = 0; //Defaultfont aus font table 
  private int curFontNr = 0;
  private int curFontCSet = 0; //Font character set 0 = ANSI
  private RTFKeywords parser;
  /**
   * Starts as XHTML10Strict to match the default docType below; setDocType is the one place that
   * keeps the two in step.
   */
  protected Translator translator = new XHTML10Strict();

  private boolean loggingEnabled = false;
  /**
   * Starts as an EmptyLogger to agree with loggingEnabled being false; setLoggingEnabled and
   * setLogger replace it.
   */
  private LogInterface logger = new EmptyLogger(this);
  /**
   * Protected so subclasses can enumerate and fire these listeners; no method in this class fires
   * them.
   */
  protected Vector afterTextConversionListeners = new Vector();
  protected Vector beforeTextConversionListeners = new Vector();

  private boolean abortConversion = false;
  private boolean addOuterHTML = false;
  private boolean convertEmptyParagraphs = false;
  private boolean convertFontBGColor = true;
  private boolean convertFontHLColor = true;
  private boolean convertFontColor = true;
  private boolean convertFontName = true;
  private boolean convertFontSize = true;
  private boolean convertFontStyle = true;
  private boolean convertHyperlinks = false;
  private boolean convertSpaces = false;
  /**
   * isDebugMode reads its answer from this object, so the debug state is whatever the current
   * debugger reports.
   */
  private DebugInterface debugger = new EmptyDebugger();
  private String defaultFontColor = DEFAULT_FONT_COLOR;
  private String defaultFontName = DEFAULT_FONT_NAME;
  private int defaultFontSize = DEFAULT_FONT_SIZE;
  private String documentTitle = "Untitled document";
  private String headTags = "";
  private boolean includeDefaultFontStyle = false;
  /**
   * This is the first string tested in setDocType, so the default translator and the default
   * docType describe the same standard.
   */
  private String docType = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";
  private boolean includeDocType = false;
  private boolean includeXMLDeclaration = true;
  /**
   * Stored and returned here; this class reads it nowhere else.
   */
  private short logLevel = 1;
  private String metaAuthor = "";
  private String metaDescription = "";
  private String metaContentType = CONTENT_TYPE;
  private boolean metaDateAuto = false; // automatically fill with current date
  private String metaDate = "";
  private boolean metaGenerator = false;
  private String metaKeywords = "";
  private String metaTags = "";
  /**
   * The built-in map is passed as the Properties defaults, so getProperty falls back to its four
   * entries while keys() and size() on this object do not count them. setReplaceFonts swaps the
   * whole object, which drops these fallbacks unless the new one carries them.
   */
  private java.util.Properties replaceFonts = new java.util.Properties(getDefaultReplaceFonts());
  private String styleSheetInclude = "";
  private String styleSheetLink = "";

  private ScroogeXHTMLReader reader;
  private ScroogeXHTMLWriter writer;

  protected Vector hyperlinkListeners = new Vector();
  private Vector logListeners = new Vector();
  private Vector progressListeners = new Vector();


  // --- Konstanten ---
  protected static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  protected static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
  protected static final String DEFAULT_FONT_COLOR = "#000000";
  /**
   * Same value that the default replacement map gives for "Times", so the default body font and a
   * replaced Times font produce the same font-family list.
   */
  protected static final String DEFAULT_FONT_NAME = "Times,serif";
  protected static final int DEFAULT_FONT_SIZE = 12;
  protected static final String TELRERA_URL = "http://www.vendor.example";

  /*Name der Klasse*/
  protected final static String SCROOGEXHTML_NAME = "ScroogeXHTML for the Java(tm) platform";
  /*Versionsnummer der Klasse*/
  protected final static String SCROOGEXHTML_VERSION = "2.5";

  // --- End Konstanten ---
  /**
   * A CRLF followed by six blanks of indentation.
   */
  private static final String INDENTCRLF = "\r\n      ";
  /**
   * An HTML 'linebreak', to substitute a RTF linebreak.
   */
  public static final String LINEBREAK_TAG = "<br />";
  /**
   * The HTML code for a non-breaking space.
   */
  public static final String NBSP_TAG = "&nbsp;";

  /**
   * Stores the reference, not a copy; see the field comment.
   */
  protected void setCurFontName(StringBuffer n) {
    curFontName = n;
  }

  protected void setCurFontType(String t) {
    curFontType = t;
  }

  protected void setDefaultFontNr(int n) {
    defaultFontNr = n;
  }

  protected void setCurFontNr(int n) {
    curFontNr = n;
  }

  protected void setCurFontCSet(int cs) {
    curFontCSet = cs;
  }

  /**
   * The string is stored before any matching, so an unknown doctype is still kept but leaves the
   * translator unchanged, and the two can then describe different standards. A null argument is
   * stored and then throws a NullPointerException at the first equals call.
   */
  public void setDocType(String s) {
    docType = s;
    
    /*
     * If docType is set, we must choose between
     * the different standards. We can use exact
     * that DTD declarations which are used by
     * the W3C (www.w3c.org).
     *
     * The following statements are available:
     * 
     * - XHTML 1.0 Strict (default)
     * - XHTML 1.0 Transitional
     * - XHTML Basic 1.0
     * HTML 4.01 Support
     * - HTML Strict
     * - HTML Transitional
     */

    if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">")) {
      translator = new XHTML10Strict();
    } else if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">")) {
      translator = new XHTML10Transitional();
    } else if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.0//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd\">")) {
      translator = new XHTMLBasic10();
    } else if (docType.equals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">")) {
      translator = new HTML401Strict();
    } else if (docType.equals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">")) {
      translator = new HTML401Transitional();
    }
  }

  /**
   * The parser is kept for subclasses; getParser returns null until this has been called.
   */
  protected void setParser(RTFKeywords p) {
    parser = p;
  }

  public void setAbortConversion(boolean newValue) {
    abortConversion = newValue;
  }

  public void setConvertFontBGColor(boolean newValue) {
    convertFontBGColor = newValue;
  }

  public void setConvertFontHLColor(boolean newValue) {
    convertFontHLColor = newValue;
  }

  public void setConvertFontColor(boolean newValue) {
    convertFontColor = newValue;
  }

  public void setConvertEmptyParagraphs(boolean newValue) {
    convertEmptyParagraphs = newValue;
  }

  public void setConvertFontName(boolean newValue) {
    convertFontName = newValue;
  }

  public void setConvertFontSize(boolean newValue) {
    convertFontSize = newValue;
  }

  public void setConvertFontStyle(boolean newValue) {
    convertFontStyle = newValue;
  }

  public void setConvertHyperlinks(boolean newValue) {
    convertHyperlinks = newValue;
  }

  public void setConvertSpaces(boolean newValue) {
    convertSpaces = newValue;
  }

  public void setAddOuterHTML(boolean newValue) {
    addOuterHTML = newValue;
  }

  /**
   * A new debugger is created on every call, so any state in the previous debugger object is
   * discarded.
   */
  public void setDebugMode(boolean newValue) {
    // use debugger
    if (newValue) {
      debugger = new DefaultDebugger();
    } else {
      debugger = new EmptyDebugger();
    }
    // Called on the new object so that isDebugMode reports the requested value.
    debugger.setDebugMode(newValue);
  }

  public void setDefaultFontColor(String newValue) {
    defaultFontColor = newValue;
  }

  public void setDefaultFontName(String newValue) {
    defaultFontName = newValue;
  }

  public void setDefaultFontSize(int newValue) {
    defaultFontSize = newValue;
  }

  public void setDocumentTitle(String newValue) {
    documentTitle = newValue;
  }

  public void setHeadTags(String newValue) {
    headTags = newValue;
  }

  public void setIncludeXMLDeclaration(boolean newValue) {
    includeXMLDeclaration = newValue;
  }

  public void setIncludeDocType(boolean newValue) {
    includeDocType = newValue;
  }

  public void setMetaAuthor(String newValue) {
    metaAuthor = newValue;
  }

  public void setMetaContentType(String newValue) {
    metaContentType = newValue;
  }

  public void setMetaDateAuto(boolean newValue) {
    metaDateAuto = newValue;
  }

  public void setMetaDescription(String newValue) {
    metaDescription = newValue;
  }

  public void setMetaGenerator(boolean newValue) {
    metaGenerator = newValue;
  }

  public void setMetaKeywords(String newValue) {
    metaKeywords = newValue;
  }

  public void setMetaTags(String newValue) {
    metaTags = newValue;
  }

  public void setReplaceFonts(java.util.Properties newValue) {
    replaceFonts = newValue;
  }

  public void setStyleSheetLink(String newValue) {
    styleSheetLink = newValue;
  }

  public void setStyleSheetInclude(String newValue) {
    styleSheetInclude = newValue;
  }

  public void setIncludeDefaultFontStyle(boolean newValue) {
    includeDefaultFontStyle = newValue;
  }

  public void setMetaDate(String newValue) {
    metaDate = newValue;
  }

  public void setLogLevel(short newValue) {
    logLevel = newValue;
  }

  /**
   * getVersion returns the fixed constant, so nothing passed here is visible afterwards.
   */
  public void setVersion(String value) {
      // ignored, the version is fixed
  }

  protected void setWriter(ScroogeXHTMLWriter w) {
    writer = w;
  }

  protected void setReader(ScroogeXHTMLReader r) {
    reader = r;
  }

  /**
   * The logger is replaced on every call, so a custom logger installed through setLogger is lost
   * when this is called later.
   */
  public void setLoggingEnabled(boolean value) {
    // activate DefaultLogger on true
    loggingEnabled = value;
    if (value) {
      logger = new DefaultLogger(this);
    } else {
      logger = new EmptyLogger(this);
    }
  }

  /**
   * Sets an instance of <code>Translator</code> to use for generating
   * output with specific properties. The W3C standard defines several
   * languages.
   *
   * ScroogeXHTML currently supports the following:
   * <ul>
   *  <li>XHTML Strict 1.0 (via XHTML10Strict) [default]</li>
   *  <li>XHTML Transitional 1.0 (via XHTML10Transitional)</li>
   *  <li>XHTML Basic 1.0 (via XHTMLBasic10)</li>
   *  <li>HTML 4.01 Transitional (via HTML401Transitional)</li>
   *  <li>HTML 4.01 Strict (via HTML401Strict)</li>
   * </ul>
   */
  public void setTranslator(Translator t) {
    // docType is not updated here, so getDocType may name a different standard than the translator
    // in use.
    translator = t;
  }

  /**
   * Sets the logger that receives the log messages.
   * Passing an <code>EmptyLogger</code> disables logging.
   *
   * Note: This method is only for advanced users. In default
   * case you won't need it.
   *
   * @param aLogger The implementation you wish to use.
   */
  public void setLogger(LogInterface aLogger) {
    logger = aLogger;
    // An EmptyLogger clears the flag, but any other logger leaves it unchanged, so passing a
    // working logger while logging is off still reports isLoggingEnabled() as false.
    if (aLogger instanceof EmptyLogger) {
      loggingEnabled = false;
    }
  }

  protected StringBuffer getCurFontName() {
    return curFontName;
  }

  protected String getCurFontType() {
    return curFontType;
  }

  protected int getDefaultFontNr() {
    return defaultFontNr;
  }

  protected int getCurFontNr() {
    return curFontNr;
  }

  protected int getCurFontCSet() {
    return curFontCSet;
  }

  public String getDocType() {
    return docType;
  }

  protected RTFKeywords getParser() {
    return parser;
  }

  public boolean getAbortConversion() {
    return abortConversion;
  }

  public boolean getConvertHyperlinks() {
    return convertHyperlinks;
  }

  public boolean getConvertFontBGColor() {
    return convertFontBGColor;
  }

  public boolean getConvertEmptyParagraphs() {
    return convertEmptyParagraphs;
  }

  public String getVersion() {
    return ScroogeXHTMLBase.SCROOGEXHTML_VERSION;
  }

  public boolean getConvertFontHLColor() {
    return convertFontHLColor;
  }

  public short getLogLevel() {
    return logLevel;
  }

  public boolean getConvertFontColor() {
    return convertFontColor;
  }

  public boolean getConvertFontName() {
    return convertFontName;
  }

  public boolean getConvertFontSize() {
    return convertFontSize;
  }

  public boolean getConvertFontStyle() {
    return convertFontStyle;
  }

  public boolean getConvertSpaces() {
    return convertSpaces;
  }

  public boolean getAddOuterHTML() {
    return addOuterHTML;
  }

  public boolean isDebugMode() {
    return debugger.isDebugMode();
  }

  public String getDefaultFontColor() {
    return defaultFontColor;
  }

  public String getDefaultFontName() {
    return defaultFontName;
  }

  public boolean getIncludeDefaultFontStyle() {
    return includeDefaultFontStyle;
  }

  public int getDefaultFontSize() {
    return defaultFontSize;
  }

  public String getHeadTags() {
    return headTags;
  }

  public boolean getIncludeDocType() {
    return includeDocType;
  }

  public boolean getIncludeXMLDeclaration() {
    return includeXMLDeclaration;
  }

  public String getMetaAuthor() {
    return metaAuthor;
  }

  public String getMetaContentType() {
    return metaContentType;
  }

  public boolean getMetaDateAuto() {
    return metaDateAuto;
  }

  public String getMetaDate() {
    return metaDate;
  }

  public String getMetaDescription() {
    return metaDescription;
  }

  public boolean getMetaGenerator() {
    return metaGenerator;
  }

  public String getMetaKeywords() {
    return metaKeywords;
  }

  public String getMetaTags() {
    return metaTags;
  }

  public java.util.Properties getReplaceFonts() {
    return replaceFonts;
  }

  public String getStyleSheetLink() {
    return styleSheetLink;
  }

  public String getStyleSheetInclude() {
    return styleSheetInclude;
  }

  public String getDocumentTitle() {
    return documentTitle;
  }

  /**
   * Returns the live vector, so changes made by the caller add or remove registered log listeners.
   */
  public Vector getLogListeners() {
    return logListeners;
  }

  protected ScroogeXHTMLWriter getWriter() {
    return writer;
  }

  protected ScroogeXHTMLReader getReader() {
    return reader;
  }

  /**
   * With the defaults this builds "BODY {font-family:Times,serif;font-size:12pt;color:#000000;
   * }\r\n". An empty name, a size of 0 or an empty color drops that part, and with all three
   * omitted the result is "BODY { }\r\n". A null name or color throws a NullPointerException at
   * equals.
   */
  protected String getDefaultFontStyleDefinition() {
    String result = "BODY {";
    if (!getDefaultFontName().equals("")) {
      result += "font-family:" + getDefaultFontName() + ";";
    }
    if (getDefaultFontSize() != 0) {
      result += "font-size:" + getDefaultFontSize() + "pt;";
    }
    if (!getDefaultFontColor().equals("")) {
      result += "color:" + getDefaultFontColor() + ";";
    }
    result += " }\r\n";
    return result;
  }

  public LogInterface getLogger() {
    return logger;
  }

  /**
   * Eight non-breaking spaces, which browsers do not collapse the way they collapse ordinary
   * spaces.
   */
  protected String getTabString() {
    return "\u00A0\u00A0\u00A0\u00A0\u00A0" + "\u00A0\u00A0\u00A0";
  }


  /**
   * Called from the replaceFonts field initializer while the object is being built; it touches no
   * instance fields, so the order of field initialization does not matter.
   */
  private java.util.Properties getDefaultReplaceFonts() {
    // fonts to replace with known fonts of the world wide web
    java.util.Properties result = new java.util.Properties();
    result.setProperty("Arial", "Arial,Helvetica,sans-serif");
    result.setProperty("Courier", "Courier,monospace");
    result.setProperty("Symbol", "Symbol");
    result.setProperty("Times", "Times,serif");
    return result;
  }

  protected DebugInterface getDebugger() {
    return debugger;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public Translator getTranslator() {
    return translator;
  }

  // --- Listener ---------------------------------------------------------
  public void addProgressListener(ProgressListener listener) {
    // Vector does not reject duplicates, so a listener added twice is notified twice, and
    // removeElement takes out only its first occurrence.
    progressListeners.addElement(listener);
  }

  public void addLogListener(LogListener listener) {
    logListeners.addElement(listener);
  }

  public void removeProgressListener(ProgressListener listener) {
    progressListeners.removeElement(listener);
  }

  public void removeLogListener(LogListener listener) {
    logListeners.removeElement(listener);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    hyperlinkListeners.addElement(listener);
  }

  public void removeHyperlinkListener(HyperlinkListener listener) {
    hyperlinkListeners.removeElement(listener);
  }

  public void addAfterTextConversionListener(AfterTextConversionListener listener) {
    afterTextConversionListeners.addElement(listener);
  }

  public void addBeforeTextConversionListener(
    BeforeTextConversionListener listener) {
    beforeTextConversionListeners.addElement(listener);
  }

  public void removeAfterTextConversionListener(
    AfterTextConversionListener listener) {
    afterTextConversionListeners.removeElement(listener);
  }

  public void removeBeforeTextConversionListener(
    BeforeTextConversionListener listener) {
    beforeTextConversionListeners.removeElement(listener);
  }

  /**
   * Lets the converter skip progress bookkeeping when nobody is listening.
   */
  protected boolean hasProgressListeners() {
    return !progressListeners.isEmpty();
  }

  /**
   * Forwards to the current debugger, so with debug mode off the text goes to the EmptyDebugger
   * installed by setDebugMode.
   */
  protected void debug(String color, String debugText) {
    debugger.write(color, debugText);
  }

  protected void debug(String color, char debugChar) {
    debugger.write(color, debugChar);
  }

  /**
   * Listeners are called in registration order, each with its own new EventObject whose source is
   * this converter.
   */
  protected void notifyProgress() {
    Enumeration e = progressListeners.elements();
    while (e.hasMoreElements()) {
      ((ProgressListener)e.nextElement()).progress(new EventObject(this));
    }
  }

  // --- abstrakte Methoden -----------------------------------------------
  public abstract String textElementToXHTML(ScroogeXHTMLDocText text);

  protected abstract void replaceHyperlink(ScroogeXHTMLDocText text);

  // --- statische Methoden -----------------------------------------------
  public static final String nameAndVersion() {
    // The name and version constants joined by a single space.
    return SCROOGEXHTML_NAME + " " + SCROOGEXHTML_VERSION;
  }

}
