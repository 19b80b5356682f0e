/*
 * Imports a zip archive of XML-serialized objects into a data source, one entry at a time.
 * importObject picks the DAO, resets the per-import maps and walks the entries. importEntry
 * deserializes each entry with XStream and dispatches on the result's type to save folders,
 * contexts, maps, properties or images, or to check version info. The old-to-new id maps carry
 * data between entries: folders remap the folders of later maps, images remap image references,
 * and maps record ids for the final href rewrite. The href maps are static, so they are shared by
 * every instance.
 */
package com.obvino.exp;

import com.obvino.common.Stopwatch;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.IDBUtil;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.exp.converters.ImagePropertyConverter;
import com.obvino.exp.internals.OverWriteHandler;
import com.obvino.exp.internals.RelationsContainer;
import com.obvino.exp.versionhandler.ApplicationVersionCalculator;
import com.obvino.exp.versionhandler.ICompatibilityManager;
import com.obvino.exp.versionhandler.IVersionInfo;
import com.obvino.exp.versionhandler.VersionIncompatibilityException;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * <p>
 * Util to import objects to EMP. The following object types are
 * supported:
 * <ul>
 * <li>folders
 * <li>contexts
 * <li>maps
 * <li>properties
 * <li>images
 * </ul>
 * <b>this class is not thread safe!!!</b>
 * </p>
 */
public class ImportUtil {
    private final boolean SHOW_TIME = true;

    private static final Logger logger=Logger.getLogger(ImportUtil.class);
    /**
     * When set through setDBUtil before importObject, the DAO comes from this util; otherwise from
     * DBUtil.
     */
    private IDBUtil util;
    private ContextFactory contextFactory;
    private FolderFactory folderFactory;
    private DAO dao;
    /**
     * Old id of a map or map item to the id it got when saved; filled by saveMap and read by the
     * href rewrite at the end of importObject.
     */
    public static Map hrefOldId2newId = new HashMap();
    /**
     * Only its keys are read here: each key is an old id whose href is rewritten once every entry
     * is imported.
     */
    public static Map hrefOldId2Attr = new HashMap();
    /**
     * Map item to its old id for the map now being imported; cleared and refilled for each map
     * entry.
     */
    private Map items2OldId = new HashMap(); // map item -> old id
    /**
     * Old folder id to new folder id. saveMap uses it to move maps into the recreated folders, so
     * folder entries must come before their maps in the archive.
     */
    private Map oldId2newId = new HashMap();
    /**
     * Old image id to new image id. The same map instance is given to XStream and to
     * ImagePropertyConverter, so image entries must come before the entries that refer to them.
     */
    private Map oldImageID2newImageID = new HashMap();

    private IVersionInfo importedVersion = null;
    /**
     * Computes the running application's version for the plugins listed in an imported version
     * entry.
     */
    private ApplicationVersionCalculator appVersionCalculator
                                           = new ApplicationVersionCalculator();
    private ICompatibilityManager compatibilityManager;

    private SaveContextHelper contextSaveHelper;
    
    
    /**
     * Old context name to new context name; saveMap renames a map's context when it finds an entry
     * here.
     */
    Map oldContext2newContext=new HashMap();
    private XStream xstream;
    private String dataSource;
    private IProgressMonitor monitor;
    private Stopwatch watch;
    /**
     * With completedWork, feeds the remaining-time estimate in getTime.
     */
    private long archSize; // archive size
    private long completedWork; // importing progress
    private RelationsContainer relationsContainer;
    private IOverwriteQuery overwriteQuery;
    private String overwriteMode;
    private OverWriteHandler overWriteHandler;


    /**
     * init is overridable and runs during construction, before any subclass fields are set.
     */
    public ImportUtil(){
        init();
    }
    
