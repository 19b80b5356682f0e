package com.obvino.exp;

import com.obvino.common.Constants;
import com.obvino.common.Stopwatch;
import com.obvino.common.contexts.MetabolicConstants;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.sbml.Annotation;
import com.obvino.editor.model.sbml.Compartment;
import com.obvino.editor.model.sbml.Model;
import com.obvino.editor.model.sbml.Reaction;
import com.obvino.editor.model.sbml.SBMLSpeciesAnnotation;
import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.SNameGenerator;
import com.obvino.editor.model.sbml.Species;
import com.obvino.editor.model.sbml.SpeciesReference;
import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.obvino.editor.model.sbml.xstreamconverters.AnnotationConverter;
import com.obvino.editor.model.sbml.xstreamconverters.CompartmentConverter;
import com.obvino.editor.model.sbml.xstreamconverters.ModelConverter;
import com.obvino.editor.model.sbml.xstreamconverters.ReactionConverter;
import com.obvino.editor.model.sbml.xstreamconverters.SpeciesConverter;
import com.obvino.editor.model.sbml.xstreamconverters.SpeciesReferenceConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates an SBML model from an EMP model.
 */
public class SBMLExportUtil extends BaseExportUtil {

	// property names
	private static final String COEFFICIENT = "com.obvino.stoichiometric coefficient";
	private static final String SPECIES_NAME = "com.obvino.CompoundName";
	private static final String PORT_TYPE = "com.obvino.port type";
	private static final String DIRECTION = "com.obvino.Direction";
	private static final String PROCESS = "com.obvino.process";
	private SNameGenerator snameGenerator;
	private FileWriter fos;
	/**
	 * Matched case-insensitively as substrings of a map's context name, so a context such as "Homo
	 * sapiens 2" also counts; the list is shown to the user when a map is skipped.
	 */
	private final String[] validContextNames = { "emp", "escherichia coli",
			"homo sapiens" ,"default.Math" };
	private final List<String> errors = new ArrayList<String>();

	/**
	 * Gives access to SBML export from a folder.
	 * 
	 * @param ds
	 * @param folderID
	 * @param path
	 * @param monitor
	 * @return
	 * @throws DAOException
	 * @throws IOException
	 */
	public IStatus exportEMPSBMLFolder(String ds, Integer folderID,
			String path, IProgressMonitor monitor) throws DAOException,
			IOException {

		// Each export starts with a fresh name generator and XStream from initialize, before any
		// map is collected.
		initialize(ds, path, monitor);
		collectFolderData(folderID);
		return exportEMPSBMLMaps(ds, folderID, path, monitor);
	}

	/**
	 * Collects all the map names in a folder and sets up descriptors for them.
	 * 
	 * @param folderID
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	protected void collectFolderData(Integer folderID) throws DAOException {
		Folder folder = dao.loadFolder(folderID, null);
		// The root folder "/" is not recorded itself, but its maps and subfolders still are.
		if (!folder.getFullPath().equals("/"))
			folders.put(folderID, folder);

		Map maps = dao.getFolderMaps(folderID);
		Iterator iter = maps.keySet().iterator();
		// Depth-first: a folder's own maps are collected before those of its subfolders.
		while (iter.hasNext()) {
			String mapName = (String) iter.next();
			collectMapData(folderID, mapName);
		}
		Map subfolders = dao.getFolderChildren(folderID);
		Iterator iter1 = subfolders.keySet().iterator();
		while (iter1.hasNext()) {
			Integer id = (Integer) iter1.next();
			collectFolderData(id);
		}
	}

	/**
	 * Gives access to SBML export from a single map.
	 * 
	 * @param ds
	 * @param folderID
	 * @param mapName
	 * @param path
	 * @param monitor
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws DAOException
	 */
	public IStatus exportEMPSBMLMap(String ds, Integer folderID,
			String mapName, String path, IProgressMonitor monitor)
			throws UnsupportedEncodingException, IOException, DAOException {

		initialize(ds, path, monitor);
		collectMapData(folderID, mapName);
		return exportEMPSBMLMaps(ds, folderID, path, monitor);
	}

