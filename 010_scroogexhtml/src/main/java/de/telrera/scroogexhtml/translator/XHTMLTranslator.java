package de.telrera.scroogexhtml.translator;

/**
 * Base of the XHTML translators: the markup of HTMLTranslator, with the root element in the
 * XHTML namespace.
 */
public abstract class XHTMLTranslator extends HTMLTranslator {

  public String getRootElement(){
    // This is only the opening tag, with XHTML as the default namespace of the document.
    return "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
  }
}
