package com.obvino.misc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for converting between EMP notation (in ASCII format), Unicode, and simple HTML. The simple HTML retains the italics, superscripts,
 * and subscripts, but does not insert any other formatting instructions, such as newlines or font types.
 * Also converts Unicode into ASCII text without markup.
 */

public class EMPFormatter {
	private static final int dictionarySize = 600; // Size of initialization of dictionaries

	/**
	 * LinkedHashMap keeps insertion order, which fixes both the order of the table written by main
	 * and which key wins in the reverse map.
	 */
	static final HashMap unicode = new LinkedHashMap(dictionarySize);
	static final HashMap html = new HashMap(dictionarySize);
	static final HashMap html_char = new HashMap(dictionarySize);
	static final HashMap text = new HashMap(dictionarySize);
	static final HashMap greeks = new HashMap(64);

	/**
	 * Maps Unicode characters back to their EMP notation.
	 */
	static final HashMap unicodeToEmp = new HashMap(dictionarySize);

	public static final String BEGIN_ITALIC_TAG = "<i>";

	public static final String END_ITALIC_TAG = "</i>";

	public static final String BEGIN_SUPERSCRIPT_TAG = "<small><sup>";

	public static final String END_SUPERSCRIPT_TAG = "</sup></small>";

	public static final String BEGIN_SUBSCRIPT_TAG = "<small><sub>";

	public static final String END_SUBSCRIPT_TAG = "</sub></small>";

	static final Pattern htmlAnyMarkup;

