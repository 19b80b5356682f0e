/*
 * Imports Excel workbooks of metabolic maps into new map diagrams, placing items with JUNG's
 * Kamada-Kawai layout. importMetabolicExcelMaps calls ProcessExcelFile once per selected file.
 * That method reads the map, reactions and compounds through ExcelImportUtil, builds a graph
 * Model, runs KKLayout to completion and adds compounds and then reactions under the root item
 * before saving. Each graph vertex keeps its created MapItem as a user datum. Compounds must
 * therefore be added before reactions, because reaction ports and links look up their compound's
 * item. A failing file is recorded in the exceptions map and the loop moves on to the next file.
 */
package com.obvino.editor.layout.Excel2KK;

import com.obvino.common.Constants;
import com.obvino.common.Stopwatch;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.layout.ports.PortAvailabilityTracker;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.exp.ExcelImportUtil;
import com.obvino.exp.excelimport.Compound;
import com.obvino.exp.excelimport.ExcelMap;
import com.obvino.exp.excelimport.Reaction;
import com.obvino.exp.exceptions.ImportException;
import com.obvino.exp.internals.OverWriteHandler;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.utils.UserData;
import edu.uci.ics.jung.utils.UserDataContainer;
import edu.uci.ics.jung.visualization.contrib.KKLayout;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

import uk.ac.ed.inf.metanalyse.model.Model;
import uk.ac.ed.inf.metanalyse.model.NameDecorator;

@SuppressWarnings("nls")
public class JungExcelImport {
	/**
	 * Closed by tearDown when non-null.
	 */
	Connection c;
	PreparedStatement ps;
	
	/**
	 * Decorator used to print each reaction's name next to its laid-out coordinate.
	 */
	public static NameDecorator react = new NameDecorator("uk.ac.ed.inf.metanalyse.equation");
	/**
	 * Type names of the link proxies built by inputLinkFactory and outputLinkFactory.
	 */
	private static final String typeLI = "default.Process Input";
	private static final String typeLO = "default.Process Output";
	/**
	 * Replaced for each file by calculateLayoutDimensions before the layout is initialised.
	 */
	private Dimension size =new Dimension(500, 500);
	/**
	 * These factories are rebuilt for every file from that file's freshly loaded context.
	 */
	private MapItemProxyFactory inputLinkFactory;
	private MapItemProxyFactory outputLinkFactory;
	private MapItemProxyFactory labelFactory;
	/**
	 * Key under which KKLayout stores each vertex's Point2D position; set after the layout
	 * finishes and read by addCompound and addReaction.
	 */
	private Object locKey;
	private static final int WIDE_SPACING = 25;
	private static final int NORMAL_SPACING = 20;
	/**
	 * Spacing passed to calculateLayoutDimensions when sizing the layout area.
	 */
	private static final int COMPACT_SPACING = 15;
	private String DS;
	private Integer folderID;
	private File[] selectedFiles;
	private String contextName;
	private Context context;
	private Folder folder;
	private OverWriteHandler handler;
	/**
	 * Keyed by file name, so two selected files with the same name keep only the later failure.
	 */
	private HashMap<String, ImportException> exceptions;

	/**
	 * Folder and context are loaded here, so a lookup failure surfaces as DAOException before any
	 * file is read.
	 */
	public JungExcelImport(String ds, Integer folderID, 
			File[] selectedFiles,  String contextName, OverWriteHandler handler) throws DAOException {
		this.DS = ds;
		this.folderID = folderID;
		this.folder = FolderFactory.getFolder(this.DS, this.folderID);
		this.selectedFiles = selectedFiles;
		this.contextName = contextName;
		this.context = ContextFactory.getContext(this.DS, contextName);
		this.handler = handler;
		this.exceptions = new HashMap<String, ImportException>();
	}

