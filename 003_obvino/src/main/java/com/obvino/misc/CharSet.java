/*
 * A BitSet of character codes, built from a pattern string with ranges written as "a-z". It also
 * prints its members in the same compact form.
 */
package com.obvino.misc;

import java.util.BitSet;

/**
 * Utility class for testing char inclusion
 */
public class CharSet extends BitSet {

	public static final char MAX_CODE = 127;

	public CharSet() {
		super();
	}

	public CharSet(String s) {
		or(s);
	}

	public CharSet(CharSet other) {
		super.or(other);
	}

	public CharSet or(CharSet set) {
		super.or(set);
		return this;
	}

	public CharSet or(String set) {
		char lo;
		char hi;

		for (int i = 0; i < set.length(); i++) {
			char c = set.charAt(i);
			super.set(c);

			// For "A-Z", 'A' is set, i moves two places to 'Z', and B to Z are set by the loop. A
			// trailing dash, as in "a-", runs the range up to MAX_CODE. For "-0-9" the first '-'
			// is taken as a plain member.
			if (i + 1 != set.length() && set.charAt(i + 1) == '-') {
				i++;
				i++;
				char c_end;
				if (i == set.length()) {
					c_end = MAX_CODE;
				} else {
					c_end = set.charAt(i);
				}
				if (c_end == c)
					return this;
				// c1-c2
				if (c < c_end) {
					lo = (char) (c + 1);
					hi = c_end;
				} else {
					lo = c_end;
					hi = (char) (c - 1);
				}
				for (int j = lo; j <= hi; j++) {
					super.set(j);
				}
			}
		}
		return this;
	}

	/**
	 * converts code point to string
	 * 
	 * @param code
	 *            char to convert to string
	 * @return string representation of the character
	 */
	public static String toStr(int code) {

		switch (code) {
		case 0x9:
			return "\\t";
		case 0xa:
			return "\\n";
		case 0xc:
			return "\\f";
		case 0x8:
			return "\\b";
		case 0xd:
			return "\\r";
		default:
			// Codes 0x20 to 0x80 print as the character itself, and all other codes print in hex.
			if (code >= 0x20 && code <= 0x80) {
				return String.valueOf((char) code);
			} else {
				return "0x" + Integer.toHexString(code);
			}
		}
	}

	/**
	 * @return positive members in string representation
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("{");
		// counter is the length of the current run of members. A run of one prints just its start,
		// a run of two prints both characters ("ab"), and a longer run prints "a-c".
		short counter = 0;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i)) {
				if (counter == 0)
					buf.append(toStr(i));
				counter++;
			} else {
				switch (counter) {
				case 0:
					continue;
				case 1:
					break;
				default:
					buf.append('-');
					// falls through
				case 2:
					buf.append(toStr(i - 1));
				}
				counter = 0;
			}
		}
		if (counter > 0)
			buf.append('-').append(Integer.toHexString(MAX_CODE));
		return buf.append('}').toString();
	}
}