	static {

		// Fill in the unicode map for the Greek letters.

		putUnicode("alpha", true, "\u0391", "\u03b1");
		putUnicode("beta", true, "\u0392", "\u03b2");
		putUnicode("gamma", true, "\u0393", "\u03b3");
		putUnicode("delta", true, "\u0394", "\u03b4");
		putUnicode("epsilon", true, "\u0395", "\u03b5");
		putUnicode("zeta", true, "\u0396", "\u03b6");
		// Eta is registered without one-letter keys, so this gives lowercase eta the short form
		// 'h'.
		unicode.put("'h'", "\u03b7"); // Extra key for lowercase eta
		putUnicode("eta", false, "\u0397", "\u03b7");
		putUnicode("theta", true, "Θ", "θ");
		putUnicode("iota", true, "\u0399", "\u03b9");
		putUnicode("kappa", true, "\u039a", "\u03ba");
		putUnicode("lambda", true, "\u039b", "\u03bb");
		putUnicode("mu", true, "\u039c", "\u03bc");
		putUnicode("nu", true, "\u039d", "\u03bd");
		putUnicode("xi", true, "Ξ", "ξ");
		putUnicode("omicron", false, "\u039f", "\u03bf");
		putUnicode("pi", false, "Π", "π");
		putUnicode("rho", true, "\u03a1", "\u03c1");
		putUnicode("sigma", true, "Σ", "σ");
		unicode.put("'sigmaf'", "ς");
		greeks.put("ς", "sigmaf");
		putUnicode("tau", false, "\u03a4", "\u03c4");
		putUnicode("upsilon", true, "\u03a5", "\u03c5");
		putUnicode("phi", false, "Φ", "φ");
		putUnicode("chi", true, "\u03a7", "\u03c7");
		putUnicode("psi", false, "Ψ", "ψ");
		putUnicode("omega", true, "\u03a9", "\u03c9");
		putUnicode("alphat", false, "Ά", "ά");
		putUnicode("epsilont", false, "Έ", "έ");
		putUnicode("etat", false, "Ή", "ή");
		putUnicode("iotat", false, "Ί", "ί");
		putUnicode("omicront", false, "Ό", "ό");
		putUnicode("upsilont", false, "Ύ", "ύ");
		putUnicode("omegat", false, "Ώ", "ώ");
		putUnicode("iotad", false, "Ϊ", "ϊ");
		putUnicode("upsilond", false, "Ϋ", "ϋ");
		unicode.put("'iotadt'", "ΐ");
		greeks.put("ΐ", "'iotadt;'");
		unicode.put("'upsilondt'", "ΰ");
		greeks.put("ΰ", "'upsilondt'");

		unicode.put("a|'", "á");
		unicode.put("A|'", "Á");
		unicode.put("a|^", "â");
		unicode.put("A|^", "Â");
		unicode.put("a|`", "à");
		unicode.put("A|`", "À");
		unicode.put("a|o", "å");
		unicode.put("A|o", "Å");
		unicode.put("a|~", "ã");
		unicode.put("A|~", "Ã");
		unicode.put("a|\"", "ä");
		unicode.put("A|\"", "Ä");
		unicode.put("a|e", "æ");
		unicode.put("A|E", "Æ");
		unicode.put("c|,", "ç");
		unicode.put("C|,", "Ç");
		unicode.put("d|+", "ð");
		unicode.put("D|+", "Ð");
		unicode.put("e|'", "é");
		unicode.put("E|'", "É");
		unicode.put("e|^", "ê");
		unicode.put("E|^", "Ê");
		unicode.put("e|`", "è");
		unicode.put("E|`", "È");
		unicode.put("e|\"", "ë");
		unicode.put("E|\"", "Ë");
		unicode.put("i|'", "í");
		unicode.put("I|'", "Í");
		unicode.put("i|^", "î");
		unicode.put("I|^", "Î");
		unicode.put("i|`", "ì");
		unicode.put("I|`", "Ì");
		unicode.put("i|\"", "ï");
		unicode.put("I|\"", "Ï");
		unicode.put("n|~", "ñ");
		unicode.put("N|~", "Ñ");
		unicode.put("o|'", "ó");
		unicode.put("O|'", "Ó");
		unicode.put("o|^", "ô");
		unicode.put("O|^", "Ô");
		unicode.put("o|`", "ò");
		unicode.put("O|`", "Ò");
		unicode.put("o|/", "ø");
		unicode.put("O|/", "Ø");
		unicode.put("o|~", "õ");
		unicode.put("O|~", "Õ");
		unicode.put("o|\"", "ö");
		unicode.put("O|\"", "Ö");
		unicode.put("s|s", "ß");
		unicode.put("t|+", "þ");
		unicode.put("T|+", "Þ");
		unicode.put("u|'", "ú");
		unicode.put("U|'", "Ú");
		unicode.put("u|^", "û");
		unicode.put("U|^", "Û");
		unicode.put("u|`", "ù");
		unicode.put("U|`", "Ù");
		unicode.put("u|\"", "ü");
		unicode.put("U|\"", "Ü");
		unicode.put("y|'", "ý");
		unicode.put("Y|'", "Ý");
		unicode.put("y|\"", "ÿ");

		unicode.put("a|(", "ă");
		unicode.put("A|(", "Ă");
		unicode.put("a|-", "ā");
		unicode.put("A|-", "Ā");
		unicode.put("a|?", "ą");
		unicode.put("A|?", "Ą");
		unicode.put("c|'", "ć");
		unicode.put("C|'", "Ć");
		unicode.put("c|<", "č");
		unicode.put("C|<", "Č");
		unicode.put("c|^", "ĉ");
		unicode.put("C|^", "Ĉ");
		unicode.put("c|.", "ċ");
		unicode.put("C|.", "Ċ");
		unicode.put("d|<", "ď");
		unicode.put("D|<", "Ď");
		unicode.put("d|/", "đ");
		unicode.put("D|/", "Đ");
		unicode.put("e|<", "ě");
		unicode.put("E|<", "Ě");
		unicode.put("e|.", "ė");
		unicode.put("E|.", "Ė");
		unicode.put("e|-", "ē");
		unicode.put("E|-", "Ē");
		unicode.put("e|?", "ę");
		unicode.put("E|?", "Ę");
		unicode.put("g|'", "ǵ");
		unicode.put("g|(", "ğ");
		unicode.put("G|(", "Ğ");
		unicode.put("G|,", "Ģ");
		unicode.put("g|^", "ĝ");
		unicode.put("G|^", "Ĝ");
		unicode.put("g|.", "ġ");
		unicode.put("G|.", "Ġ");
		unicode.put("h|^", "ĥ");
		unicode.put("H|^", "Ĥ");
		unicode.put("h|/", "ħ");
		unicode.put("H|/", "Ħ");
		unicode.put("I|.", "İ");
		unicode.put("I|-", "Ī");
		unicode.put("i|-", "ī");
		unicode.put("i|j", "ĳ");
		unicode.put("I|J", "Ĳ"); // IJ map to ligatures for Dutch
		unicode.put("i||", "ı"); // to get undotted i
		unicode.put("i|?", "į");
		unicode.put("I|?", "Į");
		unicode.put("i|~", "ĩ");
		unicode.put("I|~", "Ĩ");
		unicode.put("j|^", "ĵ");
		unicode.put("J|^", "Ĵ");
		unicode.put("k|,", "ķ");
		unicode.put("K|,", "Ķ");
		unicode.put("k|+", "ĸ");
		unicode.put("l|'", "ĺ");
		unicode.put("L|'", "Ĺ");
		unicode.put("l|<", "ľ");
		unicode.put("L|<", "Ľ");
		unicode.put("l|,", "ļ");
		unicode.put("L|,", "Ļ");
		unicode.put("l|*", "ŀ");
		unicode.put("L|*", "Ŀ");
		unicode.put("l|/", "ł");
		unicode.put("L|/", "Ł");
		unicode.put("n|'", "ń");
		unicode.put("N|'", "Ń");
		unicode.put("n|g", "ŋ");
		unicode.put("N|G", "Ŋ");
		unicode.put("n|@", "ŉ");
		unicode.put("n|<", "ň");
		unicode.put("N|<", "Ň");
		unicode.put("n|,", "ņ");
		unicode.put("N|,", "Ņ");
		unicode.put("o|=", "ő");
		unicode.put("O|=", "Ő");
		unicode.put("O|-", "Ō");
		unicode.put("o|-", "ō");
		unicode.put("o|e", "œ");
		unicode.put("O|E", "Œ");
		unicode.put("r|'", "ŕ"); // apostrophe, acute, not bracket
		unicode.put("R|'", "Ŕ");
		unicode.put("r|<", "ř");
		unicode.put("R|<", "Ř");
		unicode.put("r|,", "ŗ");
		unicode.put("R|,", "Ŗ");
		unicode.put("s|'", "ś");
		unicode.put("S|'", "Ś");
		unicode.put("s|<", "š");
		unicode.put("S|<", "Š");
		unicode.put("s|,", "ş");
		unicode.put("S|,", "Ş");
		unicode.put("s|^", "ŝ");
		unicode.put("S|^", "Ŝ");
		unicode.put("t|<", "ť");
		unicode.put("T|<", "Ť");
		unicode.put("t|,", "ţ");
		unicode.put("T|,", "Ţ");
		unicode.put("t|/", "ŧ");
		unicode.put("T|/", "Ŧ");
		unicode.put("u|(", "ŭ");
		unicode.put("U|(", "Ŭ");
		unicode.put("u|=", "ű");
		unicode.put("U|=", "Ű");
		unicode.put("u|-", "ū");
		unicode.put("U|-", "Ŭ");
		unicode.put("u|?", "ų");
		unicode.put("U|?", "Ų");
		unicode.put("u|o", "ů");
		unicode.put("U|o", "Ů");
		unicode.put("u|~", "ũ");
		unicode.put("U|~", "Ũ");
		unicode.put("w|^", "ŵ");
		unicode.put("W|^", "Ŵ");
		unicode.put("y|^", "ŷ");
		unicode.put("Y|^", "Ŷ");
		unicode.put("Y|\"", "Ÿ");
		unicode.put("z|'", "ź");
		unicode.put("Z|'", "Ź");
		unicode.put("z|<", "ž");
		unicode.put("Z|<", "Ž");
		unicode.put("z|.", "ż");
		unicode.put("Z|.", "Ż");	unicode.put("C|v", "Č");
		unicode.put("c|v", "č");
		unicode.put("D|v", "Ď");
		unicode.put("d|v", "ď");
		unicode.put("E|v", "Ě");
		unicode.put("e|v", "ě");
		unicode.put("L|v", "Ľ");
		unicode.put("l|v", "ľ");
		unicode.put("N|v", "Ň");
		unicode.put("n|v", "ň");
		unicode.put("R|v", "Ř");
		unicode.put("r|v", "ř");
		unicode.put("S|v", "Š");
		unicode.put("s|v", "š");
		unicode.put("T|v", "Ť");
		unicode.put("t|v", "ť");
		unicode.put("Z|v", "Ž");
		unicode.put("z|v", "ž");

		unicode.put("A|-", "Ā");
		unicode.put("a|-", "ā");
		unicode.put("E|-", "Ē");
		unicode.put("e|-", "ē");
		unicode.put("I|-", "Ī");
		unicode.put("i|-", "ī");
		unicode.put("O|-", "Ō");
		unicode.put("o|-", "ō");
		unicode.put("U|-", "\u016a");
		unicode.put("u|-", "\u016b");

		html_char.put("&quot;", "\""); // doublequotes: quot
		html_char.put("&amp;", "&"); // ampersand
		html_char.put("&lt;", "<"); // less than
		html_char.put("&gt;", ">"); // greather than
		html_char.put("&nbsp;", "\u00A0"); // non-breaking space
		html_char.put("&iexcl;", "!"); // inverted exclamation
		html_char.put("&cent;", "c"); // cent
		html_char.put("&pound;", "P"); // uk pound
		html_char.put("&curren;", "$"); // currency
		html_char.put("&yen;", "Y"); // yen
		html_char.put("&brvbar;", "|"); // broken vertical bar
		html_char.put("&copy;", "(C)"); // copyright
		html_char.put("&laquo;", "\"");// left angle quote
		html_char.put("&not;", "~"); // logical not
		html_char.put("&shy;", "\u00AD"); // soft hyphen
		html_char.put("&reg;", "(R)"); // registered
		html_char.put("&plusmn;", "+/-"); // plus or minus
		html_char.put("&sup2;", "('2)"); // superscript 2
		html_char.put("&sup3;", "('3)"); // superscript 3
		html_char.put("&middot;", "."); // middle dot
		html_char.put("&sup1;", "('1)"); // superscript 1
		html_char.put("&raquo;", "\"");// right angle quote
		html_char.put("&frac14;", "1/4");// fraction one fourth
		html_char.put("&frac12;", "1/2");// fraction one half
		html_char.put("&frac34;", "3/4");// fraction three fourths
		html_char.put("&iquest;", "?"); // inverted question
		html_char.put("&Agrave;", "A|`"); // cap a grave
		html_char.put("&Aacute;", "A|'"); // cap a acute
		html_char.put("&Acirc;", "A|^"); // cap a circumflex
		html_char.put("&Atilde;", "A|~");// cap a tilde
		html_char.put("&Auml;", "A|\""); // cap a umlaut
		html_char.put("&Aring;", "A|o");// ring
		html_char.put("&AElig;", "A|E"); // cap ae
		html_char.put("&Ccedil;", "C|,");// cedilla
		html_char.put("&Egrave;", "E|`");// grave
		html_char.put("&Eacute;", "E|'");// acute
		html_char.put("&Ecirc;", "E|^");// circumflex
		html_char.put("&Euml;", "E|\"");// umlaut
		html_char.put("&Igrave;", "I|`");// grave
		html_char.put("&Iacute;", "I|'");// acute
		html_char.put("&Icirc;", "I|^");// circumflex
		html_char.put("&Iuml;", "I|\"");// umlaut
		html_char.put("&ETH;", "D|+"); // cap eth, icelandic
		html_char.put("&Ntilde;", "N|~");// cap n tilde
		html_char.put("&Ograve;", "O|`");// grave
		html_char.put("&Oacute;", "O|'");// acute
		html_char.put("&Ocirc;", "O|^");// circumflex
		html_char.put("&Otilde;", "O|~");// cap o tilde
		html_char.put("&Ouml;", "O|\""); // umlaut
		html_char.put("&times;", "\u00D7"); // multiply
		html_char.put("&Oslash;", "O|/"); // slash
		html_char.put("&Ugrave;", "U|`");// grave
		html_char.put("&Uacute;", "U|'");// acute
		html_char.put("&Ucirc;", "U|^");// circumflex
		html_char.put("&Uuml;", "U|\"");// umlaut
		html_char.put("&Yacute;", "Y|'");// cap y acute
		html_char.put("&THORN;", "T|+"); // cap thorn, icelandic
		html_char.put("&szlig;", "s|s"); // small sharp s, german
		html_char.put("&agrave;", "a|`");// a grave
		html_char.put("&aacute;", "a|'");// a acute
		html_char.put("&acirc;", "a|^");// a circumflex
		html_char.put("&atilde;", "a|~");// tilde
		html_char.put("&auml;", "a|\"");// a umlaut
		html_char.put("&aring;", "a|o");// ring
		html_char.put("&aelig;", "a|e");// a ligature
		html_char.put("&ccedil;", "c|,");// cedilla
		html_char.put("&egrave;", "e|`");// e grave
		html_char.put("&eacute;", "e|'");// e acute
		html_char.put("&ecirc;", "e|^");// e circumflex
		html_char.put("&euml;", "e|\"");// umlaut
		html_char.put("&igrave;", "i|`");// grave
		html_char.put("&iacute;", "i|'");// acute
		html_char.put("&icirc;", "i|^");// circumflex
		html_char.put("&iuml;", "i|\"");// umlaut
		html_char.put("&eth;", "d|+"); // small eth, icelandic
		html_char.put("&ntilde;", "n|~");// n tilde
		html_char.put("&ograve;", "o|`");// o grave
		html_char.put("&oacute;", "o|'");// o acute
		html_char.put("&ocirc;", "o|^");// ocircumflex
		html_char.put("&otilde;", "o|~");// o tilde
		html_char.put("&ouml;", "o|\"");// o umlaut
		html_char.put("&oslash;", "o|/");// o slash
		html_char.put("&ugrave;", "u|`");// u grave
		html_char.put("&uacute;", "u|'");// u acute
		html_char.put("&ucirc;", "u|^");// u circumflex
		html_char.put("&uuml;", "u|\"");// u umlaut
		html_char.put("&yacute;", "y|'");// y acute
		html_char.put("&thorn;", "t|+"); // lc thorn, icelandic
		html_char.put("&yuml;", "y|\"");// y umlaut

		// other stuff

		html_char.put("&OElig;", "O|E");// cap OE ligature
		html_char.put("&oelig;", "o|e");// lc oe ligature
		html_char.put("&Scaron;", "S|v"); // cap s, inverted caron
		html_char.put("&scaron;", "s|v"); // lc s, inverted caron
		html_char.put("&Yuml;", "Y|\"");// cap y umlaut
		html_char.put("&tilde;", "~");// accented tilde
		html_char.put("&Alpha;", "\"A\"");// greek characters
		html_char.put("&Beta;", "\"B\"");
		html_char.put("&Gamma;", "\"G\"");
		html_char.put("&Delta;", "\"D\"");
		html_char.put("&Epsilon;", "\"E\"");
		html_char.put("&Zeta;", "\"Z\"");
		html_char.put("&Eta;", "\"Eta\"");
		html_char.put("&Theta;", "\"T\"");
		html_char.put("&Iota;", "\"I\"");
		html_char.put("&Kappa;", "\"K\"");
		html_char.put("&Lambda;", "\"L\"");
		html_char.put("&Mu;", "\"Mu\"");
		html_char.put("&Nu;", "\"Nu\"");
		html_char.put("&Xi;", "\"Xi\"");
		html_char.put("&Omicron;", "\"Omicron\"");
		html_char.put("&Pi;", "\"Pi\"");
		html_char.put("&Rho;", "\"Rho\"");
		html_char.put("&Sigma;", "\"S\"");
		html_char.put("&Tau;", "\"Tau\"");
		html_char.put("&Upsilon;", "\"U\"");
		html_char.put("&Phi;", "\"Phi\"");
		html_char.put("&Chi;", "\"Chi\"");
		html_char.put("&Psi;", "\"Psi\"");
		html_char.put("&Omega;", "\"O\"");
		html_char.put("&alpha;", "\"a\"");
		html_char.put("&beta;", "\"b\"");
		html_char.put("&gamma;", "\"g\"");
		html_char.put("&delta;", "\"d\"");
		html_char.put("&epsilon;", "'e'");
		html_char.put("&zeta;", "\"z\"");
	   html_char.put("&eta;", "\"eta\"");
	   html_char.put("&theta;", "\"t\"");
	   html_char.put("&iota;", "\"i\"");
	   html_char.put("&kappa;", "\"k\"");
	   html_char.put("&lambda;", "\"l\"");
	   html_char.put("&mu;", "\"mu\"");
	   html_char.put("&nu;", "\"nu\"");
	   html_char.put("&xi;", "\"xi\"");
	   html_char.put("&omicron;", "\"omicron\"");
	   html_char.put("&pi;", "\"pi\"");
	   html_char.put("&rho;", "\"rho\"");
	   html_char.put("&sigmaf;", "\"sigmaf\"");
	   html_char.put("&sigma;", "\"s\"");
	   html_char.put("&tau;", "\"tau\"");
	   html_char.put("&upsilon;", "\"u\"");
	   html_char.put("&phi;", "\"phi\"");
	   html_char.put("&chi;", "\"chi\"");
	   html_char.put("&psi;", "\"psi\"");
	   html_char.put("&omega;", "\"o\"");
	   html_char.put("&lsquo;", "'"); // Smart quotes: single left
	   html_char.put("&rsquo;", "'"); // Smart quotes: single right
	   html_char.put("&sbquo;", "'"); // Smart quotes: low-9 quote
	   html_char.put("&ldquo;", "\""); // Smart quotes: left
	   html_char.put("&rdquo;", "\""); // Smart quotes: right
	   html_char.put("&bdquo;", "\""); // Smart quotes: low-9 quote (double)
	   html_char.put("&lsaquo;", "'"); // French quotes: single left
	   html_char.put("&rsaquo;", "'"); // French quotes: single right
	   html_char.put("&trade;", "(tm)"); // Trade mark
	   html_char.put("&larr;", "<-"); // Arrow: left
	   html_char.put("&rarr;", "->"); // Arrow: right
	   html_char.put("&harr;", "<->"); // Arrow: double
	   html_char.put("&minus;", "-"); // Minus
	   html_char.put("&ne;", "!="); // Inequality
	   html_char.put("&equiv;", "=="); // Equivalence
	   html_char.put("&le;", "<="); // less than or equal
	   html_char.put("&ge;", ">="); // Greater than or equal
	   
	   // Items of markup formatting
		html_char.put("<i>", "`"); // italics
		html_char.put("</i>", "`"); // italics
		html_char.put("<sub>", "(,"); // subscript
		html_char.put("</sub>", ")"); // subscript
		html_char.put("<sup>", "('"); // superscript
		html_char.put("</sup>", ")"); // superscript

		Iterator letter = unicode.keySet().iterator();
		while (letter.hasNext()) {
			String element = (String) letter.next();
			String value = (String) unicode.get(element);
			// Each EMP key gets a numeric HTML entity made from its first Unicode character. For
			// example, "é" is 233, which gives "&#233;".
			html.put(element, "&#" + (int) value.charAt(0) + ";");
			// For the text dictionary, an accented key such as "a|'" keeps only its base letter
			// "a". Any other key, such as "'alpha'", is looked up in greeks by its Unicode value
			// and gives the letter name, e.g. "alpha".
			if (element.length() == 3 && element.charAt(1) == '|') {
				value = String.valueOf(element.charAt(0));
			} else {
				value = (String) greeks.get(value);
			}
			text.put(element, value);
		}

		// Reverse map from the Unicode characters to their EMP notation.
		letter = unicode.keySet().iterator();
		while (letter.hasNext()) {
			String element = (String) letter.next();
			String value = (String) unicode.get(element);
			// A later key overwrites an earlier one for the same character. Because unicode keeps
			// insertion order, each character maps back to the last EMP form inserted for it.
			unicodeToEmp.put(value, element);
		}
		unicodeToEmp.put("‘","'");
		unicodeToEmp.put("’","'");
		unicodeToEmp.put("‚","'");
		unicodeToEmp.put("“","\"");
		unicodeToEmp.put("”","\"");
		unicodeToEmp.put("„","\"");

		
		htmlAnyMarkup = Pattern.compile("<([^>])+>|&([^;])+;");
	}

