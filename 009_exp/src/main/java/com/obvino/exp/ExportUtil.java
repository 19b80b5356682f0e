/*
 * Writes a folder tree or a single map from a data source into a zip file of XML entries made by
 * XStream. exportFolder and exportMap call initialize, which opens the file, zip stream and
 * writers and builds the XStream instance, then queue work, then call doExport. doExport writes in
 * a fixed order: version info, images, properties, folders, then maps, each map preceded by its
 * context if that is not yet written. A cancelled monitor stops the sequence early, and the
 * finally block then finishes the zip and closes the streams.
 */
package com.obvino.exp;

import com.obvino.common.Stopwatch;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.exp.converters.ImagePropertyConverter;
import com.obvino.exp.internals.RelationsContainer;
import com.obvino.exp.versionhandler.ApplicationVersionCalculator;
import com.obvino.exp.versionhandler.IVersionInfo;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExportUtil extends BaseExportUtil{
	

	/**
	 * Reset to 0 for each export; it is put in front of every zip entry name and counts up by one
	 * per entry.
	 */
	private int seqNumb;
	private ZipOutputStream zos;
	private FileOutputStream fos;
	
    ApplicationVersionCalculator appVersionCalculator = new ApplicationVersionCalculator();

	public ExportUtil() {
    }
    
    /**
     * Queues the folder, its maps and every subfolder below it with their maps, then writes them
     * all.
     */
    public IStatus exportFolder(String ds, Integer folderID, String path,IProgressMonitor monitor) throws DAOException,IOException
    {
    initialize(ds, path, monitor);
    collectFolderData(folderID);
    return doExport();
    }

    public IStatus exportMap(String ds, Integer folderID, String mapName, String path, IProgressMonitor monitor) throws UnsupportedEncodingException, IOException, DAOException
    {
    initialize(ds, path, monitor);
    collectMapData( folderID, mapName);
    return doExport();
    }
    
    /**
     * The finally block runs on cancel and on exceptions as well, so the zip is finished and the
     * file closed in those cases, and it ends the background mode that initialize turned on.
     */
    private IStatus doExport() throws DAOException, IOException{
    try{
    	IStatus rc=exportVersion();
    	if (Status.CANCEL_STATUS.equals(rc))
    			return rc;
    	rc=exportImages();
    	if (Status.CANCEL_STATUS.equals(rc))
			return rc;
    	rc=exportProperties();
    	if (Status.CANCEL_STATUS.equals(rc))
			return rc;
        //export all required folders info
        rc=exportFolders();
    	if (Status.CANCEL_STATUS.equals(rc))
			return rc;
    	//export all required maps
        return exportMaps();
    }finally{
    	// flush writes any buffered data into the current entry; finish completes the zip directory;
    	// writer.close then closes the zip stream and file stream beneath it.
    	writer.flush();
    	zos.finish();
    	writer.close();    	
    	ModelPlugin.getDefault().unsetBGMode();

    }
    
    
    }

    private IStatus exportImages() throws DAOException, IOException
    {
    // Each image goes into its own entry named after the image; the monitor is checked for cancel
    // before each one.
    Map images= dao.loadRawImages();
    Iterator iter= images.values().iterator(); 
    while(iter.hasNext())
    {
    if (monitor.isCanceled())
		return Status.CANCEL_STATUS;
    ImageItem image = (ImageItem)iter.next();
    toXML(image, image.getName(), "Image");
    System.out.println("Image "+image.getName()+" exported ");        
    }
    return Status.OK_STATUS;
    }

    
    /**
     * All property definitions of the data source go into one entry named Properties; on cancel it
     * returns before that entry is written.
     */
    private IStatus exportProperties() throws DAOException, IOException
    {
    Set propsNames = ContextFactory.getPropertiesKeys(dataSource);
    Property[] properties = new Property[propsNames.size()];
    int i=0;
    Iterator iter= propsNames.iterator(); 
    while(iter.hasNext())
    {
	if (monitor.isCanceled())
		return Status.CANCEL_STATUS;
	String propName = (String)iter.next();
	properties[i++] = ContextFactory.getProperty(dataSource, propName);
    }
    toXML(properties, "Properties", "");
    return Status.OK_STATUS;
    }

    /**
     * The base reset runs first because it sets file, which is then opened; the streams stack as
     * file, zip, UTF-8 writer and compact XML writer, and every entry is written through them.
     */
    @Override
    protected void initialize(String ds, String filename, IProgressMonitor monitor) throws UnsupportedEncodingException, IOException
	{
	super.initialize(ds, filename, monitor);
    folders.clear();
    seqNumb = 0;
    fos = new FileOutputStream(file);
	zos = new ZipOutputStream(fos); 
	writer = new OutputStreamWriter(zos, "UTF-8");
	
    compactWriter= new CompactWriter(writer);
    //create converters
	
    xstream = XStreamUtil.create(dao, new RelationsContainer());
    xstream.registerConverter(new ImagePropertyConverter(Collections.EMPTY_MAP));
    }
    
    /**
     * Builds version info for the listed plugins using the DAO and writes it as the first entry,
     * number 0.
     */
    protected IStatus exportVersion() throws DAOException, IOException
	{
    	if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		List<String> pluginnames=Arrays.asList(ImportExportConstants.PLUGINS_FOR_VERSIONING);
		IVersionInfo thisAppinfo=appVersionCalculator.getApplicationVersionInfo(pluginnames, true, dao);
	    toXML(thisAppinfo, Constants.VERSION_FNAME_BASE, "EPE_version that made this export");
		return Status.OK_STATUS;
	}
    
    /**
     * A context shared by several folders or maps is written only the first time it is asked for.
     */
    protected void exportContext( String contextName)throws DAOException, IOException
	{
    if (contextNames.contains(contextName))
        return;
    Context context = dao.loadContext(contextName);
    toXML(context, contextName, "Context");

    contextNames.add(contextName);
    System.out.println("Context "+contextName+" exported");
    }
    
    /**
     * completedWork goes up before work on each map starts, so it is at least 1 whenever subTask
     * computes the estimate.
     */
    protected IStatus exportMaps()throws IOException, DAOException
	{
    totalWork = mapDescriptors.size();
    completedWork=0;

    monitor.beginTask("Exporting "+file, (int)totalWork);
    watch = new Stopwatch();
    watch.start();
    
     Iterator iter= mapDescriptors.iterator();
     while(iter.hasNext()){
	    completedWork++;
	    if (monitor.isCanceled())
	    	return Status.CANCEL_STATUS;

	    BaseExportUtil.MapDescriptor desc = (BaseExportUtil.MapDescriptor)iter.next();
	
       	subTask("Opening "+desc.mapName);
	    MapEntity map = dao.loadMap(desc.mapName, desc.folderID);
	    Map mapItems = map.getMapItemList();
	    // touches the item list so it is loaded before marshalling
	    mapItems.size();
	
	    String contextName = map.getContextName();
	    exportContext(contextName);
	    
	    subTask("Marshalling "+desc.mapName);
        toXML(map, map.getName(), "Map "+map.getFullPath());
        ((IMapDiagram)map.getRootItem().getMapItem()).dispose();
   	    System.out.println(mapCounter+++" Map "+map.getFullPath()+" exported");
   	    monitor.worked(1);
	}
     
    return Status.OK_STATUS;	
    }

    /**
     * Entries are named '<seq>. <name>.xml' with slashes, colons and any <...> tags replaced by
     * underscores, e.g. seq 3 and name 'a/b:c' give '3. a_b_c.xml'. StackOverflowError is printed
     * and rethrown; other exceptions are only printed, and the export goes on to the next entry.
     */
    protected void toXML(Object entity, String name, String comment) throws IOException
	{
	    ZipEntry zipEntry = new ZipEntry(seqNumb+++". "+name.replaceAll("(/|<.*?>|:)", "_")+".xml");
	    zipEntry.setComment(comment);
	    zos.putNextEntry(zipEntry);
	    try{
	    	xstream.marshal(entity, compactWriter);
	    }catch(StackOverflowError e)
		{
			e.printStackTrace();
			throw e;
		} catch(Exception e)
		{	
			e.printStackTrace();
		}
	    compactWriter.flush();
    }
	
	/**
	 * The folder's context is written before the folder, and each folder ID is written at most
	 * once.
	 */
	void exportFolder(Folder folder) throws DAOException, IOException
    {
        if (exportedFoldersIDs.contains(folder.getId()))
            return;
	    exportContext(folder.getContext());
	    toXML(folder, folder.getName(), "Folder "+folder.getFullPath());
	    exportedFoldersIDs.add(folder.getId());
	    System.out.println("folder "+folder.getFullPath()+" exported");
    }

		/**
		 * Paths are rewritten relative to the exported top folder before writing; folders are
		 * visited in HashMap order, so a parent can be written after its child.
		 */
		protected IStatus exportFolders() throws DAOException, IOException {
	{
		GenerateFolderRelativePath();
		Iterator iter = folders.keySet().iterator();
		while (iter.hasNext()) 
		{
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			Integer folderID = (Integer) iter.next();
			Folder folder = folders.get(folderID);
			exportFolder(folder);
		}
		return Status.OK_STATUS;
	}
	}
	
	/**
	 * Goes depth first through the tree; a folder whose path is '/' is not queued itself, but its
	 * maps and subfolders are.
	 */
	protected void collectFolderData(Integer folderID) throws DAOException 
    {
		Folder folder = dao.loadFolder(folderID, null);
		//do not export root folder...
		if (!folder.getFullPath().equals("/"))
			folders.put(folderID, folder);
		Map maps = dao.getFolderMaps(folderID);
		Iterator iter = maps.keySet().iterator();
		while( iter.hasNext() )
        {
    	  String mapName = (String)iter.next();
    	  collectMapData(folderID, mapName);
        }
		Map subfolders = dao.getFolderChildren(folderID);
		iter = subfolders.keySet().iterator();
		while( iter.hasNext() )
        {
		  Integer id=(Integer)iter.next();
		  collectFolderData(id);
	    }
	    }
	
	//Generate full path for export the folders to destination db
		protected void GenerateFolderRelativePath() {

	    // Each collected folder's full path is replaced by a path that starts at its topmost
	    // collected ancestor.
	    Iterator iter = folders.keySet().iterator();
	    String Path=null;
	    while(iter.hasNext())
        {
          Integer folderID = (Integer) iter.next();
          Folder folder = folders.get(folderID);
          Path = CreateRelativePath(folder);
          folder.setFullPath(Path);
        }		
		}

		/**
		 * Walks up through parents that are also being exported, e.g. exporting A with child B and
		 * grandchild C gives 'A', 'A/B' and 'A/B/C'; the chain stops at a parent that is not in
		 * folders.
		 */
		private String CreateRelativePath(Folder folder) {
	   String Path=null;
	   if(folders.containsKey(folder.getParent()))
	    {
		  Folder parentFolder = folders.get(folder.getParent());
	   	  Path = CreateRelativePath(parentFolder)+'/'+folder.getName();
	   	}
	   else
	   {
		  Path = folder.getName();   
	   	}
			
		return Path;
		}
	
	
}
