package com.obvino.common;

import org.eclipse.swt.program.Program;

public class Util {

    /**
     * Opens the url in the system's web browser.
     */
    public static void openBrowser(String url) {
        // The url goes to whatever program the platform associates with it.
        Program.launch(url);
    }
}