	/**
	 * Each tag or entity is replaced from html_char in one pass over the input, so decoded text
	 * is not read again; markup with no entry, for example "<b>" or "<I>", becomes the empty
	 * string.
	 */
	public static String decode(String htmlStr) {

		// Convert the known markup into EMP notation and discard any unknown markup.
		Matcher m = htmlAnyMarkup.matcher(htmlStr);
		StringBuffer emp = new StringBuffer();

		while (m.find()) {
			String markup;
			String s = (markup = (String) html_char.get(m.group())) == null ? "" : markup; // If unknown markup, convert to ""
			// quoteReplacement is needed because replacements can contain '$' or '\', which
			// appendReplacement would otherwise treat as group references.
			m.appendReplacement(emp, Matcher.quoteReplacement(s));
		}
		m.appendTail(emp);
		
		return emp.toString();
	}

	public static String toHTML(String EMPText) {
		return convert(EMPText, html);
	}
	
	/**
	 * Markup and entities are decoded first, so the result holds only EMP notation and plain
	 * characters.
	 */
	public static String toEMP(String UnicodeText) {
		String decoded = decode(UnicodeText); // Get rid of any existing markup or entities

		StringBuffer emp = new StringBuffer();
		for(int i=0; i<decoded.length(); i++) {
			char c=decoded.charAt(i);
			// Only characters above 255 are converted; Latin-1 characters such as "é" pass through
			// unchanged.
			if ( (c>255) && unicodeToEmp.containsKey(Character.toString(c)) ){
					emp.append((String) unicodeToEmp.get(Character.toString(c)));
			} else {
				emp.append(c);
			}
		}
		return emp.toString();
	}

