/*
 * Converts ImageProperty values to and from text. Writing emits the image ID. Reading translates
 * an old image ID into a new one through the map passed to the constructor.
 */
package com.obvino.exp.converters;

import com.obvino.editor.model.ImageProperty;
import com.thoughtworks.xstream.converters.basic.AbstractBasicConverter;

import java.util.Map;

public class ImagePropertyConverter extends AbstractBasicConverter {
	
	private final Map oldImageID2newImageID;

	public ImagePropertyConverter(Map oldImageID2newImageID) {
		super();
		this.oldImageID2newImageID = oldImageID2newImageID;
	}

	/**
	 * An empty string, or an ID absent from the map, reads as null. A mapped ID yields a new
	 * ImageProperty whose second argument is null.
	 */
	protected Object fromString(String text) {
		if ("".equals(text)) {
			return null;
		}
		String oldImageID = text;
		if(oldImageID2newImageID.containsKey(oldImageID)) {
		    return new ImageProperty((String) oldImageID2newImageID.get(oldImageID), null);
		}
		return null;
	}

	public boolean canConvert(Class type) {
		return ImageProperty.class.equals(type);
	}

	protected String toString(Object obj) {
		return ((ImageProperty) obj).getImageID();
	}
}
