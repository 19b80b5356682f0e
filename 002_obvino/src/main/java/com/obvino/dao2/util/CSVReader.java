package com.obvino.dao2.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses one CSV record per call, following more lines from the reader when a quoted value spans
 * line breaks. Doubled quotes inside a quoted value give one quote character.
 */
public class CSVReader {

	private char separatorChar = ',';
	private char quoteChar = '"';
	private String lineSeparator = System.getProperty("line.separator");

	// Our reader file
	private BufferedReader reader = null;

	// Constructor that takes reader object
	public CSVReader(BufferedReader reader) {
		super();
		this.reader = reader;
	}

	public String[] parseCSVLine(String line) {

		List values = new ArrayList();

		// Whether we are inside a quoted value
		boolean inQuotedString = false;

		// Current value
		String value = "";

		String orgLine = line;

		// Index into current line whilst parsing
		int currentPos = 0;

		// Flag denoting if we have a full line
		// ie quotes have been closed
		boolean fullLine = false;

		while (!fullLine) {

			currentPos = 0;

			// Add a separator to the end of the line
			line = line + separatorChar;
			while (currentPos < line.length()) {

				char currentChar = line.charAt(currentPos);

				// If not currently in a quoted string
				// and encounter a quote as the first character
				// then denotes starting a quoted string
				if (value.length() == 0
						&& (currentChar == quoteChar && !inQuotedString)) {
					inQuotedString = true;
				}
				// A quote character
				else if (currentChar == quoteChar) {
					char nextChar = line.charAt(currentPos + 1);
					if (inQuotedString) {
						// Means a quote has just been read
						// and may be another quote character
						if (nextChar == quoteChar) {
							value += currentChar;
							currentPos++;
						}
						// End of quoted string
						else if (nextChar == separatorChar) {
							// # Add value to list
							values.add(value);

							// reset value
							value = "";

							inQuotedString = false;
							currentPos++;
						}
						// Closing quote must be followed by separator
						else {
							throw new RuntimeException("Expecting "
									+ separatorChar + " in position "
									+ (currentPos + 1) + ". Line=" + orgLine);
						}
					} else {
						value += currentChar;
					}
				}
				// Got a separator
				else if (currentChar == separatorChar) {
					if (inQuotedString)
						value += currentChar;
					else {
						values.add(value);
						value = "";
					}
				} else
					value += currentChar;

				currentPos++;

			}

			// If we're still in a quoted string
			// at the end of the line, then need to get
			// another line
			if (inQuotedString) {
				// Drops the separator appended above and joins the next line with the platform
				// line separator. If the reader is at end of input, line becomes null and an
				// exception is thrown.
				value = value.substring(0, value.length() - 1) + lineSeparator;
				try {
					line = reader.readLine();
				} catch (IOException ioe) {
					throw new RuntimeException(
							"Error reading quoted 2nd line", ioe);
				}
				if (line == null)
					throw new RuntimeException(
							"Unterminated quoted value. Line=" + orgLine);

			} else
				fullLine = true;

		}

		// Create return string array
		String[] retValues = new String[values.size()];
		int nvalues = retValues.length;
		for (int i = 0; i < nvalues; i++)
			retValues[i] = (String) values.get(i);

		return (retValues);
	}

	// Helper function to return next row
	public Object[] getNextRow() throws IOException {
		String dataLine = reader.readLine();
		if (dataLine == null)
			return null;
		else
			return (parseCSVLine(dataLine));
	}

	// Return current separator char
	public char getSeparatorChar() {
		return separatorChar;
	}

	// Sets the separator char eg. ',' ';' ' '
	public void setSeparatorChar(char separatorChar) {
		this.separatorChar = separatorChar;
	}

}
