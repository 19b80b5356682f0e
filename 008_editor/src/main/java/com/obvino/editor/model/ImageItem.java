package com.obvino.editor.model;

import org.eclipse.swt.graphics.ImageData;

/**
 * Image stored in a data source: its id, its name, the decoded image and the
 * raw bytes of the image file.
 */
public class ImageItem {

	private String id;
	/**
	 * The name has no setter. The raw bytes are not set by the constructor and stay null until
	 * setRawData is called.
	 */
	private String name;
	private ImageData imageData;
	private byte[] rawData;

	public ImageItem(String id, String name, ImageData imageData) {
		this.id = id;
		this.name = name;
		this.imageData = imageData;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}
}
