/*
 * Runs two command-line tools through their main methods and checks the files they write, plus a
 * decoder on its own. The converter reads a fixed input file and writes each decimal character
 * reference as a Unicode escape to a fixed output file; the formatter decodes entities and writes
 * an HTML table of symbols.
 */
package com.obvino.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Both tools read and write fixed file names, which on this system are names in the working
 * directory; the files are removed afterwards.
 */
public class ToolsTest {

	@Test
	public void converterTurnsCharacterReferencesIntoEscapes() throws Exception {
		File in = new File("g:\\temp\\letters.txt");
		File out = new File("g:\\temp\\letters2.txt");
		try {
			Files.write(in.toPath(), Arrays.asList("x&#945;y", "plain"));
			Converter.main(new String[0]);
			assertEquals(Arrays.asList("x\\u03b1y", "plain"), Files.readAllLines(out.toPath()));
		} finally {
			in.delete();
			out.delete();
		}
	}

	@Test
	public void empFormatterDecodesEachEntityOnce() {
		// Each entity is decoded a single time, and a semicolon not closing an entity stays as it
		// is.
		assertEquals("x <y> z & w; v", EMPFormatter.decode("x &lt;y&gt; z &amp; w; v"));
	}

	@Test
	public void empFormatterWritesSymbolTable() throws Exception {
		File out = new File("c:\\symbols.html");
		try {
			EMPFormatter.main(new String[0]);
			String table = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			assertTrue(table.contains("<TR><TD>'alpha'</TD><TD>\u03b1</TD><TD>'a'</TD>"));
			assertTrue(table.trim().endsWith("</TABLE>"));
		} finally {
			out.delete();
		}
	}
}
