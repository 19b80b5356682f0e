package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocument;
import de.telrera.scroogexhtml.events.LogInterface;

import java.util.Vector;

/**
 * This is the main gateway between the RTF-stream and the HTML-stream.
 *
 */

class ScroogeXHTMLWriter
{
    /**
     * Determine if this writer represents a numbered paragraph.
     * Needed for rtf like "{\pntext\pard\plain \fs20\f2 ##listbullet##}...
     */
    private boolean writerIsNumbered = false;

    /**
     * The concrete document to be built up.
     */
    private ScroogeXHTMLDocument document;

    /**
     * Database to converter, used to fetch all kinds of selections.
     */
    private ScroogeXHTMLBase converter;

    /**
     * Actual character properties
     */
    private CharacterProperties charProps;

    /**
     * Actual paragraph properties
     */
    private ParagraphProperties parProps;

    /**
     * Name of the default font used for the document.
     */
    private String defaultFontName = "";

    /**
     * The version of this writer
     */
    private final static String VERSION = "1.0";

    /**
     * Create the writer with all default values.
     * 
     * @param aconverter the converter to check on
     */
    public ScroogeXHTMLWriter(ScroogeXHTMLBase aconverter)
    {
	this.converter = aconverter;
	this.document = new ScroogeXHTMLDocument(converter);

	this.charProps = new CharacterProperties(converter
		.getDefaultFontName(), converter.getDefaultFontColor(),
		converter.getDefaultFontSize());

	this.parProps = new ParagraphProperties();
    }

    /**
     * Set the attribute that the document currently is a numbered paragraph.
     * 
     * @param n true if numbered document
     */
    protected void setWriterNumbered(boolean n)
    {
	writerIsNumbered = n;
    }

    /**
     * Toggle the current state of boldness.
     * 
     * @param value true or not
     */
    protected void setBold(boolean value)
    {
	// When style conversion is off, charProps never changes, so bold stays at its initial value
	// and the document gets no update.
	if (converter.getConvertFontStyle() && value != charProps.getBold())
	{
	    charProps.setBold(value);
	    stp();
	}
    }

    /**
     * Set the current name of the default font to be used.
     * 
     * @param value the font name
     */
    protected void setDefaultFontName(String value)
    {
	defaultFontName = value;
    }

    /**
     * Toggle the italic state.
     * 
     * @param value set or not
     */
    protected void setItalic(boolean value)
    {
	if (converter.getConvertFontStyle() && value != charProps.getItalic())
	{
	    charProps.setItalic(value);
	    stp();
	}
    }

    /**
     * Set strike property to the wanted one.
     * 
     * @param value set or not
     */
    protected void setStrike(boolean value)
    {
	if (converter.getConvertFontStyle() && value != charProps.getStrike())
	{
	    charProps.setStrike(value);
	    stp();
	}
    }

    /**
     * Set underline property to the wanted one.
     * 
     * @param value set or not
     */
    protected void setUnderline(boolean value)
    {
	if (converter.getConvertFontStyle()
		&& value != charProps.getUnderline())
	{
	    charProps.setUnderline(value);
	    stp();
	}
    }

    /**
     * Set the Font to the one specified by name.
     * 
     * @param value the new actual font
     */
    protected void setFontName(String value)
    {
	// Compared by equals, so passing a null value here would throw.
	if (converter.getConvertFontName()
		&& ! value.equals(charProps.getFont()))
	{
	    charProps.setFont(value);
	    stp();
	}
    }

    /**
     * Set the charset of the current font and the global codepage.
     * @param value the RTF charset number
     */
    protected void setFontCharSet(int value)
    {
	// There is no convert flag here. The charset is always tracked because character decoding
	// depends on it.
	if (value != charProps.getCharSet())
	{
	    charProps.setCharSet(value);
	    ScroogeXHTMLUnicode.setNodeCharset(value);
	}
    }

    /**
     * Set the Color to the place it should have.
     * 
     * @param value the name of the color
     */
    protected void setFontColor(String value)
    {
	if (converter.getConvertFontColor()
		&& ! value.equals(charProps.getColor()))
	{
	    charProps.setColor(value);
	    stp();
	}
    }

    /**
     * Set the background color.
     * 
     * @param value the name of the color
     */
    protected void setBGColor(String value)
    {
	if (converter.getConvertFontBGColor()
		&& ! value.equals(charProps.getBGColor()))
	{
	    charProps.setBGColor(value);
	    stp();
	}
    }