	public IStatus exportEMPSBMLMaps(String ds, Integer folderID,
			String path, IProgressMonitor monitor)
			throws UnsupportedEncodingException, IOException, DAOException {

		// One unit of work per map. Skipped or failed maps are counted too.
		totalWork = mapDescriptors.size();
		completedWork = 0;
		monitor.beginTask("Exporting " + file, (int) totalWork);
		watch = new Stopwatch();
		watch.start();
		// loop through EMP maps, skip those with unsupported contexts, convert
		// the others to SBML and save them
		for (BaseExportUtil.MapDescriptor desc : mapDescriptors) {
			completedWork++;
			// Cancel is only checked between maps, and files already written stay on disk.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;

			// load the map
			subTask("Opening " + desc.mapName);
			final MapEntity map = dao.loadMap(desc.mapName, desc.folderID);

			// check for invalid contexts
			if (isInvalidContext(map)) {
				// syncExec blocks the export until the user closes the dialog, since dialogs must
				// open on the UI thread.
				PlatformUI.getWorkbench().getDisplay().syncExec(
						new Runnable() {

							public void run() {
								MessageDialog
										.openInformation(
												null,
												"Unsupported context",
												"Sorry, context["
														+ map
																.getContextName()
														+ "]for map "
														+ map.getName()
														+ "  is not supported yet. \n"
														+ "SBML export is restricted to "
														+ Arrays
																.toString(validContextNames)
														+ " contexts at present.");
							}
						});
				continue;
			}

			// The target path is made, and its directory created, before the map is processed, so
			// a map that fails may still leave an empty directory.
			String fileToWrite = makeDirStructureIfNeeded(map);
			// process the map data
			Model model = null;
			try {
				if (map.getName().contains("sucrose"))
					System.out.println("here");
				// A naming or formation error skips only this map and the loop goes on. Write
				// errors are reported inside createEMPSBMLXml.
				model = processEMPSBMLMap(map);
				// whole map is processed, model is complete, generate the EMPSBML xml file
			} catch (SBMLInvalidNameException nameException) {
				showNameErrorDialog(nameException, desc);
				continue;
			} catch (SBMLFormationException sbmlException) {
				showSBMLErrorDialog(sbmlException, desc);
				continue;
			}
			createEMPSBMLXml(model, fileToWrite);	
		}
		// Returned even when maps were skipped, because those are reported by dialog only.
		return Status.OK_STATUS;
	}

	/*
	 * If the export path has no extension it is treated as a directory and
	 * one file per map is written into it.
	 */
	private String makeDirStructureIfNeeded(MapEntity map) {
		String fileToWrite;
		// A path whose last name has no dot is a directory holding one file per map. With a dot,
		// every map is written to that one file, and each write replaces the last.
		if (!new File(file).getName().contains(".")) {

			File file2 = new File(file + File.separator);
			if (!file2.exists())
				file2.mkdirs();
			// For example, path "/tmp/out" and map "glycolysis" give "/tmp/out/glycolysis.xml".
			fileToWrite = new String(
					(file2.toString()) + File.separator
							+ map.getName() + ".xml");

		} else {
			fileToWrite = file;
		}
		return fileToWrite;
	}

	public Model processEMPSBMLMap(MapEntity map)
			throws SBMLInvalidNameException, SBMLFormationException {
		// The model and compartment names come from the map name. If it makes no SName, the whole
		// map is skipped.
		Model model = createEMPSBMLModel(map);
		Compartment defaultCompartment = createEMPSBMLCompartment(map);

		model.addCompartment(defaultCompartment);


		// collect the processes separately from inputs, outputs in every map
		Map<MapItem, MapItem> mapItems = map.getMapItemListByType(PROCESS);

		// generate a SBML reaction for each process in the map,
		// add its ports as reactants or products
		for (Iterator entries = mapItems.entrySet().iterator(); entries
				.hasNext();) {

			Map.Entry entry = (Map.Entry) entries.next();
			// process the reaction attributes
			MapItem mapItem = (MapItem) entry.getValue();
			
			Reaction reaction = createEMPSBMLReaction(mapItem);
			model.addReaction(reaction);
			/* Each child of the process is a port carrying a compound name and a
			 * stoichiometric coefficient. The compound species is added to the model
			 * and a reference to it is added to the reactants or products of the reaction.
			 */
			createProductAndRectants(mapItem, model, defaultCompartment, reaction);
		}

		// The processes of metabolic maps have no ports: they take part through the links into
		// and out of them, from and to the ports of their compounds.
		mapItems = map.getMapItemListByType(MetabolicConstants.PROCESS);
		for (Iterator entries = mapItems.values().iterator(); entries.hasNext();) {
			model.addReaction(createMetabolicReaction((MapItem) entries.next(), model, defaultCompartment));
		}
		return model;
	}

	/*
	 * map name is used as the model EMP-SBML-ID
	 */
	private Model createEMPSBMLModel(MapEntity map) throws SBMLInvalidNameException {
		Model model = null;
		System.out.println("looking at " + map.getName());
		SName name = snameGenerator
				.convertString2Sname(map.getName());
		model = new Model(name);
		return model;
	}

