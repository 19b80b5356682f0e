package com.obvino.editor.styledtext;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * This is a resource utility class
 *
 */
public class Resource {
	private Resource() {
		// do nothing
	}
	
	/**
	 * Returns the internationalized value for the given
	 * resource key
	 * @param key
	 * @return String
	 */
	 
	public static String getString(String key) {
		return Messages.getString(key);
	}
	
	/**
	 * Static symbol array
	 */
	private static String[] symbols = null;
	
	/**
	 * Returns the list of symbols
	 * @return String[]
	 */
	public static synchronized String[] getSymbols() {
		// Parsed once and cached; callers share the same array.
		if(symbols == null) symbols = StringConverter.asArray(getString("CharMapDialog.Symbols"));
		return symbols;
	}
	
	/**
	 * Default font data
	 */
	private static FontData defaultFontData = new FontData("Arial", 10, SWT.NORMAL);
	private static FontData textStyleDefaultFontData = null;

	/**
	 * Returns the default FontData
	 * @return FontData
	 */
	public static FontData getDefaultFont() {
		// If the resource cannot be parsed, Arial 10 normal is used and cached.
		if(textStyleDefaultFontData  == null)
			try {
				textStyleDefaultFontData  = StringConverter.asFontData(getString("TextStyle.DefaultFont"));
			} catch (Exception e) {
				textStyleDefaultFontData  = defaultFontData;
			}
		return textStyleDefaultFontData;
	}

	private static RGB defaultColor = new RGB(0x00,0x00,0x00);
	private static RGB textStyleDefaultColor = null;

	/**
	 * Returns the default text color
	 * @return RGB
	 */
	public static RGB getDefaultColor() {
		// If the resource cannot be parsed, black is used and cached.
		if(textStyleDefaultColor  == null)
			try {
				textStyleDefaultColor  = StringConverter.asRGB(getString("TextStyle.DefaultColor"));
			} catch (Exception e) {
				textStyleDefaultColor  = defaultColor;
			}
		return textStyleDefaultColor;
	}
	
	public static Image getImage(String key) {
		String path = getString(key);
		// Treats a lookup that returns the key itself as a missing resource.
		if(!path.equals(key))
			return new Image(null,Resource.class.getResourceAsStream(path));
		else
			return null;
	}
}
