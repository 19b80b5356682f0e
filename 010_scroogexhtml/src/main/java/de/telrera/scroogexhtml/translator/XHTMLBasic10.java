/*
 * Produces XHTML Basic 1.0 output: a fixed doctype, a bare paragraph opening that ignores
 * paragraph properties, bold and italic as strong and em wrappers, and no support for style or br
 * tags.
 */
package de.telrera.scroogexhtml.translator;

import de.telrera.scroogexhtml.CharacterProperties;
import de.telrera.scroogexhtml.ParagraphProperties;

public class XHTMLBasic10 extends XHTMLTranslator
{
	public XHTMLBasic10()
	{
		super();
	}

	public String getParagraphStyle(ParagraphProperties pp)
	{
		return "    <p>\r\n      ";
	}

	public String getDocType()
	{
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.0//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd\">"; 
	}

	// For formatting text within a paragraph 
	public String formatElement(String sInputText, CharacterProperties cp)
	{	
		String s = sInputText;
		
		// Bold
		if (cp.getBold())
		{
			s = "<strong>" + s + "</strong>";
		}
		
		// Italic
		if (cp.getItalic())
		{
			// With bold and italic both set, "x" becomes <em><strong>x</strong></em>.
			s = "<em>" + s + "</em>";
		}
		
		return s;
	}

	public boolean supportsTag(String sTagName)
	{	
		// The match is case-sensitive, so "BR" is reported as supported; a null name throws.
		if(sTagName.equals("style") || sTagName.equals("br"))
			return false;
		else
			return true;
	}
}
