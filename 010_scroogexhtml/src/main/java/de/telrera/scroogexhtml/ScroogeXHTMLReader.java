package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.events.LogInterface;
import de.telrera.scroogexhtml.rtf.FontDescriptor;
import de.telrera.scroogexhtml.rtf.FontTable;
import de.telrera.scroogexhtml.rtf.RTFProperties;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * A mess of Reader and Normalizer <br>
 * All possible RTF states <br>
 * All {@link Stack} operations and stack implementation of RTF state machine. <br>
 * Maintenance of color table
 * 
 */
class ScroogeXHTMLReader implements RTFProperties
{
    /** Database to converter */
    private ScroogeXHTMLBase converter;

    /** Stack for rtf-states */
    private Stack propertyStack = new Stack();

    /** Current document group */
    private byte destination = DG_BODY;

    /** Current internal state */
    private byte intState = IS_NORM;

    /** Colortable in RTF-file */
    private Vector colorTable = new Vector();

    /**
     * Fonttable in the RTF-header. The position (number) is mapped to a
     * descriptor that contains the name and charset of the font.
     */
    private FontTable fontTable = new FontTable();

    /** Normal rtf text */
    protected final static byte IS_NORM = (byte) 0;

    /** Hexadecimal encoded text */
    protected final static byte IS_HEX = (byte) 1;

    /** Binary encoded text */
    protected final static byte IS_BIN = (byte) 2;

    /**
     * Create the reader for the given converter.
     * 
     * @param aconverter the DataBase to be set up
     */
    public ScroogeXHTMLReader(ScroogeXHTMLBase aconverter)
    {
	this.converter = aconverter;
    }

    /**
     * Set the internal state to the parameter.
     * 
     * @param s the new internal state
     */
    protected void setIntState(byte s)
    {
        intState = s;
    }

    /**
     * Set Document Group
     * 
     * @param d the new Document Group
     */
    protected void setDestination(byte d)
    {
        destination = d;
    }

    /**
     * Set Document Group
     * 
     * @param dest the document Group to be the current Document Group
     */
    protected void setDocumentGroup(byte dest)
    {
	// Debug output appears only when the group actually changes.
	if (dest != destination)
	{   
	    destination = dest;
	    if (converter.isDebugMode())
	    {
		switch (destination)
		{
		case DG_IGNORE:
		    converter.debug("red", "<b>" + "DG_IGNORE" + "</b>");
		    break;
		case DG_BODY:
		    converter.debug("green", "<b>" + "DG_BODY" + "</b>");
		    break;
		case DG_FONTTABLE:
		    converter.debug("green", "<b>" + "DG_FONTTABLE" + "</b>");
		    break;
		case DG_COLORTABLE:
		    converter.debug("green", "<b>" + "DG_COLORTABLE" + "</b>");
		    break;
		case DG_BULLET:
		    converter.debug("green", "<b>" + "DG_BULLET" + "</b>");
		    break;
		default:
		    converter.debug("red", "<b>" + "unknown document group" + "</b>");
		    break;
		}
	    }
	}
    }

    /**
     * Return the actual internal state.
     * 
     * @return byte return the state as {@link #IS_NORM}, {@link #IS_BIN} or
     *         {@link #IS_HEX}
     */
    protected byte getIntState()
    {
        return intState;
    }

    /**
     * Return the real colortable
     * 
     * @return Vector the {@link Vector} with the color strings
     */
    protected Vector getColorTable()
    {
	return colorTable;
    }

