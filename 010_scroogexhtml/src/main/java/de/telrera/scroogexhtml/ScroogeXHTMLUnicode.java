package de.telrera.scroogexhtml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * This class is only static methods concerning all problems about character
 * sets. Implements conversion of the RTF-tokens to unicode converted String.
 * The information about the character set is obtained from the header.
 * <P>
 * The assignment of a charset to be used is global (as default).
 *
 */

public class ScroogeXHTMLUnicode
{

    static final int ANSI_CHARSET   = 0x00; 
    static final int DEFAULT_CHARSET   = 1;
    static final int SYMBOL_CHARSET   = 2;
    static final int SHIFTJIS_CHARSET   = 0x80;
    static final int HANGEUL_CHARSET   = 0x81;
    static final int GB2312_CHARSET   = 0x86;
    static final int CHINESEBIG5_CHARSET   = 0x88;
    static final int OEM_CHARSET   = 255;
    static final int JOHAB_CHARSET   = 130;
    static final int HEBREW_CHARSET   = 177;
    static final int ARABIC_CHARSET   = 178;
    static final int GREEK_CHARSET   = 161;
    static final int TURKISH_CHARSET   = 162;
    static final int VIETNAMESE_CHARSET   = 163;
    static final int THAI_CHARSET   = 222;
    static final int EASTEUROPE_CHARSET   = 238;
    static final int RUSSIAN_CHARSET   = 204;
    static final int MAC_CHARSET   = 77;
    static final int BALTIC_CHARSET   = 186;
    
    /**
     * As global codepage for running document
     */
    private static String nodeCodepage = "Cp1252";
    
    /**
     * Set the global codepage from an RTF charset number.
     * 
     * @param value the RTF charset number
     */
    protected static void setNodeCharset(int value) {

	// The codepage is static, so it applies to every later conversion until the next charset
	// change.
	nodeCodepage = charsetToCodepage(value);
    }

    /**
     * Convert a char-value to a {@link String} using the {@link #nodeCodepage}
     * @param c the char whose low byte is decoded
     * @return String the decoded characters
     */
    public static String charToUnicode(char c)
    {
	String result = "";
	// Only the low 8 bits are decoded. For example, 0x1E9 is treated as byte 0xE9.
	byte[] data = new byte [] { (byte) c };

	// An unknown RTF charset leaves the codepage empty, and the char is then passed through
	// unchanged.
	if (nodeCodepage.equals("")) result += c;
	else
	{
	    ByteArrayInputStream bis = new ByteArrayInputStream(data);

	    try
	    {
		// construct a Reader which converts bytes into chars by
		// our charset
		Reader in = new BufferedReader(new InputStreamReader(bis, nodeCodepage));
		// loop to read in each charecter of input
		int read;

		// Bytes are decoded one at a time, so a lead byte of a double-byte set such as Big5 is
		// never combined with the byte that follows it.
		while ((read = in.read()) != -1)
		{
		    result += (char) read;
		}// input
		in.close();
		bis.close();

		return result;
	    }
	    catch (java.io.UnsupportedEncodingException e)
	    {
		System.err.println("getUnicode: " + nodeCodepage + " unsupported");
	    }
	    catch (java.io.IOException e)
	    { // needed for the catch of in.read
		System.err.println("getUnicode i/o: " + nodeCodepage + " " + data[0] + " " + e.getLocalizedMessage());
	    }
	    
	    // On a decoding error the result is whatever was read so far, usually empty.
	    return result;
	}
	
	return result;
    }
    
    /**
     * Map an RTF charset number to a Java codepage name.
     * @param charset the RTF charset number
     * @return the codepage name, or an empty string if unknown
     */
    private static String charsetToCodepage(int charset)
    {
	// Charsets without a case here, such as SYMBOL, SHIFTJIS or MAC, map to an empty codepage.
	switch (charset)
	{
	    case ANSI_CHARSET: return "Cp1252";
            case GB2312_CHARSET: return "EUC_CN";
	    case CHINESEBIG5_CHARSET: return "Big5"; 
	    case GREEK_CHARSET: return "Cp1253";
	    case TURKISH_CHARSET: return "Cp1254"; 
	    case VIETNAMESE_CHARSET:return "Cp1258";
	    case HEBREW_CHARSET: return "Cp1255";
	    case ARABIC_CHARSET: return "Cp1256"; 
	    case BALTIC_CHARSET: return "Cp1257"; 
	    case RUSSIAN_CHARSET: return "Cp1251"; 
	    case THAI_CHARSET: return "TIS620"; 
	    case EASTEUROPE_CHARSET: return "Cp1250";
	    default : return "";
	}
	
    }


}// ScroogeXHTMLUnicode