    /**
     * Set the highlight color.
     * 
     * @param value the name of the color
     */
    protected void setHLColor(String value)
    {
	if (converter.getConvertFontHLColor()
		&& ! value.equals(charProps.getHLColor()))
	{
	    charProps.setHLColor(value);
	    stp();
	}
    }

    /**
     * Set the size to the wanted value and calls to change the Textproperties.
     * 
     * @param value the new fontsize
     */
    protected void setFontSize(int value)
    {
	if (converter.getConvertFontSize() && value != charProps.getSize())
	{
	    charProps.setSize(value);
	    stp();
	}
    }

    /**
     * Toggle the subscript state to the wanted value.
     * 
     * @param value the wanted value
     */
    protected void setSubscript(boolean value)
    {
	if (converter.getConvertFontStyle()
		&& value != charProps.getSubscript())
	{
	    if (value)
	    {
	        // Subscript and superscript exclude each other. Switching one on first switches the
	        // other off, and the recursion stops because the inner call passes false.
	        setSuperscript(false);
	    }
	    charProps.setSubscript(value);
	    stp();
	}
    }

    /**
     * Toggle the superscript state to the wanted value.
     * 
     * @param value the wanted value
     */
    protected void setSuperscript(boolean value)
    {
	if (converter.getConvertFontStyle()
		&& value != charProps.getSuperscript())
	{
	    if (value)
	    {
	        setSubscript(false);
	    }
	    charProps.setSuperscript(value);
	    stp();
	}
    }

    /**
     * Set all the character propeties by setting through all properties. <br>
     * First map a vector and then take his values to the creic methods as
     * parameter.
     * 
     * @param v the {@link Vector} that contains all the official characer
     *            properties
     */
    protected void setWriterstate(Vector v)
    {
	// The layout must match getWriterstate: 0 character properties, 1 alignment, 2 numbered, 3
	// left, 4 right, 5 first indent.
	CharacterProperties newCharProps = ( CharacterProperties ) v.elementAt(0);

	// State is restored through the setters, so only values that differ from the current ones
	// reach the document.
	setBold(newCharProps.getBold());
	setUnderline(newCharProps.getUnderline());
	setItalic(newCharProps.getItalic());
	setStrike(newCharProps.getStrike());
	setSubscript(newCharProps.getSubscript());
	setSuperscript(newCharProps.getSuperscript());
	setFontName(newCharProps.getFont());
	setFontColor(newCharProps.getColor());
	setBGColor(newCharProps.getBGColor());
	setHLColor(newCharProps.getHLColor());
	setFontSize(newCharProps.getSize());
	// Restoring the charset also resets the global decoding codepage used by writeChar.
	setFontCharSet(newCharProps.getCharSet());

	setAlignment(((Integer) v.elementAt(1)).byteValue());

	setNumbered(((Boolean) v.elementAt(2)).booleanValue());
	setLeftIndent(((Integer) v.elementAt(3)).intValue());
	setRightIndent(((Integer) v.elementAt(4)).intValue());
	setFirstIndent(((Integer) v.elementAt(5)).intValue());
    }

    /**
     * Set the numbering level
     * 
     * @param value the wanted numbering level
     */
    protected void setNumberingLevel(int value)
    {
        converter.debug("black", "NL=" + value);

        if (value != parProps.getNumberingLevel())
        {
            parProps.setNumberingLevel(value);
            spp();
        }
    }
    
    /**
     * Set the alignment to the one specified.
     * 
     * @param value the wanted alignment
     */
    protected void setAlignment(int value)
    {
	if (value != parProps.getAlign())
	{
	    parProps.setAlign(value);
	    spp();
	}
    }

    /**
     * Set the numbered attribute to the one specified.
     * 
     * @param value set or not
     */
    protected void setNumbered(boolean value)
    {
	if (value != parProps.isNumbered())
	{
	    parProps.setNumbered(value);
	    spp();
	}
    }

    /**
     * Set the leftindent to the one specified.
     * 
     * @param value the wanted indent
     */
    protected void setLeftIndent(int value)
    {
	if (value != parProps.getLeftIndent())
	{
	    parProps.setLeftIndent(value);
	    spp();
	}
    }

    /**
     * Set the rightindent to the one specified.
     * 
     * @param value the wanted indent
     */
    protected void setRightIndent(int value)
    {
	if (value != parProps.getRightIndent())
	{
	    parProps.setRightIndent(value);
	    spp();
	}
    }

    /**
     * Set the first indent to the one specified.
     * 
     * @param value the wanted indent
     */
    protected void setFirstIndent(int value)
    {
	if (value != parProps.getFirstIndent())
	{
	    parProps.setFirstIndent(value);
	    spp();
	}
    }

