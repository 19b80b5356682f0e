/*
 * Runs KEGG2SDF.main on a folder of .mol files and checks the SDF it writes. Each .mol file
 * becomes one record ending in "$$$$", with its first line replaced by the file name without its
 * extension. The .txt file is skipped, and earlier content of the output file is overwritten.
 */
package com.obvino.misc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KEGG2SDFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void joinsMolFilesIntoOneSdf() throws Exception {
		File dir = tmp.newFolder("mol");
		write(new File(dir, "C00001.mol"), "header1\n  atoms A\nM  END\n");
		write(new File(dir, "C00002.mol"), "header2\n  atoms B\nM  END\n");
		write(new File(dir, "notes.txt"), "ignored\n");
		File out = new File(tmp.getRoot(), "out.sdf");
		write(out, "old content\n");

		KEGG2SDF.main(new String[] { dir.getPath(), out.getPath() });

		List<String> lines = Files.readAllLines(out.toPath());
		String all = String.join("\n", lines);
		// Two records of four lines each: name, atoms line, M  END and $$$$.
		assertEquals(8, lines.size());
		assertEquals(2, lines.stream().filter(l -> l.equals("$$$$")).count());
		for (String rec : Arrays.asList("C00001\n  atoms A\nM  END\n$$$$", "C00002\n  atoms B\nM  END\n$$$$"))
			assertEquals(true, all.contains(rec));
		assertEquals(false, all.contains("header"));
		assertEquals(false, all.contains("old content"));
	}
}
