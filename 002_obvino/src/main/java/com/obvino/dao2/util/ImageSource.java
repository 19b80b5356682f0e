package com.obvino.dao2.util;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.exceptions.EditorDAOSysException;
import com.obvino.editor.model.interfaces.IImageSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

/**
 * This class is simply a cache of images loaded from the database,
 * kept per data source name.
 * 
 **/
public class ImageSource implements IImageSource{
	/**
	 * Maps each jobId to that job's own map of image id to ImageItem, filled lazily from the
	 * database on first access.
	 */
	private Map imageItems;
	

	public ImageSource() {
		imageItems = new HashMap();
	}
	
	
	public List getImageItems(String jobId) {
		return new ArrayList(getImageItemsMap(jobId).values());
	}
	
	public ImageItem addImage(String jobId, String fileName, String label) {
		// back up image in database store
		try {
			ImageData imageData = new ImageData(fileName);
			byte[] data;
			try (InputStream is = new FileInputStream(fileName)) {
				// The buffer is sized from available(), and one read() call fills it; the bytes
				// actually read are not checked against that size.
				data = new byte[is.available()];
				is.read(data);
			}

			// The id is null here; the put below keys the cache by getId() after the DAO's
			// addImage call.
			ImageItem imageItem = new ImageItem(null, label, imageData);
			imageItem.setRawData(data);
			// The image is stored in the database before it enters the cache, so a DAO failure
			// leaves the cache unchanged.
			DBUtil.getDao(jobId).addImage(imageItem);
			getImageItemsMap(jobId).put(imageItem.getId(), imageItem);
			return imageItem;
		}
		catch (Exception e) {
			throw new EditorDAOSysException(
					"Exception caught: " + e.getMessage(), e);
		}		
	}
	
	public ImageItem replaceImage(String jobId, String imageID, String fileName) {
		try {
			// The id and name are copied from the cached item, so the image must already be cached
			// for this job; a missing id ends in an EditorDAOSysException.
			ImageItem tmp = (ImageItem) getImageItemsMap(jobId).get(imageID);
			ImageData imageData = new ImageData(fileName);
			ImageItem rc = new ImageItem(tmp.getId(), tmp.getName(), imageData);

			byte[] data;
			try (InputStream is = new FileInputStream(fileName)) {
				data = new byte[is.available()];
				is.read(data);
			}
			rc.setRawData(data);

			// The DAO's addImage is called with the existing id, and the cache entry for that id
			// is then overwritten.
			DBUtil.getDao(jobId).addImage(rc);
			getImageItemsMap(jobId).put(rc.getId(), rc);
			return rc;		
		} 
		catch (Exception e) {
			throw new EditorDAOSysException(
					"Exception caught: " + e.getMessage(), e);
		}
	}
	
	public void removeImage(String jobId, String imageId) {
		try {
			// The cache entry is dropped before the database delete, so it is gone even when the
			// delete throws.
			getImageItemsMap(jobId).remove(imageId);
			DBUtil.getDao(jobId).removeImage(imageId);
		} 
		catch (DAOException e) {
			throw new EditorDAOSysException(e.getMessage());
		}
	}
	
	public ImageItem getImage(String jobId, String imageID) {
		return (ImageItem) getImageItemsMap(jobId).get(imageID);
	}
	
	/**
	 * Get the map of image items for a data source. If the map is not cached yet,
	 * load it from the database and cache it before returning it.
	 * 
	 * @param jobId
	 * @return Map of ImageItems
	 */
	private Map getImageItemsMap(String jobId) {
		// A job with no cache entry triggers a full loadImages from its DAO; clean(jobId) forces a
		// reload on the next call.
		Map tmpItems = (Map) imageItems.get(jobId);
		if (tmpItems == null) {
			try {
				tmpItems = DBUtil.getDao(jobId).loadImages();
			}
			catch (DAOException e){
				throw new EditorDAOSysException(e.getMessage());				
			}
			imageItems.put(jobId, tmpItems);
		}
		return tmpItems;
	}
	
	public void clean(String jobId) {
		imageItems.remove(jobId);		
	}
}
