package com.obvino.misc;

/**
 * Constant definitions.
 * 
 */
public class Const {
	private Const() {
	}
	/**
	 * Set of characters with the special meaning (to simplify parsing)
	 */
	public static final CharSet TABLE_MARK = new CharSet("TGFEMR");
	/**
	 * Set of characters allowed in TAGs
	 */
	private static final CharSet TLETTER = new CharSet("A-Z*/");
	public static final CharSet ULETTER = new CharSet("A-Z");
	/**
	 * Set of characters allowed in TAGs
	 */
	public static final CharSet TAGCHAR = new CharSet("A-Z0-9*");

	public static final CharSet LETTER = new CharSet("A-Za-z");
	/**
	 * Set of characters allowed in INTEGER literals
	 */
	public static final CharSet DIGIT = new CharSet("0-9");

	/**
	 * Set of characters allowed in INTEGER literals
	 */
	public static final CharSet ECDIGIT = new CharSet("-0-9");
	/**
	 * Set of characters allowed in REAL numbers
	 */
	public static final CharSet EXP = new CharSet("eE");

	/**
	 * Set of characters allowed in REAL numbers
	 */
	public static final CharSet SIGN = new CharSet("-+");
	/**
	 * Set of spaces to be ignored
	 */
	public static final CharSet WHITESPACE = new CharSet(" \t\r\n");

	/**
	 * Whitespace, ; = < >
	 */
	static public final CharSet AFTERWORD = new CharSet(" \t\r\n;=<>");
	/**
	 * Char's allowed after closing tag
	 */
	static public final CharSet AFTERTAG = new CharSet(" \t\r\n!:(\\[");
	/**
	 * Char's allowed after closing range
	 */
	static public final CharSet AFTERRANGE = new CharSet(" (\t\r\n,;!");
	/**
	 * separators between operands parts and header items
	 */
	static public final CharSet SEPARATOR = new CharSet(",;&|~=<>");
	/**
	 * Closing brackets
	 */
	static public final CharSet PAIRED = new CharSet(")}]");

	/*
	 * Specific characters
	 */
	public static final char CR = '\r';

	public static final char LF = '\n';

	/**
	 * Marks the end of a block; a missing one is reported as NO_EOB.
	 */
	public static final char EOB = '#'; // end of block marker

	public static final char SP = ' ';

	public static final char TAB = '\t';

	public static final char T_MARK = 'T';

	public static final char G_MARK = 'G';

	public static final char F_MARK = 'F';

	public static final char E_MARK = 'E';
	
	public static final char R_MARK = 'R';
	
	public static final char M_MARK = 'M';
	
	public static final char COLUMN = '!';
	
	public static final char BSLASH = '\\';

	public static final char SLASH = '/';

	public static final char COLON = ':';

	public static final char SEMI = ';';

	public static final char LPAR = '(';

	public static final char RPAR = ')';

	public static final char LBRACKET = '[';

	public static final char RBRACKET = ']';

	public static final char STAR = '*';

	public static final char QUESTION = '?';

	public static final char SMALL_A = 'a';

	public static final char GT = '>';

	public static final char LT = '<';

	public static final char DOT = '.';

	public static final char COMMA = ',';

	public static final char MINUS = '-';

	public static final char GRAVE_ACCENT = '`';

	public static final char QUOTATION = '"';

	public static final char APOSTROPHE = '\'';

	public static final char BAR = '|';

	public static final char AMPERSAND = '&';

	public static final char TILDE = '~';

	public static final char EQUAL = '=';
}
