/*
 * Holds the shared state of one export run: the data source and its DAO, the queue of maps to
 * export, the sets of contexts and folder IDs already written, the output writers, and progress
 * counters. initialize must be called first; it resets the queue, sets and counter so one instance
 * can run several exports in turn. Subclasses queue maps through collectMapData and report
 * progress through subTask, which adds elapsed and estimated time to each message.
 */
package com.obvino.exp;

import com.obvino.common.Stopwatch;
import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.ModelPlugin;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaseExportUtil {
     protected DAO dao;
     protected XStream xstream;
    
     /**
      * Maps queued for export, kept in the order collectMapData adds them.
      */
     protected List<MapDescriptor> mapDescriptors = new ArrayList<MapDescriptor>();
     /**
      * Names of contexts already written, so each context goes into the output at most once per
      * run.
      */
     protected Set contextNames = new HashSet();
     /**
      * IDs of folders already written during this run; checked before a folder is written again.
      */
     protected Set exportedFoldersIDs = new HashSet();
     protected OutputStreamWriter writer;
     protected String file;
     protected CompactWriter compactWriter;
     protected String dataSource;

    protected int mapCounter=0;
    protected IProgressMonitor monitor;
    protected long totalWork, completedWork;
    protected Stopwatch watch;
    protected HashMap<Integer, Folder> folders = new HashMap<Integer, Folder>();
    /**
     * A map is found by folder ID and map name together, so both are kept.
     */
    class MapDescriptor{
        public MapDescriptor(Integer ID, String mapName) {
            super();
            folderID=ID;
            this.mapName=mapName;
        }
        public Integer folderID;
        public String mapName;
        
    }
    
    
    /**
     * Switches the model plugin to background mode and resets per-run state; folders is not
     * cleared here, so a subclass has to clear it.
     */
    protected void initialize(String ds, String filename, IProgressMonitor monitor) throws UnsupportedEncodingException, IOException
    {
    ModelPlugin.getDefault().setBGMode();
    dataSource=ds;
    this.monitor= monitor;
    dao = DBUtil.getDao(dataSource);
    contextNames.clear();
    mapDescriptors.clear();
    mapCounter = 0;
    exportedFoldersIDs.clear();
    file = filename;
    
    }
    
    protected void collectMapData(Integer folderID, String mapName)
    {
    mapDescriptors.add(new MapDescriptor(folderID, mapName));
    }
 
    
    protected void subTask(String message)
    {
    if(monitor==null)
        return;
    monitor.subTask(getTime()+", "+message);
    }

    /**
     * The estimate scales elapsed time by totalWork/completedWork, e.g. 30 units after 2 of 8 maps
     * gives 30*8/2 = 120. watch must be started and completedWork must be nonzero before this is
     * called.
     */
    private String getTime() {
        return "Elapsed "+watch.getHMS()+
        ", Estimated "+watch.getHMS((watch.getTime()*totalWork)/completedWork);
    }
    }
