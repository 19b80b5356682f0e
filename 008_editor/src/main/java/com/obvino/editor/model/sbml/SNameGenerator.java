package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts A string containing mixed symbols from Mathematics and Greek and converts symbols to
 * their corresponding text-based representation optionally given in braces
 *
 */
public class SNameGenerator {
	/**
	 * Applied in index order; the catch-all non-word pattern must run last so the Greek and
	 * bracket symbols get their own mappings first.
	 */
	Pattern[] patterns=new Pattern[3];
	/**
	 * Default constructor - compiles the symbol patterns
	 */
	public SNameGenerator(){
		patterns[0]=Pattern.compile("\\p{InGreek}");  				// Greek letters
		patterns[1]=Pattern.compile("[\\(\\)\\[\\]\\{\\}\\-:@+]"); //braces-type symbols
		patterns[2]=Pattern.compile("\\W"); 							// anything else
	}

	/**
	 * Translates a string into SBML compliant Sname If a symbol is included in the mapper then the
	 * corresponding name will be inserted including any braces (optional). Finally a sanity check
	 * is performed to make sure the SBML format is compliant
	 * <b>Note</b>:not all possible symbols might be included in the mapper
	 * 
	 * @param s
	 *              String to be translated into an SBML compliant SName
	 */
	public SName convertString2Sname(String s) throws SBMLInvalidNameException {
		Map mapper=Symbol2SBMLcompliantMapper.getMapper();
		for (int i = 0; i < patterns.length; i++) {
			StringBuffer sb = new StringBuffer();
			Matcher m = patterns[i].matcher(s);
			while (m.find()) {
				// The mapped text goes through appendReplacement, so a "$" or backslash in it
				// would be read as a group reference or escape.
				if (mapper.get(m.group()) != null) m.appendReplacement(sb, (String) mapper.get(m.group()));
				else m.appendReplacement(sb, "_NA_"); //unknown symbols
			}
			m.appendTail(sb);
			s = sb.toString();

		}
		// A leading underscore turns a name starting with a digit, such as "2x" to "_2x", or a
		// reserved word into a valid SName.
		if (s.matches("^\\d.*") || SName.reservedNames.contains(s) ) s=new String("_" + s);
		return new SName(s);
	}
	
}
