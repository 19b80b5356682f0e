/*
 * Fixed error and warning values for document parsing. Each value pairs a description with a
 * severity, and toString prints them as "ERROR -- Missing AN".
 */
package com.obvino.misc;

/**
 * Representation of some errors and warnings that appear during the parsing of
 * a document
 */
public class DocumentError {
	/**
	 * Typesafe enum: the constructor is private, so the three constants are the only severities.
	 */
	static class Severity {
		private final String s;
		private Severity(String s) {
			this.s = s;
		}
		public static final Severity ERROR = new Severity("ERROR");
		public static final Severity WARNING = new Severity("WARNING");
		public static final Severity FATAL_ERROR = new Severity("FATAL_ERROR");

		public String toString() {
			return s;
		}
	}

	public static final DocumentError NO_AN = 
		new DocumentError("Missing AN");
	
	public static final DocumentError NO_EOB = 
		new DocumentError("Unfinished block, missing #");

	public static final DocumentError EMPTY = 
		new DocumentError("Empty field value");

	public static final DocumentError EOF = 
		new DocumentError("Unexpected end of file");

	public static final DocumentError INVALID_AN = 
		new DocumentError("Invalid Annotator's Code");

	public static final DocumentError INVALID_TAG = 
		new DocumentError("Invalid Field name");

	public static final DocumentError INVALID_AN_DATE = 
		new DocumentError("Invalid date in AN (must be YYDDD)");

	public static final DocumentError INVALID_AN_PART = 
		new DocumentError("Invalid part number in AN (must be -NN or -NNN)");
	
	public static final DocumentError UNEXPECTED_BODY = 
		new DocumentError("Unexpected table body (errors in header?)");
	
	public static final DocumentError UNEXPECTED_CNT = 
		new DocumentError("Line started with spaces but continuation prohibited in table header or row context");
	
	public static final DocumentError MISSING_BODY = 
		new DocumentError("Missing table body");
	
	public static final DocumentError COLUMN_NUMBERS = 
		new DocumentError("Invalid number of columns");

	/**
	 * Empty cells are reported as warnings, not errors.
	 */
	public static final DocumentError MISSING_VALUE = 
		new DocumentError("Empty cell", Severity.WARNING);

	public static final DocumentError DUPLICATED_AN = 
		new DocumentError("Duplicated AN (# missing?)", Severity.ERROR);
	
	public static final DocumentError INVALID_ATTRIBUTE = 
		new DocumentError("Invalid attribute (or units)");

	public static final DocumentError INVALID_HEADER = 
		new DocumentError("Invalid header. Maybe T-mark missing?");

	/**
	 * The description ends with a space, so the text that follows it is supplied by code outside
	 * this class.
	 */
	public static final DocumentError MISSING_PARENTHESIS = 
		new DocumentError("Missing ", Severity.WARNING);

	private final String description;
	private final Severity severity;

	private DocumentError(String d, Severity s) {
		this.description = d;
		this.severity = s;
	}

	/**
	 * Values built without a severity count as ERROR.
	 */
	private DocumentError(String d) {
		this.description = d;
		this.severity = Severity.ERROR;
	}

	public String toString() {
		return severity + " -- " + description;
	}
	public Severity getSeverity() {
		return severity;
	}
	
}
