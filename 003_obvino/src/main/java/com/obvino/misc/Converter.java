package com.obvino.misc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Replaces the first numeric character reference on each line with a
 * Java unicode escape
 *  
 */
public class Converter {

	/**
	 * Paths are fixed; each line is read and written back.
	 */
	public static void main(String[] args) {
		try {
			BufferedReader in = new BufferedReader(new FileReader("g:\\temp\\letters.txt"));
			PrintWriter out = new PrintWriter(new FileWriter("g:\\temp\\letters2.txt"));
			String s;
			int h;
			while ((s = in.readLine()) != null) {
				// Only the first "&#" on a line is converted.
				if ((h = s.indexOf("&#")) != -1) {
					out.println(s.substring(0, h) + String.format("\\u%04x", Integer.parseInt(s.substring(h + 2, h + 5))) + s.substring(h + 6));
				} else out.println(s);
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
System.out.println("File not found");
		} catch (IOException e) {
		}
	}
}
