package com.obvino.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Caches colors by their RGB and disposes them all at once.
 *
 */
public class ColorFactory {

    /**
     * Keyed by RGB, which compares by value, so equal colors share one Color.
     */
    private static Map cache = new HashMap();

    /**
     * Returns a shared Color that callers must not dispose; only dispose() below releases it. A
     * null RGB gives null (no color). The color belongs to no device, so no display is needed.
     */
    public static Color getColor(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        Color color = (Color) cache.get(rgb);
        if (color == null) {
            color = new Color(rgb);
            cache.put(rgb, color);
        }
        return color;
    }

    /**
     * Disposes every cached color and then empties the cache.
     */
    public static void dispose(){
        for (Iterator it =  cache.values().iterator(); it.hasNext(); ){
            ( (Color)it.next() ).dispose();
        }
        // The cache is cleared after disposing, so a later getColor makes a new Color instead of
        // handing back a disposed one.
        cache.clear();
    }
}