    /**
     * <p> save the folder, returns the optionally created subfolder
     * resulted of path parsing</p>
     */
    private Folder saveFolder(Integer parentFolderID, String fullPath,
            String context, boolean hidden) throws DAOException {
        // first the folder is parsed (the intermediate folder will be created)
        // and then saved.
        String[] parts = (String[]) null;
        Folder wrk = null;
        // The target parent is loaded by id; its full path is the prefix for every folder built
        // below.
        Folder parentFolder = dao.loadFolder(parentFolderID, null);
        String path = parentFolder.getFullPath();
        if (fullPath.startsWith("/")) {
            // Only the first slash is removed, so "/b/c" becomes "b/c" and split gives ["b","c"].
            fullPath = fullPath.replaceFirst("/", "");
        }
        parts = fullPath.split("/");
        // An empty path after stripping means the folder is the parent itself, which is looked up
        // by path at the end.
        if (!fullPath.equals("")) {
            // create folder with root context
            wrk = folderFactory.getFolder(dataSource, "/", dao);
            // A parent at the root would give "//b"; clearing the path makes the first level "/b".
            if ("/".equals(path)){
                path = "";
            }
            // Each level is looked up by its growing path, for example parent "/a" with "b/c"
            // gives "/a/b" and then "/a/b/c". A level that does not exist is created under the
            // previous level and saved with the given hidden flag.
            for (int i = 0; i < parts.length; i++) {
                path += '/' + parts[i];
                try {
                    wrk = folderFactory.getFolder(dataSource, path, dao);
                } catch (DAOException e) {
                    wrk = FolderFactory.createFolder(dataSource, parts[i],
                            context, parentFolderID);
                    wrk.setHidden(hidden);
                    dao.saveFolder(wrk);
                    System.out.println("Folder " + wrk.getName() + " saved");
                }
                // The next level is created under this one, so parentFolderID always holds the
                // last folder found or made.
                parentFolderID = wrk.getId();
            }
            return wrk;
        }
        wrk = folderFactory.getFolder(dataSource, path, dao);
        return wrk;
    }

