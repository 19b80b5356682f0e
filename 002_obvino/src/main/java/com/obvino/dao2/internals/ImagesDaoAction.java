/*
 * Loads stored images whose bytes are split across imagedataparts rows, and removes an image
 * together with its parts. The load query orders rows by image id and then sortkey, so each
 * image's parts arrive together and in sequence; internalloadImages appends them into one buffer
 * per image. When the id changes, or the rows run out, it hands the joined bytes to the ImageItem
 * either as raw data or decoded into SWT ImageData. Images with no parts are absent from the
 * result because the query is an inner join.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.ImageItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

public class ImagesDaoAction extends AbstractDAOAction{
	
	public ImagesDaoAction(DAO dao) {
		super(dao);
	}
	
	public Map<String, ImageItem> loadRawImages() throws DAOException {
		return internalloadImages(true);
	}
	
	public Map<String, ImageItem> loadImages() throws DAOException{
		return internalloadImages(false);
	}
	
	/**
	 * The raw flag decides whether bytes are stored as they are or decoded; ImageData decoding
	 * happens here, so a bad image surfaces while loading.
	 */
	private Map internalloadImages(boolean rawDataFlag) throws DAOException {
		PreparedStatement stmt = null;
		Map images = new HashMap();
		try {
			stmt = daoController.getConnection().prepareStatement(getLoadImageSQL());
			ResultSet rs = stmt.executeQuery();
			ImageItem item = null;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while (rs.next()) {
				String imageId = rs.getString("id");
				// A new id means the previous image is complete: it is finished and stored before
				// a fresh item and buffer are started. Rows (a,p1), (a,p2), (b,q1) give a the
				// bytes p1+p2, and b gets q1 after the loop.
				if (item == null || !item.getId().equals(imageId)) {
						String name = rs.getString("name");
						if (item != null) {
							if (rawDataFlag) {
								item.setRawData(b.toByteArray());
							} else {
								InputStream is = new ByteArrayInputStream(b.toByteArray());
								ImageData imageData = new ImageData(is);
								item.setImageData(imageData);								
							}
							images.put(item.getId(), item);
						}
						item = new ImageItem(imageId, name, null);
						b = new ByteArrayOutputStream();
				}
				b.write(rs.getBytes("data"));
			}
			// The last image has no following id change, so it is flushed here.
			if (item != null) {
				if (rawDataFlag) {
					item.setRawData(b.toByteArray());
				} else {
					InputStream is = new ByteArrayInputStream(b.toByteArray());
					ImageData imageData = new ImageData(is);
					item.setImageData(imageData);								
				}
				images.put(item.getId(), item);
			}
			return images;			
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on images reading : "+e.getMessage(), e);
		} catch (IOException e) {
			throw new DAOException("Unexpected error on images reading : "+e.getMessage(), e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
	}
	
	public void removeImage(String id) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Parts are deleted before the image row they belong to. Switching auto-commit back on
			// in finally commits the pending deletes under JDBC rules.
			daoController.getConnection().setAutoCommit(false);
			stmt = daoController.getConnection().prepareStatement("delete from imagedataparts where imageid=?");
			stmt.setString(1, id);
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement("delete from images where id=?");
			stmt.setString(1, id);
			stmt.execute();
		} catch (SQLException e) {
			rollback();
			throw new DAOException("Unexpected error on image removal : "+e.getMessage(), e);
		} finally {
			try {
				daoController.getConnection().setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeStatements(new Statement[]{stmt});
		}
	}
	
	/**
	 * Subclasses can override this query, but it must keep the id, name and data columns and the
	 * id-then-part ordering that the grouping loop relies on.
	 */
	protected String getLoadImageSQL() {
		return "select i1.id id, i1.name name, i2.imagepart data from images i1, imagedataparts i2 where i1.id=i2.imageid order by i1.id, i2.sortkey";
	}

}
