/*
 * A property value that pairs an image identifier with its image data and a name, which defaults
 * to an empty string.
 */
package com.obvino.editor.model;

import org.eclipse.swt.graphics.ImageData;

public class ImageProperty extends AbstractProperty{
	private String imageID;
	private ImageData imageData;

	
	public ImageProperty() {
		super();
	}
	
	public ImageProperty(String imageID, ImageData imageData) {
		this(imageID,imageData,"");
	}

	public ImageProperty(String imageID, ImageData imageData, String name) {
		super();
		this.imageID = imageID;
		this.imageData = imageData;
		// The name field is inherited from AbstractProperty.
		this.name = name;
	}

	/**
	 * @return Returns the imageID.
	 */
	public String getImageID() {
		return imageID;
	}
	/**
	 * @param integer The imageID to set.
	 */
	public void setImageID(String integer) {
		imageID = integer;
	}
	/**
	 * @return Returns the imageData.
	 */
	public ImageData getImageData() {
		return imageData;
	}
	/**
	 * @param data The imageData to set.
	 */
	public void setImageData(ImageData data) {
		imageData = data;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Two values without an identifier are equal whatever their data. Otherwise the
		// identifiers must match, and the data must either both be null or be equal.
		if (obj instanceof ImageProperty) {
			ImageProperty o = (ImageProperty)obj;
			if (this.imageID == null) {
				if (o.getImageID() == null) {
					return true;
				}else {
					return false;
				}
			}
			if (this.imageID.equals(o.getImageID()) &&
					(((this.imageData == null) && (o.getImageData() == null)) ||
						((this.imageData != null) && 
								this.imageData.equals(o.getImageData())))) {
				return true;
			}
		}
		return false;
	}
}