	/**
	 * creates an SBML default compartment with ID as
	 * mapName_defaultCompartment
	 * 
	 * @param map
	 * @return
	 * @throws SBMLInvalidNameException
	 */
	private Compartment createEMPSBMLCompartment(MapEntity map)
			throws SBMLInvalidNameException {
		Compartment compartment = null;
		SName name = snameGenerator
				.convertString2Sname(map.getName() + "_defaultCompartment");
		compartment = new Compartment(name);
		return compartment;
	}

	/*
	 * creates an SBML reaction from a EMP Map process.
	 * Set Reaction type to reversible if direction propery says so
	 */
	private Reaction createEMPSBMLReaction(MapItem mapItem) throws SBMLInvalidNameException {
		// The direction must be an integer string. A non-integer raises NumberFormatException,
		// which the export loop does not catch.
		String direction = mapItem.getAttributeValue(DIRECTION).toString();
		String processID = mapItem.getId();
		// For example, item id "17" gives reaction name "P_17".
		processID = "P_" + processID;
		Reaction reaction = null;
		SName name = snameGenerator.convertString2Sname(processID);
		reaction = new Reaction(name);

		if (Integer.parseInt(direction) == 2)
			// reversible (Symbol.REVERSIBLE; 1 is BACK)
			reaction.setReversible(true);
		else
			reaction.setReversible(false);
		return reaction;
	}

	/*
	 * adds the species to the model and adds the species reference
	 * either as reactant or product
	 */
	private void createProductAndRectants(MapItem mapItem,
			Model model, Compartment compartment, Reaction reaction) throws SBMLInvalidNameException, SBMLFormationException {
		for (int i = 0; i < mapItem.getChildrenCount(); i++) {
			MapItem speciesMapItem = mapItem.getChild(i);
			String speciesName = speciesMapItem.getAttributeValue(
					SPECIES_NAME).toString();
			// The species is added to the model once per port, even when the same compound appears
			// in several ports.
			SName speciesSName = createSpecies(speciesName, mapItem, model, compartment);
			SpeciesReference speciesRef = new SpeciesReference(speciesSName);
			String stoichiometricCoeff = speciesMapItem.getAttributeValue(
					COEFFICIENT).toString();
			try {
			// The coefficient must be an integer string. "1.5" or an empty value is reported at
			// the process location, and the map is skipped.
			speciesRef.setStoichiometry(Integer.parseInt(stoichiometricCoeff));
			}catch (NumberFormatException e){
				throw new SBMLFormationException("Error parsing stoichiometry - must be a number",
						 ((GraphicalItem) mapItem.getMapItem()).getAbsoluteLocation());
			}
			// Port type "1" makes a product and "0" a reactant. With any other value the species
			// is still added to the model but is referenced by neither list.
			if (speciesMapItem.getAttributeValue(PORT_TYPE).toString()
					.equals("1")) {
				reaction.addProduct(speciesRef);

			} else if (speciesMapItem.getAttributeValue(PORT_TYPE)
					.toString().equals("0"))
				reaction.addReactant(speciesRef);
		}
	}


	/*
	 * adds the species of the given name to the model; a name that makes no SBML name is
	 * reported at the place of the process
	 */
	private SName createSpecies(String speciesName, MapItem mapItem, Model model,
			Compartment compartment) throws SBMLInvalidNameException {
		SName speciesSName;
		try {
			 speciesSName = snameGenerator
					.convertString2Sname(speciesName);
		}
		catch (SBMLInvalidNameException e){
			// The location of the process is attached so the dialog can point at it.
			e.setLocation( ((GraphicalItem) mapItem.getMapItem()).getAbsoluteLocation());
			throw e;
		}
		Species species = new Species(speciesSName, compartment
				.getSName());
		// add the compound name as annotation
		Annotation n = new SBMLSpeciesAnnotation();
		// The original compound name is kept, since the SName made from it may differ.
		n.setProperty(speciesName);
		species.setAnnotation(n);
		model.addSpecies(species);
		return speciesSName;
	}