	public static String toUnicode(String EMPText) {
		return convert(EMPText, unicode);
	}

	/**
	 * Tags are suppressed, so only the letters remain. For example, "`E. coli`" gives "E. coli".
	 */
	public static String toText(String EMPText) {
		return convert(EMPText, text, true);
	}
	
	public static String toGenericText(String EMPText) {
		// Removes non-word characters, digits and underscores, then uppercases. For example, "`E.
		// coli` 2" gives "ECOLI".
		return toText(EMPText).replaceAll("[\\W\\d_]","").toUpperCase();
	}
	

	private static String convert(String empString, HashMap dictionary) {
		return convert(empString, dictionary, false);
	}

	/**
	 * Walks the EMP string once, keeping a stack of open markup so each closing symbol can be
	 * matched to what it closes. Any entry other than VOID left on the stack at the end makes the
	 * method throw, so unbalanced input never returns a partial result.
	 */
	private static String convert(String empString, HashMap dictionary, boolean suppressTags) {

		StringBuffer buf = new StringBuffer(50); // Will eventually hold formatted string
		Stack markup = new Stack(); // For holding unmatched markup items

		// VOID stays at the bottom of the stack, so peek never runs on an empty stack.
		markup.push(Markup.VOID); // Initialize with harmless markup to avoid having to do isEmpty
		int currentPosition = 0;

		while (currentPosition < empString.length()) {

			switch (empString.charAt(currentPosition)) {

			case '\'':
			case '"': {
				char current = empString.charAt(currentPosition);
				int pos = currentPosition;

				// Skip over the letters following the quote
				while (currentPosition < empString.length() - 1 && Const.LETTER.get(empString.charAt(currentPosition + 1))) {
					currentPosition++;
				}
				String scanned = "";
				// When the scan stops on the final character there is no character after it to
				// close the token.
				if (currentPosition != empString.length() - 1) {
					if (pos < currentPosition) {
						// Scanned runs from the opening quote to the character after the last
						// letter. For "'alpha'" it is the whole token, which is the form the
						// dictionary keys take.
						scanned = empString.substring(pos, currentPosition + 2);

						// If the letters are closed by a quote and known, substitute the dictionary entry
						if ((empString.charAt(currentPosition + 1) == '\'' || empString.charAt(currentPosition + 1) == '"')
								&& dictionary.containsKey(scanned)) {
							buf.append((String) dictionary.get(scanned));
							currentPosition++;
							break;
						}
					}

					// A single quote right after an opening parenthesis starts a superscript
					if (pos > 0 && current == '\'' && empString.charAt(pos - 1) == '(') {
						// The preceding '(' has already been appended and pushed as PARENTHESIS.
						// Pop it and delete it from the buffer so it becomes the superscript
						// opener. For example, "x('2)" gives "x<small><sup>2</sup></small>".
						markup.pop();
						buf.deleteCharAt(buf.length() - 1);
						markup.push(Markup.SUPERSCRIPT);
						if (!suppressTags)
							buf.append(BEGIN_SUPERSCRIPT_TAG);
						if (!scanned.equals(""))
							buf.append(scanned.substring(1, scanned.length() - 1));
						break;
					}

					// Something we couldn't convert, so append what we saw
					if (!scanned.equals(""))
						buf.append(scanned.substring(0, scanned.length() - 1));
					else
						buf.append(current);
				} else // If at end of line, just append it
				{
					// The scan reached the last character, so no closing quote can follow; the
					// rest of the string is copied unchanged.
					buf.append(empString.substring(pos));
				}
				break;
			}
				
			case ',':
				// Same idea as the superscript case: "(," turns the '(' just appended into a
				// subscript opener, and the next ')' closes it.
				if (currentPosition > 0 && empString.charAt(currentPosition - 1) == '(') {
					markup.pop();
					markup.push(Markup.SUBSCRIPT); // Process ( into <sub> item
					buf.deleteCharAt(buf.length() - 1);
					if (!suppressTags)
						buf.append(BEGIN_SUBSCRIPT_TAG);
				} else {
					buf.append(',');
				}
				break;
				
			case '|':
				
				// Now process the vertical bar. This one is handled differently; the | is removed, not replaced.
				if (currentPosition > 0 && Const.LETTER.get(empString.charAt(currentPosition - 1))) {
					// Takes the letter before the bar, the bar and the character after it. For
					// example, "e|'" looks up "é". The letter was already appended, so it is
					// deleted before the replacement goes in.
					String EMPletter = empString.substring(currentPosition-1,currentPosition+2);
					if (dictionary.containsKey(EMPletter)) {
						buf.deleteCharAt(buf.length() - 1);
						buf.append((String) dictionary.get(EMPletter));
						// Skips the accent character so it is not appended again.
						currentPosition++;
					}
				} else {
					buf.append('|');
				}
				break;

			case '(':
				
				// Now parentheses. Start paren: check to see if we are under a reverse paren

				if (markup.peek() == Markup.REVERSE_PARENTHESIS) {
					markup.pop();
				} else {
					markup.push(Markup.PARENTHESIS);
				}
				buf.append('(');
				break;

			case ')':
								
				// Check to see if we need to finish a superscript or subscript
				// otherwise open a reverse paren
				
				if (markup.peek() == Markup.PARENTHESIS) {
					markup.pop();
					buf.append(')');
				} else if (markup.peek() == Markup.SUBSCRIPT) {
					markup.pop();
					if (!suppressTags)
						buf.append(END_SUBSCRIPT_TAG);
				} else if (markup.peek() == Markup.SUPERSCRIPT) {
					markup.pop();
					if (!suppressTags)
						buf.append(END_SUPERSCRIPT_TAG);
				} else {
					markup.push(Markup.REVERSE_PARENTHESIS);
					buf.append(')');
				}
				break;

			case '[':

				// Square brackets
				if (markup.peek() == Markup.REVERSE_BRACKETS) {
					markup.pop();
				} else {
					markup.push(Markup.BRACKETS);
				}
				buf.append('[');
				break;

			case ']':

				if (markup.peek() == Markup.BRACKETS) {
					markup.pop();
				} else {
					markup.push(Markup.REVERSE_BRACKETS);
				}
				buf.append(']');
				break;

			case '`':

				// The backtick toggles italics: the same character both opens and closes.
				if (markup.peek() == Markup.ITALIC) {
					markup.pop();
					if (!suppressTags)
						buf.append(END_ITALIC_TAG);
				} else {
					markup.push(Markup.ITALIC);
					if (!suppressTags)
						buf.append(BEGIN_ITALIC_TAG);
				}
				break;

			case '{':

				if (markup.peek() == Markup.REVERSE_CURLY_BRACKETS) {
					markup.pop();
				} else {
					markup.push(Markup.CURLY_BRACKETS);
				}
				buf.append('{');
				break;
			case '}':
				if (markup.peek() == Markup.CURLY_BRACKETS) {
					markup.pop();
				} else {
					markup.push(Markup.REVERSE_CURLY_BRACKETS);
				}
				buf.append('}');
				break;
			default:
				buf.append(empString.charAt(currentPosition));
				break;
			}

			currentPosition++;
		}

		// Reaching this check means every pair was matched; the message lists the stack contents
		// to show which items stayed open.
		if (markup.peek() != Markup.VOID) {
			throw new IllegalArgumentException("String \"" + empString + "\" contains unpaired markup items " + markup);
		}
		return buf.toString();
	}

