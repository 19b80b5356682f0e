package com.obvino.editor.model.factories;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The attributes are delivered as Strings, but this class will convert them - when it can - into atomic objects when appropriate.
 * If no conversion is possible, the object stays as a String.
 * Otherwise types will be
 * <LI> Integer
 * <LI> Double
 * <LI> RGB
 * <LI> Point
 * <LI> Dimension
 * <LI> Map(String, Integer)
 * <LI> String
 */
public class AttributeFactory
{
	/**
	 * Matched against the whole string, so "NULL" or "Null" also yield a null attribute, but
	 * "nullable" stays a String.
	 */
	private static Pattern nullp = Pattern.compile("null", Pattern.CASE_INSENSITIVE);
	private static Pattern intp = Pattern.compile("-?\\d+");
	/**
	 * Needs digits on both sides of the point, so "1." or ".5" stay Strings; "1.5E-3" parses as a
	 * Double.
	 */
	private static Pattern doublep = Pattern.compile("-?\\d+\\.\\d+(E[+-]?\\d+)?");
	private static Pattern rgbp = Pattern.compile("RGB \\{(\\d+), (\\d+), (\\d+)\\}");
	private static Pattern dimensionp = Pattern.compile("Dimension\\((-?\\d+), (-?\\d+)\\)");
	private static Pattern pointp = Pattern.compile("Point\\((-?\\d+), (-?\\d+)\\)");
	/**
	 * Each find consumes leading spaces and commas, so "{a=1, b=2}" gives a->1 and b->2; a value
	 * with a sign or decimal point is skipped.
	 */
	private static Pattern mapp = Pattern.compile("[\\s\\,]*([^\\=]+)\\=(\\d+)");
	/**
	 * Shared static matcher, so concurrent calls to createAttribute can overwrite each other's
	 * match.
	 */
	private static Matcher m;

	/**
	 * Attempt to create an object depending on the format of the string representation.
	 * If the property type is a text property, the result is returned as a string.
	 */
	public static Object createAttribute( String hard ,String proptype)
	{
		// Text properties keep their string form even when the text looks like a number or colour,
		// e.g. "12" stays "12".
		Object o = createAttribute(hard);
		if (null != hard && !(o instanceof String) && TextPropertyDescriptor.class.getName().equals(proptype))
		{
			return hard;
		}
		return o;
	}
		

	/**
	 * Converts the string to a least common representation (for the available types uses by PropertyValue Descriptors)
	 * @param hard the string to be forced into whatever form it can
	 * @return the least common type possible.
	 */
	public static Object createAttribute( String hard )
	{
		
		// Null and empty input come back unchanged.
		if( hard == null || "".equals(hard) )
		{
			return hard;
		}
		else if( hard.charAt( 0 ) == '"' )
		{
			// Only fully quoted strings lose their quotes; an opening quote alone leaves the input
			// untouched.
			if( hard.charAt( hard.length() - 1 ) == '"' )
				return hard.substring( 1, hard.length() - 1 );
		}
		else if( hard.charAt( 0 ) == '{')
		{
			Map rc = new HashMap();
			// The opening brace is skipped; the closing one ends up in no pair, so "{a=1}" still
			// gives a->1.
			m = mapp.matcher(hard.substring(1));
			while( m.find())
			{
				rc.put(m.group(1), new Integer( m.group(2)));
			}
			return rc;
		}
		else if( hard.charAt(0)=='R' )
		{
			m = rgbp.matcher( hard);
			if( m.matches())
				return new RGB( Integer.parseInt( m.group(1)), Integer.parseInt( m.group(2)), Integer.parseInt( m.group(3)));
		}
		else if( hard.charAt( 0) == 'n' || hard.charAt(0)=='N')
		{
			m = nullp.matcher( hard);
			if( m.matches()) return null;
		}
		else if (hard.charAt(0)== 'P')
		{
			m = pointp.matcher( hard);
			if( m.matches()) return new Point(Integer.parseInt( m.group(1)), Integer.parseInt( m.group(2)));
		}
		else if( hard.charAt(0) == 'D')
		{
			m = dimensionp.matcher( hard );
			if( m.matches()) 
				return new Dimension(Integer.parseInt( m.group(1)), Integer.parseInt( m.group(2)));
		}
		else
		{
			m = intp.matcher( hard);
			if( m.matches()) return new Integer(hard);
			m = doublep.matcher( hard);
			if( m.matches()) return new Double( hard);
			
		}
		return hard;
	}

}