    /**
     * Return the state if the current object is numbered.
     * 
     * @return boolean true or not (yes/no)
     */
    protected boolean isWriterNumbered()
    {
	return writerIsNumbered;
    }

    /**
     * Give back the current document that is represented by the converter.
     * 
     * @return {@link ScroogeXHTMLDocument} the actual document
     */
    protected ScroogeXHTMLDocument getDocument()
    {
	return document;
    }

    /**
     * Return the current name of the default font to be used.
     * 
     * @return String the font name
     */
    protected String getDefaultFontName()
    {
	return defaultFontName;
    }

    /**
     * Build up the document in the HTML form.
     * 
     * @return StringBuffer the HTML document
     */
    protected StringBuffer getHtml()
    {
	return document.buildHtml();
    }

    /**
     * Get all the properties that are set on the actual conversation and put
     * them into a {@link Vector} that contains all of the. <br>
     * Note that the object need NOT to be a deep clone if used for
     * push/pop-mechanism.
     * 
     * @return {@link Vector} with the properties
     */
    protected Vector getWriterstate()
    {
	// deep copy the character properties
	Vector v = new Vector();

	try
	{
	    // The setters change charProps in place. A shared reference would let later changes alter
	    // this saved snapshot.
	    CharacterProperties currentCharProps = CharacterProperties.deepCopy(charProps);
	    v.add(currentCharProps);
	}
	catch (Exception ex)
	{
	    getLogger().error(ex .toString() + " in getWriterstate()");
	}

	// Paragraph values are stored as boxed copies. The numbering level is not part of the state,
	// so leaving a group keeps the current level.
	v.add(new Integer (parProps.getAlign()));
	v.add(parProps.isNumbered() ? Boolean.TRUE : Boolean.FALSE);
	v.add(new Integer (parProps.getLeftIndent()));
	v.add(new Integer (parProps.getRightIndent()));
	v.add(new Integer (parProps.getFirstIndent()));

	return v;
    }
    
    /**
     * Return the logging device
     * 
     * @return {@link LogInterface} the logger of the parent
     */
    private LogInterface getLogger()
    {
	return converter.getLogger();
    }

    /**
     * Add a char to the actual StringBuffer of character data for the actual
     * document. <br>
     * If a line feed is to be added, the last paragraph is ended. <br>
     * <br>
     * Control characters are ignored.
     * 
     * @param ch char to be added to the actual node.
     */
    protected void writeChar(char ch)
    {
	switch (ch)
	{
	case 0:
	case 12:
	    // ignore
	    break;
	case 9:
	    document.add( converter.getTabString() );
	    // no break
	default:
	    // ASCII is added directly. Higher values are decoded through the current codepage.
	    if (ch < 128)
	    {
	        document.add(ch);
	    }
	    else
	    {
	        String result = ScroogeXHTMLUnicode.charToUnicode(ch);
	        document.add(result);
	    }
	    break;

	// A case label may follow default and still match. A line feed ends the paragraph, then hands
	// the current paragraph and text properties to the new one.
	case 10:
	    document.add();
	    spp();
	    stp();
	    break;
	}// switch
    }

    /**
     * Reset all the things concerning paragraph properties to the official
     * pre-defined values.
     */
    void resetParagraphAttributes()
    {
	// Each reset goes through its setter, so the document only hears about values that were not
	// already at their defaults.
	setAlignment(0);
	setNumbered(false);

        setNumberingLevel(0);

        setLeftIndent(0);
	setRightIndent(0);
	setFirstIndent(0);

	// Set directly, without a document update, because it is reader bookkeeping rather than a
	// paragraph property.
	writerIsNumbered = false;
    }

    /**
     * Reset all the things concerning character properties to the official
     * pre-defined values.
     */
    void resetCharacterAttributes()
    {
	setFontColor(converter.getDefaultFontColor());
	setFontName(converter.getDefaultFontName());
	setFontSize(converter.getDefaultFontSize());
	// The highlight color and charset are not reset here and keep their current values.
	setBGColor("");
	setBold(false);
	setItalic(false);
	setUnderline(false);
	setSubscript(false);
	setSuperscript(false);
	setStrike(false);
    }

    /**
     * Give the actual values of the character properties to the document for
     * processing.
     */
    protected void stp()
    {
	document.setTextProperties(charProps);
    }

    /**
     * Set the actual values of the paragraph properties on the document.
     */
    private void spp()
    {
	document.setParProperties(parProps);
    }

}// ScroogeXHTMLWriter
