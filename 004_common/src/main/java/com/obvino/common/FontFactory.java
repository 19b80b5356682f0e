/*
 * Keeps one SWT Font per distinct FontData in a static map, creating fonts on first request and
 * disposing them all together.
 */
package com.obvino.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Caches fonts by their font data and disposes them all at once.
 *
 */
public class FontFactory {

    private static Map cache = new HashMap();

    public static Font getFont(FontData fontData) {
        // Keys on the FontData string form, so equal descriptions share one Font.
        Font font = (Font) cache.get(fontData.toString());
        if (font == null) {
            font = new Font(null, fontData);
            cache.put(fontData.toString(), font);
        }
        return font;
    }


    /**
     * Clearing after disposal makes later getFont calls create new fonts.
     */
    public static void dispose(){
        for (Iterator it =  cache.values().iterator(); it.hasNext(); ){
            ( (Font)it.next() ).dispose();
        }
        cache.clear();
    }
}
