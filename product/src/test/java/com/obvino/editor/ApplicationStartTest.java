/*
 * Launches the OSGi framework jar under the install.dir property in a child process, finds the
 * window by its title with xdotool, and sends the File > Exit keys. It then checks for exit code 0
 * and for a log with no error entries.
 */
package com.obvino.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the assembled program as start.sh does, waits for its workbench window, then leaves it
 * through File > Exit.
 */
public class ApplicationStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs a command to its end and returns its stdout and stderr, trimmed; for an xdotool search
	 * that is the matching window ids separated by whitespace, or empty when there are none.
	 */
	private static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out.trim();
	}

	@Test
	public void workbenchWindowOpensAndExitEndsTheProgram() throws Exception {
		Assume.assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
		String install = System.getProperty("install.dir");
		File log = tmp.newFile("console.log");
		Process app = new ProcessBuilder("java", "--add-opens", "java.base/java.util=ALL-UNNAMED", "-Dosgi.install.area=file:" + install + "/",
				"-Dosgi.noShutdown=false", "-jar", install + "/plugins/org.eclipse.osgi.jar",
				"-configuration", install + "/configuration", "-data", tmp.newFolder("ws").getPath(),
				"-consoleLog").redirectErrorStream(true).redirectOutput(log).start();
		try {
			String window = "";
			// Polls once a second for at most 120 seconds and stops as soon as a window with that
			// title exists.
			for (int i = 0; i < 120 && window.isEmpty(); i++) {
				Thread.sleep(1000);
				window = run("xdotool", "search", "--name", "Pathway Editor");
			}
			assertFalse("no workbench window", window.isEmpty());
			// The window shows before the workbench takes keys on a busy machine: File > Exit is
			// tried again until the program ends.
			for (int i = 0; i < 6 && app.isAlive(); i++) {
				Thread.sleep(5000);
				run("xdotool", "windowfocus", "--sync", window.split("\\s+")[0]);
				// Escape first closes any open menu, then alt+f opens File and x picks Exit; the
				// 300 ms between keys gives the menu time to show.
				run("xdotool", "key", "--delay", "300", "Escape", "alt+f", "x");
				app.waitFor(10, TimeUnit.SECONDS);
			}
			assertTrue("still running after File > Exit", app.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, app.exitValue());
		} finally {
			app.destroyForcibly();
		}
		String console = new String(Files.readAllBytes(log.toPath()));
		// An !ENTRY line with severity 4 is an error entry; (?s) lets .* span lines, so one such
		// entry anywhere in the log fails the test.
		assertFalse(console, console.matches("(?s).*!ENTRY \\S+ 4 .*"));
	}
}