	/**
	 * Registers every EMP spelling of a Greek letter. For example, putUnicode("alpha", true, ...)
	 * adds 'alpha', "alpha", "ALPHA", 'Alpha' and "Alpha", and, because oneletter is true, also
	 * "a", 'a', "A" and 'A'. It also fills greeks and the html_char entries used by decode.
	 */
	private static void putUnicode(String full, boolean oneletter, String uc, String lc) {

		String lcFull = full.toLowerCase();
		String ucFull = full.toUpperCase();
		// Builds the capitalized name, e.g. "alpha" gives "Alpha", used for the uppercase letter.
		String capsedFull = String.valueOf(Character.toUpperCase(full.charAt(0))) + full.substring(1).toLowerCase();

		greeks.put(lc, lcFull);
		greeks.put(uc, ucFull);

		unicode.put("'" + lcFull + "'", lc);
		unicode.put("\"" + lcFull + "\"", lc);
		unicode.put("\"" + ucFull + "\"", uc);
		unicode.put("'" + capsedFull + "'", uc);
		unicode.put("\"" + capsedFull + "\"", uc);
		String ucnum = "&#" + (int) uc.charAt(0) + ";";
		String lcnum = "&#" + (int) lc.charAt(0) + ";";

		if (oneletter) {
			unicode.put("\"" + Character.toLowerCase(full.charAt(0)) + "\"", lc);
			// Maps the numeric entity of the letter back to its one-letter EMP form so decode can
			// read it.
			html_char.put(lcnum, "\"" + Character.toLowerCase(full.charAt(0)) + "\"");
			unicode.put("'" + Character.toLowerCase(full.charAt(0)) + "'", lc);
			unicode.put("\"" + Character.toUpperCase(full.charAt(0)) + "\"", uc);
			html_char.put(ucnum, "\"" + Character.toUpperCase(full.charAt(0)) + "\"");
			unicode.put("'" + Character.toUpperCase(full.charAt(0)) + "'", uc);

		} else {
			// Without one-letter forms, numeric entities decode to the full name, lowercase or
			// capitalized.
			html_char.put(lcnum, "\"" + lcFull + "\"");
			html_char.put(ucnum, "\"" + capsedFull + "\"");
		}
	}

