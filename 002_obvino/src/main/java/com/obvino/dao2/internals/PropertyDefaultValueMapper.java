/*
 * Converts property values between the strings stored in the database and the editor's property
 * objects, in both directions. fromString picks a conversion from the numeric property type, and
 * toString picks one from the runtime class of the value. The two are meant to round-trip: sizes
 * go through a four-number rectangle string, snap options through three comma-separated integers,
 * images through their image ID, and bendpoint lists through a brace-and-parenthesis text.
 * Collections keep only the first text element.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.LinkBendpoint;
import com.obvino.editor.model.LocationProperty;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.SnapOptionsProperty;
import com.obvino.editor.model.propertydescriptors.NomenclatureIDPropertyDescriptor;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PropertyDefaultValueMapper {

	public Object fromString(String stringValue, Integer type, String dsName, String nomenclature) {
		Object rc = null;
		// Conversion runs for a non-null value that is non-empty (empty is also allowed for
		// SIMPLE_DATA), or for any collection type even when the value is null. Otherwise a null
		// SIMPLE_DATA value gives "", and every other case gives null. For example, "" with type
		// TEXT returns null.
		if (((stringValue != null) && (!"".equals(stringValue) || Property.SIMPLE_DATA.equals(type))) || Property.isCollection(type)){
			if (Property.SIZE.equals(type)){
				// The stored form is a rectangle string such as "0,0,20,30", of which only width
				// and height are kept; toString writes x and y as 0, so a 20x30 size round-trips.
				Rectangle tmp = StringConverter.asRectangle(stringValue);
				rc = new SizeProperty(new Dimension(tmp.width, tmp.height));
			}else if (Property.TEXT.equals(type)){
				TextProperty tmp;
				// A value with no '<' is taken as plain text. Anything else is parsed as HTML, and
				// on a parse failure it is kept as plain text.
				if ((stringValue != null) && (stringValue.indexOf('<') < 0)){
					tmp = new TextProperty(stringValue);
				}else{
					tmp = new TextProperty();
					try{
						tmp.putHTML(stringValue);
					}catch (Exception e){
						// fall back to plain text when the HTML cannot be parsed
						System.out.println("Bad string "+stringValue);
						tmp = new TextProperty(stringValue);
						e.printStackTrace();
					}
				}
				rc = tmp;
			}else if (Property.RGB.equals(type)){
				rc = StringConverter.asRGB(stringValue);
			}else if (Property.LOCATION.equals(type)){
				Point swtPoint = StringConverter.asPoint(stringValue);
				rc = new LocationProperty(new org.eclipse.draw2d.geometry.Point(swtPoint.x, swtPoint.y));
			}else if (Property.CHOICE.equals(type)){
				// A choice is stored as its integer index; a non-numeric string throws
				// NumberFormatException to the caller.
				rc = Integer.valueOf(stringValue);
			}else if (Property.SNAP_OPTIONS.equals(type)){
				Map options = new HashMap();
				// Exactly three comma-separated integers are read, in the same order toString
				// writes them: type, location, size. For "1,0,2" the map becomes type=1,
				// location=0, size=2. Fewer tokens throw NoSuchElementException, and extra tokens
				// are ignored.
				StringTokenizer tmp = new StringTokenizer(stringValue, ",");
				options.put("com.obvino.snap type", Integer.valueOf(tmp.nextToken()));  
				options.put("com.obvino.snap location", Integer.valueOf(tmp.nextToken())); 
				options.put("com.obvino.snap size", Integer.valueOf(tmp.nextToken())); 
				rc = new SnapOptionsProperty(options);
			}else if (Property.DOUBLE.equals(type)){
				rc = Double.valueOf(stringValue);
			}else if (Property.BENDPOINTS_LIST.equals(type)){
				rc = toBendPoints(stringValue);
			}else if (Property.TEXT_COLLECTION.equals(type)){
				// The collection's initial element is the same string converted as TEXT by the
				// recursive call, so HTML handling matches the plain TEXT branch.
				rc = new CollectionProperty(new StyledTextPropertyDescriptor("text", "Text"), new HashMap(), fromString(stringValue, Property.TEXT, dsName, null));
			}else if (Property.SIMPLE_COLLECTION.equals(type)){
				// A nomenclature, when given, switches the element editor to a nomenclature-ID
				// descriptor; otherwise plain text is used.
				if (nomenclature == null){
					rc = new CollectionProperty(new TextPropertyDescriptor("text", "Text"), new HashMap(), stringValue);
				}else{
					rc = new CollectionProperty(new NomenclatureIDPropertyDescriptor("text", "Text", nomenclature), new HashMap(), stringValue);
				}
			}else if (Property.IMAGE.equals(type)){
				// The stored string is the image ID, and the image data and name are fetched from
				// the plugin's image source for this data source.
				ImageItem item = ModelPlugin.getDefault().getImageSource().getImage(dsName, stringValue);
				rc = new ImageProperty(stringValue, item.getImageData(), item.getName());
			}else{
				rc = stringValue;
			}
		}else if ((stringValue == null) && Property.SIMPLE_DATA.equals(type)){
			//for simple data if the value is not specified we will return empty string
			rc = "";
		}
		return rc;
	}

	/**
	 * Parses the format written by fromBendPoints. Because braces, parentheses, commas and spaces
	 * are all delimiters, "{(1,2),(3,4)}" yields the tokens 1,2,3,4 and so one bendpoint with
	 * first dimension 1x2 and second 3x4.
	 */
	private List toBendPoints(String stringValue) {
		List bendPoints = new ArrayList();
		//Enter the while cycle only when we have non empty string
		if (("".equals(stringValue)) || ("[]".equals(stringValue))){
			return bendPoints;
		}
		StringTokenizer tokenizer = new StringTokenizer(stringValue, "(),{} ");
		try{
			while (tokenizer.hasMoreTokens()){
				LinkBendpoint bp = new LinkBendpoint();
				// Four integers are consumed per bendpoint. A token count that is not a multiple
				// of four, or a non-numeric token, ends up in the RuntimeException below.
				bp.setFirstRelativeDimension(new Dimension(Integer.parseInt(tokenizer
						.nextToken()), Integer.parseInt(tokenizer
						.nextToken())));
				bp.setSecondRelativeDimension(new Dimension(Integer
						.parseInt(tokenizer.nextToken()), Integer
						.parseInt(tokenizer.nextToken())));
				bendPoints.add(bp);
			}
			return bendPoints;
		}catch (Exception e){
			throw new RuntimeException(
					"Error deserializing bendpoints:" + e.getMessage());
		}
	}

	public String toString(Object value) {
		String rc = null;
		if (value != null){
			if (value instanceof SizeProperty){
				Dimension dimension = ((SizeProperty)value).getValue();
				rc = StringConverter.asString(new Rectangle(0, 0, dimension.width, dimension.height));
			}else if (value instanceof TextProperty){
				rc = ((TextProperty)value).getHTML();
			} else if (value instanceof RGB){
				rc = StringConverter.asString((RGB)value);
			} else if (value instanceof LocationProperty){
				org.eclipse.draw2d.geometry.Point point = ((LocationProperty)value).getValue();
				Point swtPoint = new Point(point.x, point.y);
				rc = StringConverter.asString(swtPoint);
			} else if (value instanceof SnapOptionsProperty){
				Map options = ((SnapOptionsProperty)value).getValue();
				rc = options.get("com.obvino.snap type") + ","+ options.get("com.obvino.snap location") + "," + options.get("com.obvino.snap size"); 
			} else if (value instanceof ImageProperty){
				rc = ((ImageProperty)value).getImageID();
			} else if (value instanceof List){
				List listValue = (List) value;
				// Only the first element decides the format. An empty list falls to the generic
				// toString and gives "[]", which toBendPoints accepts.
				if ((listValue.size() > 0) && ((listValue.get(0)) instanceof LinkBendpoint)){
					rc = fromBendPoints(listValue);
				}else{
					rc = value.toString();
				}
			} else if (value instanceof CollectionProperty){
				if (((CollectionProperty)value).isEmpty()){
					rc = "";
				}else{
					// Only the element named "text1" is stored, converted recursively, so a
					// collection keeps just its first text value.
					Object tmp = ((CollectionProperty)value).getPropertyValue("text1");
					if (tmp != null){
						rc = toString(tmp);
					}else{
						rc = "";
					}
				}
			} else{
				rc = value.toString();
			}
		}
		return rc;
	}

	/**
	 * Points are written back to back with no separator, e.g. "{(1,2),(3,4)}{(5,6),(7,8)}"; the
	 * parser can still split them because braces are delimiters.
	 */
	private static String fromBendPoints(List bendPoints) {
		StringBuffer sbp = new StringBuffer();
		Iterator iter = bendPoints.iterator();
		while (iter.hasNext()){
			LinkBendpoint element = (LinkBendpoint)iter.next();
			sbp.append('{').append('(')
					.append(element.getFirstRelativeDimension().width)
					.append(',')
					.append(element.getFirstRelativeDimension().height)
					.append(')').append(',').append('(')
					.append(element.getSecondRelativeDimension().width)
					.append(',')
					.append(element.getSecondRelativeDimension().height)
					.append(')').append('}');
		}
		return sbp.toString();
	}
}