	/*
	 * creates an SBML reaction from a process of a metabolic map: its reactants are the
	 * compounds linked into it, its products those it links out to; a triangle at the start of
	 * an input marks it reversible, as the importers draw it
	 */
	private Reaction createMetabolicReaction(MapItem mapItem, Model model,
			Compartment compartment) throws SBMLInvalidNameException {
		// Starts irreversible. Any incoming link decorated with a triangle at its source makes it
		// reversible.
		Reaction reaction = new Reaction(snameGenerator.convertString2Sname("P_" + mapItem.getId()));
		reaction.setReversible(false);
		Port process = (Port) mapItem.getMapItem();
		// Links ending at the process are its inputs. Their references carry no stoichiometry.
		for (Iterator it = process.getTargetConnections().iterator(); it.hasNext();) {
			Link link = (Link) ((IMapItemProxy) it.next()).getMapItem();
			reaction.addReactant(new SpeciesReference(createCompoundSpecies(link.getSource(), mapItem, model, compartment)));
			if (Constants.DECORATION_TRIANGLE.equals(link.getPropertyValue("com.obvino.sourceDecorator")))
				reaction.setReversible(true);
		}
		for (Iterator it = process.getSourceConnections().iterator(); it.hasNext();) {
			Link link = (Link) ((IMapItemProxy) it.next()).getMapItem();
			reaction.addProduct(new SpeciesReference(createCompoundSpecies(link.getTarget(), mapItem, model, compartment)));
		}
		return reaction;
	}

	/*
	 * the species of the compound that holds the port at one end of a process's link
	 */
	private SName createCompoundSpecies(IConnectionTarget port, MapItem mapItem, Model model,
			Compartment compartment) throws SBMLInvalidNameException {
		// The compound name is read from the parent of the port, so the port must be an
		// AbstractMapItem that has a parent.
		return createSpecies(((AbstractMapItem) port).getParent().getPropertyValue(
				MetabolicConstants.COMPOUND_DEFAULT_NAME).toString(), mapItem, model, compartment);
	}
	
	public void createEMPSBMLXml(Model model, String file2write) {
		// write entire model xml as single string
		try {
			// FileWriter truncates an existing file and uses the platform default encoding.
			fos = new FileWriter(file2write);// will create a new file if
			// already exists writes over.

			// register converters
			xstream.registerConverter(new ModelConverter());
			xstream.registerConverter(new CompartmentConverter());
			xstream.registerConverter(new SpeciesConverter());
			xstream.registerConverter(new SpeciesReferenceConverter());
			xstream.registerConverter(new ReactionConverter());
			xstream.registerConverter(new AnnotationConverter());
			xstream.alias("model", Model.class);
			xstream.alias("compartment", Compartment.class);
			xstream.alias("species", Species.class);
			xstream.alias("speciesReference", SpeciesReference.class);
			xstream.alias("reaction", Reaction.class);
			// The sbml root element is written by hand around the XStream output of the model.
			fos
					.write("<sbml xmlns=\"http://www.sbml.org/sbml/level1\" level=\"1\" version=\"2\">");
			xstream.toXML(model, fos);
			fos.write("</sbml>");
			fos.close();

		} catch (IOException e) {
			// A write failure is reported for this map only, and the export continues with the
			// next one.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				public void run() {
					MessageDialog
							.openInformation(
									null,
									"Export problem",
									"Sorry, there was a problem writing this map. \nDetails: "
											+ e.getMessage());
				}
			});

		}
	}

	@Override
	protected void initialize(String ds, String path, IProgressMonitor monitor)
			throws UnsupportedEncodingException, IOException {
		super.initialize(ds, path, monitor);
		this.snameGenerator = new SNameGenerator();
		this.xstream = new XStream(null, null, new XppDriver());
	}

	private boolean isInvalidContext(MapEntity map) {
		String contextName = map.getContextName();
		for (int i = 0; i < validContextNames.length; i++) {

			// Both sides are lowercased, so "default.Math" matches "DEFAULT.math".
			if (contextName.toLowerCase().contains(validContextNames[i].toLowerCase())) {
				return false;
			}
		}
		return true;
	}
	
	private void showNameErrorDialog(final SBMLInvalidNameException ex, final BaseExportUtil.MapDescriptor desc){
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			public void run() {
				MessageDialog
						.openInformation(
								null,
								"SBML naming  problem",
								"Sorry, there was a problem with an SBML name in map "
										+ desc.mapName  + " at location " + ex.getLocation() 
										+ ". - please check that"
										+ " all your ports have compound names assigned.\n"
										+ "Skipping this map...\n"
										+ "Details: "
										+ ex.getMessage());
			}
		});	
	}
	private void showSBMLErrorDialog(final SBMLFormationException ex, final BaseExportUtil.MapDescriptor desc){
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			public void run() {
				MessageDialog
						.openInformation(
								null,
								"SBML creation   problem",
								"Sorry, there was a problem creating SBML in map "
										+ desc.mapName  + " at location " + ex.getLocation() 
										+ ". - please check that"
										+ " the attribute values are set properly\n"
										+ "Skipping this map...\n"
										+ "Details: " + ex.getMessage());
			}
		});	
	}
}