    /**
     * <p>
     * Imports all into dataSource from file. So far the file is the zip
     * archive contains
     * <ul>
     * <li>version info File
     * <li>Other files the file could be exported by EMP Exporting widget.
     * </ul>
     * </p>
     * 
     * @param folderID
     * @param file
     *            the *.zip
     * @return status of operation
     * @throws VersionIncompatibilityException 
     * 
     */
    public IStatus importObject(
            String ds 
            , final Integer folderID
            , final File file
            , final IProgressMonitor monitor
            , final IOverwriteQuery importPage) throws IOException
            , DAOException, VersionIncompatibilityException {
        ZipFile zipFile = null;

        // The DAO is chosen per call, so the injected util decides which DAO instance this import
        // locks and writes to.
        if(util==null)
            dao=DBUtil.getDao(ds);
        else
        //use only one DAO instance for one DBUtil
        dao=util.getDAO(ds);                
        // block other clients from modifying the current entry
        synchronized (dao) {
            // Everything from here runs while holding the DAO's monitor, so other code that
            // synchronizes on the same DAO waits until the whole archive is imported.
            try {
                relationsContainer = new RelationsContainer();
                overWriteHandler = new OverWriteHandler(importPage, dao);
                setBGMode(); // start background loading
                this.monitor = monitor;

                dataSource = ds;
                // The maps are cleared at the start because the href maps are static and could
                // still hold ids from another import.
                oldId2newId.clear();
                hrefOldId2newId.clear();
                hrefOldId2Attr.clear();
                // Forced save stays on until the finally block turns it off.
                dao.setForcedSave(true);
                oldImageID2newImageID.clear();
                initializeXStream(); // sets up the converters
                completedWork = 0;
                startProgressMonitor(file, monitor);
                // Only the first entry whose name matches the version pattern is handled as
                // version info; any later match goes through importEntry like other entries.
                boolean haveReadVersionInfo = false;
                zipFile = new ZipFile(file);
                archSize = getArchiveSize(zipFile);
                Enumeration entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    // Cancellation is checked between entries, so a version entry that sets the
                    // cancel flag stops the import before the next entry and the method returns
                    // CANCEL_STATUS.
                    if (monitor.isCanceled())
                        return Status.CANCEL_STATUS;
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(zipFile.getInputStream(entry), "UTF-8"));
                    // Bytes are counted before the entry is imported, so the time estimate shown
                    // during this entry already includes its size.
                    completedWork += entry.getSize();
                    if (entryIsVersionInfo(haveReadVersionInfo, entry)) {
                        importVersionEntry(folderID, reader);
                        haveReadVersionInfo = true; // only the first version
                        // info entry is read
                    } else
                        importEntry(reader, folderID);

                    reader.close();

                    monitor.worked((int) entry.getSize());

                }
                // Update hrefs for links to maps in other maps
                for (Object oldId : hrefOldId2Attr.keySet()) {
                    if (hrefOldId2newId.get(oldId) != null) {
                        dao.updateTempHref(
                                (String) oldId,
                                (String) hrefOldId2newId.get(oldId));
                    }
                    logger.debug("oldId=" + oldId + " newId="
                            + hrefOldId2newId.get(oldId));

                }

                return Status.OK_STATUS;
            } catch (VersionIncompatibilityException e) {
                // Version errors pass through unchanged; runtime errors are printed and rethrown;
                // the finally block runs in every case.
                throw e;
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Cleanup runs on success, cancellation and failure: background mode ends, the
                // static href maps are emptied, the zip is closed and forced save is turned off.
                unsetBGMode();
                relationsContainer = null;
                hrefOldId2Attr.clear();
                hrefOldId2newId.clear();
                if (zipFile != null){
                    zipFile.close();
                }
                if(dao!=null){
                    dao.setForcedSave(false);
                }
                monitor.done();

            }
        }
    }

    private void startProgressMonitor(final File file, final IProgressMonitor monitor) {
        monitor.beginTask("Importing " + file.getName(), (int) archSize);
        // The stopwatch started here is what getTime reads for the elapsed and estimated times.
        watch = new Stopwatch();
        watch.start();
    }

    private void initializeXStream() {
        XStreamUtil util = getXStreamUtil();
        // The XStream instance shares relationsContainer and the image id map with this class, so
        // what the converters record during deserialization is visible to importEntry and saveMap.
        xstream = util.createXStream(dao, relationsContainer,
                oldImageID2newImageID);
        xstream.registerConverter(new ImagePropertyConverter(oldImageID2newImageID));

    }

    /**
     * Deserializes the version entry under the exp plugin's context class loader, then sets the
     * Dao2 plugin's loader as the thread's loader.
     */
    private void importVersionEntry(Integer folderID, BufferedReader reader)
            throws DAOException, VersionIncompatibilityException {
        /*
         * deserialization of the version info class has to be done inside
         * the exp plugin classloader domain, otherwise XStream reports a
         * wrong type for IVersionInfo
         */
        Thread.currentThread().setContextClassLoader(
                ExpPlugin.getDefault().getClass().getClassLoader());

        importEntry(reader, folderID);

        Thread.currentThread().setContextClassLoader(
                Dao2Plugin.getDefault().getClass().getClassLoader());

    }

    private boolean entryIsVersionInfo(boolean haveReadVersionInfo,
            ZipEntry entry) {
        // True only while no version entry has been read and the entry name matches
        // ".*EPE_Version.*".
        if (!haveReadVersionInfo
                && entry.getName().matches(ImportExportConstants.EPE_VERSION_INFO_PATTERN))
            return true;
        return false;
    }

    public void setDBUtil(IDBUtil util) {
        this.util=util;
    }

    private void importEntry(Reader reader, Integer folderID)
            throws DAOException,  VersionIncompatibilityException {
        // A failed deserialization leaves result null, which matches no branch below and ends in
        // an IllegalArgumentException.
        Object result;
        // deserialize imported XML
        try {
            long start = System.currentTimeMillis();
            subTask("Unmarshalling");
            // Relations are kept per entry, so the container is emptied before each document is
            // read.
            relationsContainer.clear();
            result = xstream.fromXML(reader);            
            System.out.println("Unmarshalled - " + (System.currentTimeMillis() - start) + " mls");

            // A cancel during unmarshalling returns before anything is saved.
            if (monitor.isCanceled())
                return;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
        //block other client operation
        synchronized(this.dao) {
            if (result instanceof IVersionInfo) {
                processVersionInfo((IVersionInfo) result);
            } else if (result instanceof Folder) {
                Folder folder = (Folder) result;
                Folder newFolder = saveFolder(folderID
                        , folder.getFullPath(), folder.getContext(), folder
                                .isHidden());
                oldId2newId.put(folder.getId(), newFolder.getId());
            } else if (result instanceof Context) {
                saveContext((Context) result);
            } else if (result instanceof MapEntity) {
                // buildRelations receives the emptied map; saveMap then reads items2OldId to pair
                // each item's old id with its new one.
                items2OldId.clear();
                relationsContainer.buildRelations(items2OldId);
                MapEntity map = (MapEntity) result;                
                saveMap(map, folderID);                
                
            } else if (result instanceof Property[]){
                refreshProperties((Property[]) result);
            }else if (result instanceof ImageItem) {
                saveImage((ImageItem) result);
            } else
                throw new IllegalArgumentException("Wrong deserialized object "
                        + result);
        }
    }

    /**
     * Compares the imported version with the current one computed for the same plugin names. A
     * newer import shows an error and sets the monitor to cancelled. An incompatible or older
     * import calls the compatibility manager, which by default only prints a line.
     */
    private void processVersionInfo(IVersionInfo result) {
        importedVersion = (IVersionInfo) result;
        // get current appVersion

        List<String> importedPluginnames
                = importedVersion.getPluginNames();
        final IVersionInfo currentVersion = this.appVersionCalculator
                .getApplicationVersionInfo(importedPluginnames,false,dao);

        if (importedVersion.isNewerThan(currentVersion)) {
            final String msg = " Version of import is too new: "
                    + importedVersion.toString() + "\n\n"
                    + " This map was created using EPE version: "
                    + importedVersion.getFeatureVersion() + " and \n "
                    + "datasource version: "
                    + importedVersion.getDBVersionInfo() + "." +
                    "\nThis import operation will be cancelled. "
                    + "To import this map, you must upgrade to EPE version "
                    + importedVersion.getFeatureVersion() + ".";
            // display warning
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                // syncExec runs this on the UI thread and blocks the import until the dialog is
                // closed.
                public void run() {
                    MessageDialog
                            .openError(null, "Imported map too new", msg);

                }
            });
            // cancel the import operation
            monitor.setCanceled(true);
        } else if (!importedVersion.isCompatibleWith(currentVersion)
                || importedVersion.isOlderThan(currentVersion)) {
            if (compatibilityManager == null) {
                compatibilityManager = new ICompatibilityManager() {
                    public void makeCompatible() {
                        System.out.println(" imported map is older !!");
                    }
                };
            }
            compatibilityManager.makeCompatible();
        }
    }

    void subTask(String name) {
        if (monitor != null)
            monitor.subTask(getTime() + ", " + name);
    }

    /**
     * Estimated total = elapsed time × archive size ÷ completed bytes; for example 10 s elapsed
     * after 250 of 1000 bytes gives 40 s.
     */
    private String getTime() {
        return "Elapsed " + watch.getHMS() + ", Estimated "
                + watch.getHMS(watch.getTime() * archSize / completedWork);
    }

    /**
     * Stores the image under a new id and records old to new, so later image references in the
     * archive are remapped.
     */
    private void saveImage(ImageItem item) throws DAOException {
        subTask("Importing Image " + item.getName());
        String oldImageID = item.getId();
        // The id is cleared so that addImage stores a new image; the id read after the call is the
        // new one.
        item.setId(null);
        dao.addImage(item);
        oldImageID2newImageID.put(oldImageID, item.getId());
        cleanImages();
        System.out.println("Image " + item.getName() + " saved");

    }

    protected void cleanImages() {
        // Clears the model plugin's image source for this data source after each image is added.
        ModelPlugin.getDefault().getImageSource().clean(dataSource);
        
    }

    /**
     * Saves a map into the target database. Its context is renamed if the context was remapped,
     * and its folder is remapped to a folder created earlier in the archive or else set to the
     * selected folder. If a map with the same name already exists there, the overwrite handler
     * decides whether to go on.
     */
    private void saveMap(MapEntity map, Integer selectedFolderID) throws DAOException {        
        final String newContext=(String)oldContext2newContext.get(map.getContextName());
        if(newContext!=null)
        map.setContextName(newContext);
        
        if (oldId2newId.containsKey(map.getFolder())) {
            map.setFolder((Integer) oldId2newId.get(map.getFolder()));
        } else
            map.setFolder(selectedFolderID);
        map.setDsName(dataSource);
        Map existedMaps= dao.getFolderMaps(map.getFolder());
        if(existedMaps.containsKey(map.getName())){
            // A false answer skips this map only; the import goes on with the next entry.
            if(!overWriteHandler.handleOverWrite(monitor, map)){
                return; //the user cancels the processing
            }
            
        }
        System.out.print("Map "+map.getName());
        logger.info("Map "+map.getName());
        subTask("Importing Map " + map.getName());
        long start = System.currentTimeMillis();
        try{
        String oldId = map.getId();
        String name = map.getName();
        //resolve links vs. map nodes id conflict
        Map  mapItems=map.getMapItemList();
        // Item ids are reinitialized before saving so that link ids and map node ids do not clash.
        map.InitializeMapIds(mapItems);
        
        // A null id makes saveMap store a new map; getId afterwards gives the new id used for href
        // rewriting.
        map.setId(null);       
        
        
        dao.saveMap(map);
           
        String newId = map.getId();
        hrefOldId2newId.put(oldId, newId);
        logger.debug("Map Import: " + map.getName() + " oldID=" + oldId
                + " from map:" + items2OldId.get(map) + " newId=" + newId);
        IMapDiagram wrk;
        Iterator iter = items2OldId.keySet().iterator();
        // Each saved item's old id is mapped to its new id, so links to items in this map can also
        // be rewritten at the end.
        while (iter.hasNext()) {
            MapItem i = (MapItem) iter.next();
            hrefOldId2newId.put(items2OldId.get(i), i.getId());
            logger.debug("Map Import: " + map.getName() + " object: "
                    + i.toString() + " oldID=" + items2OldId.get(i) + " newId="
                    + i.getId());

        }
        wrk = (IMapDiagram) map.getRootItem().getMapItem();
        // The diagram built for the root item is disposed once the map is stored.
        wrk.dispose();
        String log="Map "+map.getName()+" saved. "+(System.currentTimeMillis()-start)+" mls";
        logger.info(log);
        System.out.println(log);
        }catch(final DAOException e){
            // A failed map save is shown to the user and not rethrown, so the remaining entries
            // are still imported. A message containing "MI_MAP_FK" is reported as a possible
            // duplicate.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    String s;
                    if (e.getMessage().contains("MI_MAP_FK")) {
                        s = "Map save failed - possibly a duplicate already exists in the database: "
                                + e.getMessage();
                    } else {
                        s = "Map save failed . Reason :" + e.getMessage();
                    }

                    MessageDialog.openError(null, "Map save failed", s);

                }

            });
        }
    }

    /**
     * <p>
     * Saves to the target data source contains full path names to compounds
     * (identities, compounds) and relations if any, creates appropriate
     * contexts and updates existing compounds identities.
     * </p>
     * 
     * @param context
     * @throws DAOException
     */
    private void saveContext(Context context) throws DAOException {
        // A new helper is made for each context entry and is handed this instance to reach its
        // state.
        contextSaveHelper = new SaveContextHelper(this);
        contextSaveHelper.saveContext(context);
    }

    /**
     * Refresh (Add/Update) properties in central dic database.
     * 
     * @param properties
     * @throws DAOException
     */
    private void refreshProperties(Property[] properties)
            throws DAOException {
        // A property missing by name is created with the imported flags and domain. An existing
        // property is never changed; a differing domain is only appended to properties.log in the
        // user's home folder. All changes are stored by the single save after the loop.
        for (int i = 0; i < properties.length; i++) {
            Property property = properties[i];
            System.out.print("Property "+property.getName());
            Property existingProperty = contextFactory.getPropertyNS(dataSource,
                    property.getName(), dao);
            if (existingProperty == null) {
                System.out.print(" doesn't exist. Creation:");
                Property newProp = contextFactory.createPropertyNS(dataSource,
                        property.getName(), property.getParentName(), property
                                .getDomain(), property.getLabel(), property
                                .getLabelsClass());
                newProp.setSearcheable(property.isSearcheable());
                newProp.setHidden(property.isHidden());
                newProp.setHardCoded(property.isHardCoded());
                newProp.setDomain(property.getDomain());
               System.out.println(" type is "+newProp.getDomain());
            } else {
               System.out.println(" exists, type="+existingProperty
                       .getDomain());
                if (!property.getDomain().equals(existingProperty.getDomain())) {
                    // log the domain conflict to a file in the user's home
                    try {
                        String usrDir = System.getProperty("user.home", "c:\\");
                        String log = System.getProperty("java.io.tmpdir",
                                "c:\\trsh");
                        String sep = System.getProperty("file.separator", "/");
                        // The file is opened in append mode, so conflicts from every import
                        // accumulate in one file.
                        FileOutputStream fos = new FileOutputStream(usrDir
                                + sep + "properties.log", true);
                        PrintStream ps= new PrintStream(fos);
                        ps.println("Property " + property.getName()
                                        + " new domain - "
                                        + Property.getDomainName(property
                                                .getDomain())
                                        + " existing domain - "
                                        + Property
                                                .getDomainName(existingProperty
                                                        .getDomain()));
                        ps.close();
                        fos.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                       e.printStackTrace();
                    }
                    
                }
            }
        }
        // Runs once after the loop, so created properties are stored together.
        contextFactory.savePropertiesNS(dataSource, dao);
    }

    protected XStreamUtil getXStreamUtil() {
        return new XStreamUtil();
    }

    /**
     * Sums the sizes of all entries, which is the figure getTime compares with completedWork.
     */
    private long getArchiveSize(ZipFile zipFile) {
        long size = 0;
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            size += entry.getSize();
        }
        return size;
    }

    /**
     * Background mode is switched on at the start of importObject and off in its finally block.
     */
    protected void setBGMode() {
        ModelPlugin.getDefault().setBGMode();
    }

    protected void unsetBGMode() {
        ModelPlugin.getDefault().unsetBGMode();
    }

    protected void init() {
        contextFactory = ContextFactory.getInstance();
        folderFactory = FolderFactory.getInstance();
    }
    
    
    
    /**
     * Returns the DAO chosen by the last importObject call, or null before the first one.
     */
    DAO getDao(){
        return dao;
    }
}
