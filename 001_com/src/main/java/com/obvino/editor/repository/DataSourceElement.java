package com.obvino.editor.repository;

import com.obvino.dao2.DAO;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorRuntimeException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A data source, shown as its root folder. Below the root folder's content it lists the data
 * source's nomenclatures.
 */
public class DataSourceElement extends FolderElement {

	private DataSourceInfo dsInfo;

	/**
	 * A null id stands for the data source's root folder, looked up when first needed.
	 */
	public DataSourceElement(String name, Integer id, MapModelElement parent) {
		// Until setDsInfo is called, the name given here serves as the data source name.
		super(PROJECT_PATH.append(name), name, id, parent);
	}

	public DataSourceInfo getDsInfo() {
		return dsInfo;
	}

	public void setDsInfo(DataSourceInfo dsInfo) {
		this.dsInfo = dsInfo;
	}

	public String getDsName() {
		// Once dsInfo is set, it supplies the name, so the name and path follow it rather than the
		// constructor's name.
		return dsInfo != null ? dsInfo.getDsName() : name;
	}

	public String getName() {
		return getDsName();
	}

	public IPath getFullPath() {
		// The path is built from the current data source name, not the one given at construction.
		return PROJECT_PATH.append(getDsName());
	}

	public Integer getID() {
		if (id == null) {
			try {
				// The root folder "/" is looked up once and then cached in id.
				id = FolderFactory.getFolder(getDsName(), "/").getId();
			} catch (DAOException e) {
				throw new EditorRuntimeException(e);
			}
		}
		return id;
	}

	/**
	 * A data source is valid when its database can be connected to.
	 */
	public boolean isValid() {
		// This opens or fetches a connection on each call, and getChildren calls it each time.
		DAO dao = getDao();
		if (dao == null)
			return false;
		try {
			return dao.getConnection() != null;
		} catch (SQLException e) {
			return false;
		}
	}

	public Object[] getChildren(Object o) {
		// An unreachable data source shows no children instead of failing.
		if (!isValid())
			return NO_CHILDREN;
		// The folder's own content comes first and the nomenclatures after it.
		List rc = new ArrayList(Arrays.asList(super.getChildren(o)));
		try {
			for (Iterator it = getDao().getNomenclatures().iterator(); it.hasNext();) {
				rc.add(new NomenclatureElement((String) it.next(), this));
			}
		} catch (DAOException e) {
			throw new EditorRuntimeException(e);
		}
		return rc.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ImageDescriptor.createFromFile(ResourceConstants.class, ResourceConstants.ICON_PATH + ResourceConstants.DATASOURCE_ICON);
	}
}