	public IStatus importMetabolicExcelMaps(IProgressMonitor monitor) {
		// One unit of work per file, reported with monitor.worked after each attempt.
		int totalWork = selectedFiles.length;
		long completedWork =0;
		monitor.beginTask("Importing ", totalWork);
		
        Stopwatch watch = new Stopwatch();
        watch.start();	
        
		for(int i = 0; i < selectedFiles.length; i++){
			completedWork++;
			File InputFile = selectedFiles[i];
			monitor.subTask("Importing " + InputFile.toString());	
			try {
				ProcessExcelFile(InputFile, monitor);
			
			} catch (ImportException e) {
				// Import errors keep their own message; any other exception is replaced by a
				// generic format message.
				exceptions.put(InputFile.getName(), e);
			} catch (Exception e) {
				exceptions.put(InputFile.getName(),
						new ImportException("There might be an error in file format."));
			}
			monitor.worked(1);
			// Cancellation is checked only after a file finishes, and OK is returned even when
			// failures were recorded, so callers must inspect getExceptions.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	
	
	private void ProcessExcelFile(File InputFile, IProgressMonitor monitor) throws ImportException {
		Context context;
		POIFSFileSystem fs;
		try {
			context = ContextFactory.getContext(this.DS, contextName);
			fs = new POIFSFileSystem(new FileInputStream(InputFile));
		
			ExcelImportUtil impUtil = new ExcelImportUtil();
			
			ExcelMap map = impUtil.GetMap(fs);
			HashMap<String, Reaction> excelReactions = impUtil.GetReactions(fs);
			// Compounds are read with the reaction map as an extra input, so reactions must be
			// parsed first.
			HashMap<String, Compound> excelCompounds = impUtil.GetCompounds(fs, excelReactions);
			String mapName = map.getName();
			
			MapEditorInput input = MapFactory2.createMap(this.DS, mapName, folder.getId(), this.contextName);
			IMapEntity newMap = input.getMapDiagram();
			MapItem rootItem = (MapItem) newMap.getRootItem();
			((MapDiagram)rootItem.getMapItem()).setPropertyValue("com.obvino.gridSize", new org.eclipse.draw2d.geometry.Dimension(8,8));
			((MapDiagram)rootItem.getMapItem()).setPropertyValue("com.obvino.snap to grid", Constants.ON);
		
			//Create link factories to create MapItem proxies of these types.
			inputLinkFactory = new MapItemProxyFactory(context, typeLI);
			outputLinkFactory = new MapItemProxyFactory(context, typeLO);
			labelFactory = new MapItemProxyFactory(context, "com.obvino.Rich Text Label");
			
			
			JungExcelImportHelpers helpers = new JungExcelImportHelpers();
			Model mdl = (Model) helpers.getGraphFromExcelObjs(excelReactions, excelCompounds);
			KKLayout layout = new KKLayout(mdl);
			// Sizes the square layout area from the compound count, as in
			// calculateLayoutDimensions.
			size =  calculateLayoutDimensions(mdl, COMPACT_SPACING);
			layout.initialize(size);
			
			// Iterates the layout to completion before any position is read.
			while( !layout.incrementsAreDone() ) {
				layout.advancePositions();
			}
			
			locKey = layout.getBaseKey();
			
			addCompounds(rootItem, mdl, excelCompounds);
			addReactions(rootItem, mdl, excelReactions);
			

			 // If a map of the same name already exists in the folder, the handler decides; when
			 // it declines, nothing is saved and no failure is recorded.
			 Map existedMaps = DBUtil.getDao(DS).getFolderMaps(newMap.getFolder());
				if(existedMaps.containsKey(newMap.getName())){
					if(!handler.handleOverWrite(monitor, newMap)){
						return;
					}
				}
			 DBUtil.getDao(DS).saveMap(newMap);
			
		} catch (DAOException e) {
			throw new ImportException(e.getMessage());
		} catch (IOException e) {
			throw new ImportException("There might be an error in file format.");
		}

		
	}
	/**
	 * Stores the root item on the graph itself, then creates one map compound per graph compound.
	 */
	private void addCompounds(MapItem rootItem, Model m, HashMap<String, Compound> excelCompounds ) throws ImportException {		
			addMapItem(rootItem, m);
			@SuppressWarnings("unchecked")
			//get a set of vertexes.
			Set<uk.ac.ed.inf.metanalyse.model.Compound> comounds = m.getCompoundList();
			for(uk.ac.ed.inf.metanalyse.model.Compound c : comounds){
			
			// The Excel compound is found by the vertex's decorated name; an unmatched name passes
			// null on to addCompound.
			addCompound( rootItem, c, excelCompounds.get(Model.nd.getValue(c)));
		}
	}	
		
	private void addReactions(MapItem rootItem, Model m, HashMap<String, Reaction> excelReactions )  throws ImportException {		
		Set<uk.ac.ed.inf.metanalyse.model.Reaction> reactions = m.getReactList();
		for(uk.ac.ed.inf.metanalyse.model.Reaction r : reactions){
		
		// Reactions are matched by their name user datum against the Excel reaction map.
		addReaction(rootItem, r, excelReactions.get(r.getUserDatum("uk.ac.ed.inf.metanalyser.Name")));
	}
	}	
	
	
	/**
	 * Creates the process item at the vertex's layout position, records it on the vertex, then
	 * links substrates and products to it.
	 */
	private void addReaction( MapItem rootItem, uk.ac.ed.inf.metanalyse.model.Reaction r, Reaction excelReaction) throws ImportException {
		Context context;
		try {
			context = ContextFactory.getContext(this.DS, contextName);
			ExcelImportUtil impUtil = new ExcelImportUtil();
			
			MapItem proc = impUtil.createProcess(context, excelReaction);
			GraphicalItem model = (GraphicalItem)proc.getProxy().getMapItem();
			Point2D coord = (Point2D)r.getUserDatum(locKey);
										
			System.out.println(coord+"\t"+ react.getValue(r));
			// The layout's double coordinates become a draw2d integer point.
			Point loc = new org.eclipse.draw2d.geometry.Point(coord.getX(), coord.getY());
			model.setLocation(loc);
			rootItem.addChild(proc);
			// Registered after placement so that getMapItem(r) in addSubstrates and addProducts
			// finds the process.
			addMapItem(proc, r);
				
			addSubstrates(rootItem, r, excelReaction);

			addProducts(rootItem, r);
	
		} catch (DAOException e) {
			throw new ImportException("Error creating reaction object" + excelReaction.getID());
		}

	}
	
	/**
	 * Shared by every reaction in every file of this importer.
	 */
	private PortAvailabilityTracker tracker = new PortAvailabilityTracker();
	

	
	/**
	 * For each out-edge, adds a product port on the target compound and an output link running
	 * from the process to that port.
	 */
	private void addProducts(MapItem rootItem, uk.ac.ed.inf.metanalyse.model.Reaction r) {
		@SuppressWarnings("unchecked")
		Set<Edge> subtr = r.getOutEdges();
		MapItem proc = getMapItem(r);
		Point portLoc = new org.eclipse.draw2d.geometry.Point(0,0);
		for (Edge e : subtr) {
			uk.ac.ed.inf.metanalyse.model.Compound c = (uk.ac.ed.inf.metanalyse.model.Compound) e.getOpposite(r);
		
			MapItem comPoun = getMapItem(c);

			GraphicalItem comGI = (GraphicalItem) comPoun.getMapItem();
			GraphicalItem proGI = (GraphicalItem) proc.getMapItem();

			// Nearest point pair between the compound and the process, measured on the diagram
			// grid; the first point is used for the port.
			portLoc = tracker.getNearestPoints(comGI, proGI, false,
						((MapDiagram) rootItem.getMapItem()).getGrid()).getFirstPoint();
			IMapItemProxy port = addPort(getMapItem(c), portLoc, Constants.PORT_PRODUCT);
			IMapItemProxy linkProxy = (IMapItemProxy) this.outputLinkFactory.getNewObject();
			Link outLnk = (Link) linkProxy.getMapItem();
			outLnk.setSource((Port) proc.getMapItem());
			outLnk.setTarget((Port) port.getMapItem());

		}
	}



	/**
	 * Mirror of addProducts for in-edges: a source port on each compound and an input link from
	 * that port into the process.
	 */
	private void addSubstrates(MapItem rootItem, uk.ac.ed.inf.metanalyse.model.Reaction r, Reaction excelReaction) {
		@SuppressWarnings("unchecked")
		Set<Edge> subtr = r.getInEdges();
		MapItem proc = getMapItem(r);
		Point portLoc = new org.eclipse.draw2d.geometry.Point(0,0);
		for (Edge e : subtr) {
			uk.ac.ed.inf.metanalyse.model.Compound c = (uk.ac.ed.inf.metanalyse.model.Compound) e.getOpposite(r);
		
			MapItem comPoun = getMapItem(c);

			GraphicalItem comGI = (GraphicalItem) comPoun.getMapItem();
			GraphicalItem proGI = (GraphicalItem) proc.getMapItem();

			portLoc = tracker.getNearestPoints(comGI, proGI, false,
						((MapDiagram) rootItem.getMapItem()).getGrid()).getFirstPoint();
			IMapItemProxy port = addPort(getMapItem(c), portLoc, Constants.PORT_SOURCE);
			IMapItemProxy linkProxy = (IMapItemProxy) this.inputLinkFactory.getNewObject();
			Link inLnk = (Link) linkProxy.getMapItem();
			inLnk.setSource((Port) port.getMapItem());
			inLnk.setTarget((Port) proc.getMapItem());
			// Reversible reactions get a triangle decoration at the substrate end of each input
			// link.
			if(excelReaction.IsReversible()){
				inLnk.setPropertyValue("com.obvino.sourceDecorator", Constants.DECORATION_TRIANGLE);
			}

		}
		
	}
	
	private void addMapItem(MapItem rootItem, UserDataContainer udc){
		// Shared user data, so the same MapItem reference is returned by getMapItem.
		udc.addUserDatum(MAP_ITEM, rootItem, UserData.SHARED);
	}

	private static final String MAP_ITEM = "MapItem";
	
	/**
	 * Returns null for a vertex not yet registered through addMapItem.
	 */
	private MapItem getMapItem(UserDataContainer udc){
		MapItem rootItem = (MapItem)udc.getUserDatum(MAP_ITEM);
		return rootItem;
	}

	//Import compounds as metabolites
	private void addCompound( final MapItem rootItem, uk.ac.ed.inf.metanalyse.model.Compound c, Compound excelCompound) throws ImportException {
		Context context;
		try {
			context = ContextFactory.getContext(this.DS, contextName);
			
			ExcelImportUtil impUtil = new ExcelImportUtil();
			
			MapItem comp = impUtil.createCompound(context, excelCompound);
			AddLeaderCommand comm = new AddLeaderCommand();
			GraphicalItem model = (GraphicalItem)comp.getProxy().getMapItem();
			Point2D coord = (Point2D)c.getUserDatum(locKey);
										
			System.out.println(coord+"\t"+ Model.nd.getValue(c));
			Point loc = new org.eclipse.draw2d.geometry.Point(coord.getX(), coord.getY());
			model.setLocation(loc);
			
			
			rootItem.addChild(comp);
			
			MapItem label = (MapItem) labelFactory.getNewObject();
			
			LayerModel lm = ((MapDiagram) rootItem.getMapItem()).getTopLayer();
			lm.addChild(label);
			// The compound leads and the label follows it.
			comm.setLeader(comp.getProxy());
			comm.setFollower(label.getProxy());
			comm.execute();			
			
			addMapItem(comp, c);
					
		} catch (DAOException e) {
			throw new ImportException("Error crearting compoud object" + excelCompound.getID());
		}
		
	}
	
	/**
	 * Creates a child port of the given type on the item and positions it with a CreateCommand;
	 * the target rectangle carries only a location and zero size.
	 */
	private IMapItemProxy addPort(MapItem prot, Point portProt, Integer portType) {
		CreateCommand portCmd = new CreateCommand();
		portCmd.setParent((IContainer) prot.getMapItem());
		IMapItemProxy parentProxy = (IMapItemProxy) prot;
		IMapItemProxy port = parentProxy.createChild("port");
		port.getMapItem().setPropertyValue("com.obvino.port type", portType);
		portCmd.setChild(port);
		Rectangle target = new Rectangle();
		target.setLocation(portProt);
		portCmd.setLocation(target);
		portCmd.execute();
		return port;
	}
	
	
	/**
	 * Closes the statement before the connection.
	 */
	public void tearDown() throws Exception {
		if (this.ps != null) {
			this.ps.close();
		}

		if (this.c != null) {
			this.c.close();
		}
	}
	public Context getContext() {
		return this.context;
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	
	public HashMap<String, ImportException> getExceptions() {
		return exceptions;
	}
	
	/**
	 * Width and height are both max(500, compounds * 2 * spacing); with spacing 15, 30 compounds
	 * give 900x900, while 10 compounds give 300 and so fall back to 500.
	 */
	private Dimension calculateLayoutDimensions(Model m, int spacing) {
		
		int compoundCount =  m.getCompoundList().size();
		int reactionCount =  m.getReactList().size();

		Dimension d =  new Dimension( Math.max(500, compoundCount * 2 *spacing), Math.max(500, compoundCount * 2 *spacing) );
		System.out.println(d.width);
		return d;
		
		
	}
	
	
	}
