package com.obvino.dao2;

import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ContextModification;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.interfaces.IMapEntity;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public interface DAO {
	
	/**
	 * Value returned by convertNativeError for a duplicate-key SQL error.
	 */
	public final static int DUPLICATE_KEY_ERROR = 1;

	public final static int MAX_PIECE_SIZE = 2000;
	
	/**
	 * Returns name of associated DAO
	 * @return
	 */
	public String getName();
	
	/**
	 * Drop all data tables
	 * @throws SQLException 
	 */
	public void dropDB() throws SQLException;
	
	/**
	 * Create all DB table structures on current connection
	 * @throws DAOException
	 */
	public void createDB() throws DAOException;
	
	/**
	 * Whether this implementation can send statements in batches.
	 */
	public boolean supportsBatch();
	
	/**
	 * Loads context from datasource
	 * @param name
	 * @return
	 * @throws DAOException
	 */
	public Context loadContext(String name) throws DAOException;
	
	/**
	 * Saves context to datasource
	 * @param context
	 * @throws DAOException
	 */
	public void saveContext(Context context) throws DAOException;
	/**
	 * Only the keys are used by ContextFactory, as the context names to load.
	 */
	public Map<String, String> listContexts() throws DAOException;
	
	/**
	 * Checks if context in datasource 
	 * @param context
	 * @return true if context is valid and saved;
	 * @throws DAOException
	 */
	public boolean isContextValid(Context context) throws DAOException;

	/**
	 * Returns the property map that ContextFactory caches and mutates in place, keyed by property
	 * name.
	 */
	public Map loadProperties() throws DAOException;
	/**
	 * Receives the whole cached property map for the datasource, not only changed entries.
	 */
	public void saveProperties(Map properties) throws DAOException;
	/**
	 * Called by ContextFactory before it changes the cached property's name, so the property still
	 * carries its old name here.
	 */
	public void renameProperty(Property property, String newName) throws DAOException;
	
	/**
	 * Saves folder
	 * @param folder
	 * @return id of folder in Database or null if no need to save
	 * @throws DAOException
	 */
	public Integer saveFolder(Folder folder) throws DAOException;
	
	/**
	 * Load folder by specified id or path. One (!) of properties must be not null
	 * @param folderId or null
	 * @param path or null 
	 * @return folder or null if not found
	 * @throws DAOException
	 */
	public Folder loadFolder(Integer folderId, String path) throws DAOException;
	/**
	 * ContextFactory and FolderFactory use the keys of the result as child folder ids.
	 */
	public Map getFolderChildren(Integer parentFolder) throws DAOException;
	public Map getFolderMaps(Integer parentFolder) throws DAOException;
	/**
	 * FolderFactory counts descendants as size minus one, so the list includes the starting folder
	 * itself.
	 */
	public List getFoldersTree(Integer parentFolder) throws DAOException;
	
	public boolean isDBCreated() throws DAOException;
	public MapEntity getMapByID(String mapID) throws DAOException;
	public MapEntity getMapByChildID(String mapChildID) throws DAOException;
	
	public MapEntity loadMap(String context, Integer folder) throws DAOException;
	public Version getVersion() throws DAOException;
	public Long getDBVersion() throws DAOException;
	public boolean updateSchema() throws DAOException;
	
	/**
	 * Saves new map or updates existing one.
	 *
	 */
	public void saveMap(IMapEntity map) throws DAOException;
	
	public void saveMap(IMapEntity map, IProgressMonitor monitor) throws DAOException;
	
	public List getPropertyDefaults(String context) throws DAOException;
	public Map loadImages() throws DAOException;
	public Map loadRawImages() throws DAOException;
	/**
	 * Saves image into DB
	 * @param image
	 * @throws DAOException
	 */
	public void addImage(ImageItem image) throws DAOException;
	public void removeImage(String imageId) throws DAOException;
	public void deleteMap(String mapName, Integer folder) throws DAOException;
	public void renameMap(String oldName, Integer folder, String newName) throws DAOException;
	public void deleteFolder(Integer folderId) throws DAOException;
	public void deleteFolder(Integer folderId, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, DAOException;
	
	/**
	 * Searches for map items which match content and properties. 
	 * @param criteria search details
	 * @return Map of found items
	 * @throws DAOException
	 */
	public Map search(ISearchCriteria criteria) throws DAOException;
	public Date getLastMapModification(String context, Integer folderId) throws DAOException;
	public void saveContextModification(ContextModification cm) throws DAOException;
	public List getContextModifications(String context) throws DAOException;
	public void importFile(Integer folderId, String fileName, InputStream fileInputStream, String importComment) throws DAOException;
	public InputStream getFile(String fileName) throws DAOException;
	public Map getFolderFiles(Integer folderId) throws DAOException;
	public void deleteFile(String fileName) throws DAOException;
	/**
	 * Flag read through isForcedSave.
	 */
	public void setForcedSave(boolean force);
	public boolean isForcedSave();
	
	public Connection getConnection() throws SQLException; 
	public DataSourceInfo getDataSourceInfo();
	public void setDataSourceInfo(DataSourceInfo dataSourceInfo);
	public String getDsName();
	public void closeDB() throws DAOException;
	public DataSourceInfo[] getSupportedDataSourceInfo();
	/**
	 * Get folders in datasource at level defined by context
	 * @param context
	 * @param parentId
	 * @return
	 * @throws DAOException
	 */
	public List getFolders(String context, String parentId) throws DAOException;
	/**
	 * Gets folder's maps at specific context
	 * @param folderId
	 * @param context
	 * @param contextType Constants.CONTEXT_PROPERTY or Constants.CONTEXT_OBJECT_TYPE
	 * @return
	 * @throws DAOException
	 */
	public Map getFolderMaps(Integer folderId, String context, String contextType) throws DAOException;
	public List getMapItems(String context, Integer folderId, String type, String name, String mapType) throws DAOException;
	public List getMapItemAttributes(String context, String type, String name) throws DAOException;
	public MapEntity getMapByPath(String folderPath) throws DAOException;
	public void moveFolder(Integer folderId, Integer newParent) throws DAOException;
	public void moveMap(String contextType, Integer folder, Integer targetFolder) throws DAOException;
	public List getMapForFolders(List folders) throws DAOException;
	public void deleteContext(String name) throws DAOException;
	/**
	 * Maps a vendor SQL error code to a portable code such as DUPLICATE_KEY_ERROR.
	 */
	public int convertNativeError(int nativeSqlException);
	public void convertProperty(String property, Integer oldDomain, Integer newDomain) throws DAOException;
	
	/*--------------Nomenclatures-------------*/
	public List getNomenclatures() throws DAOException;
	public void createNomenclature(String name, String type) throws DAOException;
	public NomenclatureItem getNomenclatureData(String name) throws DAOException;
	public void createNomenclatureData(String nomenclature, List rows, List fields) throws DAOException;
	public void saveNomenclatureData(String nomenclature, List rows, List fields) throws DAOException;
	public List getNomenclatureMetaData(String nomenclature) throws DAOException;
	public void createMetaData(String nomenclature, List fields) throws DAOException;
	public void addField(String nomenclature, FieldData field) throws DAOException;
	public void updateTempHref(String oldHref, String newHref) throws DAOException;

}