	// Main method: For using to regenerate table of valid symbols
	public static void main(String[] args) {
		PrintWriter out;

		try {
			// Writes a table of every EMP key, its Unicode character, the reverse mapping and the
			// EMP form of the row. An IOException is only printed.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream("c:\\symbols.html"), "UTF-8"));
			out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
			out.println("<html>\n<head>");
			out.println("<TITLE>Unicode character entities</TITLE>");
			out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">");
			out.println("</HEAD>");
			out.println("<TABLE>");
			out.println("<TR><TD><B>EMP notation</B></TD><TD><B>Unicode character</B></TD></TR>");
			Iterator letter = unicode.keySet().iterator();

			while (letter.hasNext()) {
				String element = (String) letter.next();
				String value = (String) unicode.get(element);
				String again = (String) unicodeToEmp.get(value);
				String outStr = "<TR><TD>" + element + "</TD><TD>" + value + "</TD><TD>"+again+"</TD><TD>";
				// The row is passed through toEMP, so its HTML is decoded and stripped before the
				// EMP text is printed.
				out.println(outStr + "</TD><TD>"+toEMP(outStr)+"</TD></TR>");
			}
			out.println("</TABLE>");
			out.flush();
		} catch (IOException e) {
			System.err.println(e);
		}

	}

}
