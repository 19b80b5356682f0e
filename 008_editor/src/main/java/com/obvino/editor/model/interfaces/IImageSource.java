/*
 * Declares a store of ImageItem objects grouped by a type string and named within each type, with
 * add, replace, remove, lookup and per-type clean operations.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.ImageItem;

import java.util.List;

public interface IImageSource {
	
	public List getImageItems(String type);
	
	public ImageItem addImage(String type, String imageName, String path);
	
	public ImageItem replaceImage(String type, String imageName, String path);
	
	public void removeImage(String type, String imageName);
	
	public ImageItem getImage(String type, String imageName);

	public void clean(String type);
}