    /**
     * Get the value of the destination.
     * 
     * @return the current document group
     */
    protected byte getDestination()
    {
        return destination;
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
     * Get the name of the Font if we use a number from fontTable.
     * 
     * @param value the index in the fonttable that is accessed
     * @return String the name of the font at this index
     */
    protected String getFontName(int value)
    {
        // The key is a boxed Integer, matching the keys stored by finishFontName.
        return fontTable.getFont(new Integer (value)).getFontName();
    }

    /**
     * Get the CharSet Number of the Font if we use a number from fontTable.
     * 
     * @param value the index in the fonttable that is accessed
     * @return int the CharSet Number in the fonttable at this index.
     */
    protected int getFontCharSet(int value)
    {
        return fontTable.getFont(new Integer (value)).getFontCharSet();
    }
    
    /**
     * Font to font replacement<br>
     * uses the first replacement whose key is a prefix of the font name
     * 
     * @param fontName The font to be replaced
     * @param curFontType the font type in front
     * @return String the replacement font, or an empty string if none matches
     */
    private String replaceFont(String fontName, String curFontType)
    {
	String result = "";

	// Properties enumerate in hash order. If several keys are prefixes of the same font name,
	// which replacement wins is not fixed, and an empty key matches every font.
	Enumeration e = converter.getReplaceFonts().propertyNames();

	while (e.hasMoreElements())
	{
	    String key = ( String ) e.nextElement();
	    if (fontName.startsWith(key))
	    {
	        result = converter.getReplaceFonts().getProperty(key);
		break;
	    }

	}// while, not found match

	return result;

    }// replaceFont

    /**
     * Make an entry for the font table. The actual content of the font is
     * collected in the CurFontName {@link StringBuffer}. Insert the name into
     * fonttable for every font. We look up the list and convert the font name
     * to the real one, if needed.
     */
    private void finishFontName()
    {
	// Get the actual font number.
	Integer fontnr = new Integer (converter.getCurFontNr());

	String fontName = "";

	// get the font name from the stringed representation of the actual
	// font name

	String rtfFontName = converter.getCurFontName().toString();

	// cut everything from the first semicolon on
	int semiPos = rtfFontName.indexOf(';');
	// A font entry such as "Arial;" becomes "Arial". Text after the first semicolon is dropped.
	if (semiPos > -1)
	{
	    rtfFontName = rtfFontName.substring(0, semiPos);
	}

	fontName = replaceFont(rtfFontName, converter.getCurFontType());

	if (! fontName.equals(""))
	{
	    getLogger().debug("Replace '" + rtfFontName + "' with '" + fontName + "'");
	}
	else
	{
	    fontName = rtfFontName;

	    // A name with an inner space is quoted, e.g. Times New Roman becomes 'Times New Roman'. A
	    // leading space at index 0 does not trigger quoting.
	    if (fontName.indexOf(" ") > 0)
	    {
	        fontName = "'" + fontName + "'";
	    }

	    if (converter.getCurFontType().length() > 0)
	    {
	        // The font type is appended after a comma, e.g. 'Times New Roman',serif. An empty name
	        // gets the bare type with no leading comma.
	        fontName = fontName + (fontName.length () > 0 ? "," : "") + converter.getCurFontType();
	    }

	    getLogger().debug("Replace '" + rtfFontName + "' with '" + fontName + "'");
	}

	// add the font name with its number to the list for later use.
	FontDescriptor fd = new FontDescriptor();
	
	fd.setFontName(fontName);
	fd.setFontCharSet(converter.getCurFontCSet());
	// put the font into the font table
	fontTable.putFont(fontnr, fd);

	converter.debug("green", converter.getCurFontName().toString());

	// Cleared so the next font entry starts with an empty name, type and charset.
	converter.setCurFontName(new StringBuffer());
	converter.setCurFontType("");
	converter.setCurFontCSet(0);

    }// finishFontName

    /** Show the colortable in debug mode. */
    private void finishColorTable()
    {
	// handle colortable
	if (colorTable.isEmpty())
	{
	    // An empty color table gets the default font color, so index 0 can still be looked up.
	    colorTable.add(converter.getDefaultFontColor());
	}

	if (converter.isDebugMode())
	{
	    converter.debug("", "<hr><tt>");
	    converter.debug("green", "finishColorTable()<br>");
	    for (Enumeration e = colorTable.elements(); e.hasMoreElements();)
	    {
		String color = (String) e.nextElement();
		converter.debug("blue", color + "<br>");
	    }
	    converter.debug("", "</tt><hr>");
	}
    }

    /**
     * Tell the writer the name of the default font from the font table.
     */
    private void finishFontTable()
    {
	// Runs only when the whole font table has been read, so the default font number can refer to
	// any entry.
	converter.getWriter().setDefaultFontName(
		fontTable.getFont(new Integer (converter.getDefaultFontNr())).getFontName());
    }   

    /**
     * This analyzes the current headergroup which is to be left.
     * Depending on the current depth of the stack, we have the information needed.
     * 
     * One should be very sure that the depth of the stack is corrected if 
     * implementing new things in {@link #pushRTFState()} and {@link #popRTFState()}.
     * 
     * @param leavingGroup Group that is on top of the stack 
     */
    private void beforeEndGroup(short leavingGroup)
    {
        // Sizes are taken before the pop. Size 2 means the group being left sits directly inside
        // the outermost group, e.g. the whole fonttbl or colortbl group.
        if (propertyStack.size() == 2)
        {
            switch (leavingGroup)
            {
            case DG_FONTTABLE:
                finishFontTable();
                break;
            case DG_COLORTABLE:
                finishColorTable();
                break;
            default:
                break;
            }
        }
        else if (propertyStack.size() == 3)
        {
            switch (leavingGroup)
            {
            case DG_FONTTABLE:
                finishFontName();
                break;
            default:
                break;
            }
        }
    }

    /** Push the actual RTF state to the Stack. */
    void pushRTFState()
    { 
	// save the actual state as vector to the stack
	intState = IS_NORM;

	Vector readerState = new Vector();
	
	// Element 0 is the destination and element 1 is the writer state. popRTFState reads them back
	// by these indexes.
	readerState.add( new Integer (destination));
	
	Vector currentWriterState = converter.getWriter().getWriterstate();
	readerState.add(currentWriterState);

	propertyStack.push(readerState);
	converter.debug("", "<b>{</b>" + propertyStack.size());
    }// pushRTFState

    /** Pop the actual RTF state from the Stack. */
    void popRTFState()
    {
        converter.debug("", propertyStack.size() + "<b>}</b>");

        // Kept before the pop, because setDocumentGroup below overwrites destination with the
        // outer group's value.
        byte leavingDestination = destination;
        
        // Must run before the pop so that the stack size and destination still describe the group
        // being closed.
        beforeEndGroup(destination);

        try
        {
            // restore the values of the topmost element
            Vector oldReaderState = (Vector) propertyStack.pop();

            Integer oldDocumentGroup = (Integer) oldReaderState.elementAt(0);
            setDocumentGroup(oldDocumentGroup.byteValue());

            Vector oldWriterState = (Vector) oldReaderState.elementAt(1);

            converter.getWriter().setWriterstate(oldWriterState);

            // keep the paragraph numbered when leaving a bullet group
            if (converter.getWriter().isWriterNumbered())
            {
                converter.getWriter().setNumbered(true);
            }

            // After the fonttbl group closes, the stack is back to the outermost group.
            // finishFontTable has just stored the default font name, so the current font becomes
            // that name.
            if (propertyStack.size () == 1 && leavingDestination == DG_FONTTABLE)
            {
                converter.getWriter().setFontName(converter.getWriter().getDefaultFontName());
            }
            
        }
        catch (EmptyStackException e)
        {
	    getLogger().error(e.toString() + " in popRTFState()");
	}
        
    }//pop
    
}//class ScroogeXHTMLReader
