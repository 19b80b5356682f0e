/*
 * Builds the editor's default context in a named data source and compares two contexts type by
 * type. createDefaultContext first registers every property id with ContextFactory and saves the
 * properties in one call, then creates a root context, registers each ObjectType on it, fills in
 * defaults, attributes and allowed children, and saves the root. addCommonProperties supplies
 * defaults shared by the shape-like types and overwrites any copy expression already set, so
 * callers set their own expression after it. compareContexts returns 1 when a type present in both
 * contexts differs, -1 when the new context adds types (collecting them in the caller's list), and
 * 0 otherwise.
 */
package com.obvino.dao2.util;

import com.obvino.common.Constants;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Group;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.SnapOptionsProperty;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.RGB;

/**
 * This class is a collection of MapModel model helper functions.
 */
public class ContextUtil {

	/**
	 * Type identifiers passed as the first ObjectType constructor argument and to
	 * addPossibleChild; the diagram-level ids come first, then the element types below.
	 */
	public static final String MAP_TYPE 						= "com.obvino.Map";
	public static final String LAYER_TYPE 						= "com.obvino.LayerModel";

	/**
	 * RECTANGLE_TYPE is backed by CustomShape and defaults to a rectangle shape type; SYMBOL_TYPE
	 * is backed by Symbol; the three leg ids all map to ReactionLeg.
	 */
	public static final String RECTANGLE_TYPE 					= "com.obvino.Shape";
	public static final String LINK_TYPE 						= "com.obvino.Link";
	public static final String PORT_TYPE 						= "com.obvino.Port";
	public static final String SYMBOL_TYPE 						= "com.obvino.Process";
	public static final String TWOLINE_SYMBOL_TYPE 				= "com.obvino.Bidirectional Process";
	public static final String LEG_TYPE 						= "com.obvino.Process Arrow";
	public static final String CENTRAL_LEG_TYPE 				= "com.obvino.Process Central Arrow";
	public static final String FORK_TYPE 						= "com.obvino.Fork";
	public static final String LABEL_TYPE 						= "com.obvino.Rich Text Label";
	public static final String FREEFORM_TYPE 					= "com.obvino.Free Form Process";
	public static final String FREEFORM_LEG_TYPE 				= "com.obvino.Free Form Process Arrow";
	public static final String GROUP_TYPE 				        = "com.obvino.Group";
	public static final String TOOLS_TYPE 				        = "com.obvino.Tools";
	
	/**
	 * Initializes the property database with all hardcoded existing properties used in Editor.
	 * @throws DAOException
	 */
	public static void createDefaultContext(String dsName) throws DAOException {

		// Visible properties get a display label as the last or second-to-last argument; every
		// CHOICE property also gets a fifth string naming its label set, e.g. "ONOFF_LABELS",
		// which the grid, snap-to-grid and fit-to-text properties share.
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.gridSize", Property.SIZE, "Grid Size");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.grid", Property.CHOICE, "Grid", "ONOFF_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.snap to grid", Property.CHOICE, "Snap to Grid", "ONOFF_LABELS");
		// Only the text property is kept and flagged searchable; the other results of
		// createHardcodedProperty are discarded until the block of type properties further down.
		Property property = ContextFactory.createHardcodedProperty(dsName, "com.obvino.text", Property.TEXT, "Text");
		property.setSearcheable(true);
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.foregroundColor", Property.RGB, "Foreground color");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.backgroundColor", Property.RGB, "Background color");
		
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.mapName", Property.TEXT, "Map name");
		// Hidden properties take no display label, only an id and a kind; here the map keeps a
		// reference to its top layer.
		ContextFactory.createHiddenProperty(dsName, "com.obvino.top layer", Property.OBJECT_REFERENCE);
		
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.shape type", Property.CHOICE, "Shape type", "SHAPE_TYPE_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.size", Property.SIZE, "Size");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.shape size", Property.SIZE, "Shape size");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.location", Property.LOCATION, "Location");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.lineWidth", Property.SIMPLE_DATA, "Line width");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.snap options", Property.SNAP_OPTIONS, "Snap options");

		// Connection lists are RUNTIME_LIST properties, hidden like the link source, target and
		// bendpoints that follow.
		ContextFactory.createHiddenProperty(dsName, "com.obvino.inputConnections", Property.RUNTIME_LIST);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.outputConnections", Property.RUNTIME_LIST);
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.port type", Property.CHOICE, "Port type", "PORT_TYPE_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.Direction", Property.CHOICE, "Direction", "DIRECTION_TYPE_LABELS");

		ContextFactory.createHiddenProperty(dsName, "com.obvino.source", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.target", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.bendpoints", Property.BENDPOINTS_LIST);

		ContextFactory.createHardcodedProperty(dsName, "com.obvino.lineStyle", Property.CHOICE, "Line style", "LINE_STYLE_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.sourceDecorator", Property.CHOICE, "Source decorator", "DECORATOR_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.targetDecorator", Property.CHOICE, "Target decorator", "DECORATOR_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.router", Property.CHOICE, "Router", "ROUTER_LABELS");

		ContextFactory.createHardcodedProperty(dsName, "com.obvino.fit to text", Property.CHOICE, "Fit to text", "ONOFF_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.shape url", Property.SIMPLE_DATA, "URL");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.hover text", Property.TEXT, "Hover text");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.help text", Property.TEXT, "Help text");

		// Six hidden link references fed to the symbol types: top and bottom for the one-line
		// symbol, the four corner ids for the two-line symbol.
		ContextFactory.createHiddenProperty(dsName, "com.obvino.top link", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.topleftlnk", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.toprightlnk", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.bottom link", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.bottomleftlnk", Property.OBJECT_REFERENCE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.bottomrightlnk", Property.OBJECT_REFERENCE);
		// Hidden LOCATION points and an angle used by the symbol and leg types as attributes
		// without defaults; "left orthogonal center" and "right orthogonal center" are registered
		// but no type below adds them.
		ContextFactory.createHiddenProperty(dsName, "com.obvino.geom center", Property.LOCATION);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.left center", Property.LOCATION);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.left orthogonal center", Property.LOCATION);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.right center", Property.LOCATION);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.right orthogonal center", Property.LOCATION);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.symbol angle", Property.DOUBLE);
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.label port size", Property.SIMPLE_DATA, "Ports size");
		ContextFactory.createHiddenProperty(dsName, "com.obvino.leaders", Property.REFERENCES_LIST);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.follow offset", Property.SIZE);

		ContextFactory.createHiddenProperty(dsName, "com.obvino.link offer", Property.SIZE);
		ContextFactory.createHiddenProperty(dsName, "com.obvino.link offers", Property.OFFSETS_LIST);
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.label position", Property.CHOICE, "Label position", "LABEL_POSITION_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.image", Property.IMAGE, "Image");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.image show type", Property.CHOICE, "Image show type", "IMAGE_SHOW_TYPE");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.image align", Property.CHOICE, "Image Align", "IMAGEALIGN_LABELS");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.padding", Property.SIMPLE_DATA,"Padding");
		ContextFactory.createHardcodedProperty(dsName, "com.obvino.stoichiometric coefficient", Property.SIMPLE_DATA, "Stoichiometric coefficient");

		// tmp is reused for ten properties, each flagged with setTypeProperty(true) right after
		// creation: the expression and separator settings and the six compartment, species and
		// reaction id or name properties.
		Property tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.exp_separator", Property.SIMPLE_DATA, "Expression Separator");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.copy expression", Property.SIMPLE_DATA, "Copy Expression");
		tmp.setTypeProperty(true);
		tmp =  ContextFactory.createHardcodedProperty(dsName, "com.obvino.regexp", Property.SIMPLE_DATA, "Substance Separator");
		tmp.setTypeProperty(true);
		tmp =  ContextFactory.createHardcodedProperty(dsName, "com.obvino.port_prop_name", Property.SIMPLE_DATA, "Port property name");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.compartment id", Property.SIMPLE_DATA, "Property for Compartment ID");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.compartment name", Property.SIMPLE_DATA, "Property for Compartment Name");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.species id", Property.SIMPLE_DATA, "Property for Species ID");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.species name", Property.SIMPLE_DATA, "Property for Species Name");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.reaction id", Property.SIMPLE_DATA, "Property for Reaction ID");
		tmp.setTypeProperty(true);
		tmp = ContextFactory.createHardcodedProperty(dsName, "com.obvino.reaction name", Property.SIMPLE_DATA, "Property for Reaction Name");
		tmp.setTypeProperty(true);

		// All properties are saved in one call before the root context or any type exists; every
		// default and attribute set below refers to one of the ids registered above.
		ContextFactory.saveProperties(dsName);

		/*______________________________________ Initializing Types ______________________________ */
		// ROOT type.
		Context root = ContextFactory.createContext(dsName, "root", "Default context");

		// Tools Type
		ObjectType toolsType = new ObjectType(TOOLS_TYPE, null, MapDiagram.class.getName(), null, false, new HashMap());
		// The tools type and the map type are both built on MapDiagram, with no icon and false as
		// the fifth argument; the tools type only gets a registration and searchable set to false.
		root.setType(toolsType);
		toolsType.setSearcheable(false);
		
		// Metabolic network type.
		ObjectType mapType = new ObjectType(MAP_TYPE, null, MapDiagram.class.getName(), null, false, new HashMap());
		// Map type defaults: white background, a 20 by 20 grid shown on, empty text, an empty
		// image centred.
		root.setType(mapType);
		mapType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		mapType.setDefaultValue("com.obvino.gridSize", new SizeProperty(new Dimension(20,20)));
		mapType.setDefaultValue("com.obvino.text", new TextProperty(""));
		mapType.setDefaultValue("com.obvino.grid", Constants.ON);
		mapType.setDefaultValue("com.obvino.image", new ImageProperty());
		mapType.setDefaultValue("com.obvino.image show type", Constants.CENTER);

		// addAttribute registers a property with no default value; the top layer reference and map
		// name are filled per map.
		mapType.addAttribute("com.obvino.top layer");
		mapType.addAttribute("com.obvino.mapName");

		// The six compartment, species and reaction properties flagged as type properties above
		// start out empty on the map type only.
		mapType.setDefaultValue("com.obvino.compartment id", "");
		mapType.setDefaultValue("com.obvino.compartment name", "");
		mapType.setDefaultValue("com.obvino.species id", "");
		mapType.setDefaultValue("com.obvino.species name", "");
		mapType.setDefaultValue("com.obvino.reaction id", "");
		mapType.setDefaultValue("com.obvino.reaction name", "");
		
		// Single-argument addPossibleChild takes only the child type id; the two-argument form at
		// the Group line also passes a name, here "Group".
		mapType.addPossibleChild(RECTANGLE_TYPE);
		mapType.addPossibleChild(SYMBOL_TYPE);
		mapType.addPossibleChild(TWOLINE_SYMBOL_TYPE);
		mapType.addPossibleChild(FREEFORM_TYPE);
		mapType.setSearcheable(false);
		mapType.addPossibleChild("Group", GROUP_TYPE);
		mapType.addPossibleChild(LABEL_TYPE);

		// Layer Model Type
		ObjectType layerModelType = new ObjectType(LAYER_TYPE, null, LayerModel.class.getName(), null, false, new HashMap());
		// The layer type has no defaults or children; it is registered and excluded from search.
		layerModelType.setSearcheable(false);
		root.setType(layerModelType);		

		// Group Type
		ObjectType groupType = new ObjectType(GROUP_TYPE, null, Group.class.getName(), null, false, new HashMap());
		// Groups are not searchable; their defaults follow below.
		groupType.setSearcheable(false);
		root.setType(groupType);

		/* snap location = [ON, OFF]; snap size = [ON, OFF] */
		Map snapOptions = new HashMap();
		// Groups snap by edge and location but not by size; rectangles and both symbol types use
		// the same keys with snap size ON.
		snapOptions.put("com.obvino.snap type",Constants.SNAP_EDGE);
		snapOptions.put("com.obvino.snap location", Constants.ON);
		snapOptions.put("com.obvino.snap size", Constants.OFF);
		groupType.setDefaultValue("com.obvino.snap options", new SnapOptionsProperty(snapOptions));
		
		// A group starts at 0 by 0 and takes its location as an attribute.
		groupType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(0,0)));
		groupType.addAttribute("com.obvino.location");

		

		// Shape Rectangle type.
		ObjectType rectangleType = new ObjectType(RECTANGLE_TYPE, null, CustomShape.class.getName(), "icons/Box.gif", true, new HashMap());
		// Rectangle type: icon "icons/Box.gif", true as the fifth constructor argument, white
		// fill, black outline, a solid 2-wide line, text fitting off, padding "0" and images
		// aligned top-left.
		root.setType(rectangleType);
		rectangleType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		rectangleType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		rectangleType.setDefaultValue("com.obvino.text", new TextProperty());
		rectangleType.setDefaultValue("com.obvino.shape type", Constants.SHAPE_TYPE_RECTANGLE);
		// 140 by 80 is also the default size of the Symbol and TwoLineSymbol types.
		rectangleType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(140, 80)));
		// Line width, padding and port label size are stored as strings ("2", "0", "6"), not as
		// numbers.
		rectangleType.setDefaultValue("com.obvino.lineWidth", "2");
		rectangleType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		rectangleType.setDefaultValue("com.obvino.fit to text", Constants.OFF);
		rectangleType.setDefaultValue("com.obvino.padding", "0");
		rectangleType.setDefaultValue("com.obvino.image align", Constants.ALIGN_TOPLEFT);

		rectangleType.addAttribute("com.obvino.location");
		rectangleType.addAttribute("com.obvino.shape size");
		/* snap location = [ON, OFF]; snap size = [ON, OFF] */
		snapOptions = new HashMap();
		snapOptions.put("com.obvino.snap type",Constants.SNAP_EDGE);
		snapOptions.put("com.obvino.snap location", Constants.ON);
		snapOptions.put("com.obvino.snap size", Constants.ON);
		rectangleType.setDefaultValue("com.obvino.snap options", new SnapOptionsProperty(snapOptions));

		// Adds hover text, help text, an empty copy expression and an empty URL; the rectangle
		// sets no expression of its own, so it keeps the empty one.
		addCommonProperties(rectangleType);
		// Rectangles can hold ports, named "port", and rich text labels.
		rectangleType.addPossibleChild("port", PORT_TYPE);
		rectangleType.addPossibleChild(LABEL_TYPE);

		// Link type.
		ObjectType linkType = new ObjectType(LINK_TYPE, null, Link.class.getName(), "icons/Link.gif", true, new HashMap());
		// Plain link: width "1", solid, no decorator at either end, black, manual router, empty
		// text and no bendpoints.
		root.setType(linkType);
		linkType.setDefaultValue("com.obvino.lineWidth", "1");
		linkType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		linkType.setDefaultValue("com.obvino.sourceDecorator", Constants.DECORATION_NONE);
		linkType.setDefaultValue("com.obvino.targetDecorator", Constants.DECORATION_NONE);
		linkType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		linkType.setDefaultValue("com.obvino.router", Constants.ROUTER_MANUAL);
		linkType.setDefaultValue("com.obvino.text", new TextProperty());
		// Each link-like type gets its own new ArrayList, so no two types share one bendpoints
		// default object.
		linkType.setDefaultValue("com.obvino.bendpoints", new ArrayList());
		linkType.addAttribute("com.obvino.source");
		linkType.addAttribute("com.obvino.target");
		linkType.addAttribute("com.obvino.link offers");
		// Links may carry labels; the three leg types below declare no children.
		linkType.addPossibleChild(LABEL_TYPE);

		// Port type.
		ObjectType portType = new ObjectType(PORT_TYPE, null, Port.class.getName(), "icons/Port.gif", false, new HashMap());
		// Ports default to a 5 by 5 ellipse with a 2-wide black outline on white and an empty
		// stoichiometric coefficient.
		root.setType(portType);
		portType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(5,5)));
		portType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		portType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		portType.setDefaultValue("com.obvino.lineWidth", "2");
		portType.setDefaultValue("com.obvino.text", new TextProperty());
		portType.setDefaultValue("com.obvino.shape type", Constants.SHAPE_TYPE_ELLIPSE);
		// The coefficient default is an empty string, not a number.
		portType.setDefaultValue("com.obvino.stoichiometric coefficient", "");
		
		portType.addAttribute("com.obvino.location");
		portType.addAttribute("com.obvino.port type");
		portType.addPossibleChild(LABEL_TYPE);
		
		// Called after the port's own defaults; ports set no copy expression, so the empty one
		// from this call stays.
		addCommonProperties(portType);

		// Leg type.
		ObjectType legType = new ObjectType(LEG_TYPE, LINK_TYPE, ReactionLeg.class.getName(), "icons/Link.gif", false, new HashMap());
		// Unlike the top-level types, the leg types pass LINK_TYPE as the second constructor
		// argument and are built on ReactionLeg.
		root.setType(legType);
		legType.setDefaultValue("com.obvino.lineWidth", "1");
		legType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		legType.setDefaultValue("com.obvino.targetDecorator", Constants.DECORATION_NONE);
		legType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		// Process arrows use the ROUTER_REACTIONLEG router; the plain link and the central arrow
		// use ROUTER_MANUAL.
		legType.setDefaultValue("com.obvino.router", Constants.ROUTER_REACTIONLEG);
		legType.setDefaultValue("com.obvino.text", new TextProperty());
		legType.setDefaultValue("com.obvino.bendpoints", new ArrayList());
		legType.addAttribute("com.obvino.source");
		legType.addAttribute("com.obvino.target");
		legType.addAttribute("com.obvino.symbol angle");
		// Besides source and target, process arrows take the symbol angle and link offsets as
		// attributes.
		legType.addAttribute("com.obvino.link offers");

		// CENTRAL LEG
		ObjectType centralLegType = new ObjectType(CENTRAL_LEG_TYPE, LINK_TYPE, ReactionLeg.class.getName(), "icons/Link.gif", false, new HashMap());
		// The central arrow matches the process arrow except that it routes manually and has no
		// "link offers" attribute.
		root.setType(centralLegType);
		centralLegType.setDefaultValue("com.obvino.lineWidth", "1");
		centralLegType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		centralLegType.setDefaultValue("com.obvino.targetDecorator", Constants.DECORATION_NONE);
		centralLegType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		centralLegType.setDefaultValue("com.obvino.router", Constants.ROUTER_MANUAL);
		centralLegType.setDefaultValue("com.obvino.text", new TextProperty());
		centralLegType.setDefaultValue("com.obvino.bendpoints", new ArrayList());

		centralLegType.addAttribute("com.obvino.source");
		centralLegType.addAttribute("com.obvino.target");
		centralLegType.addAttribute("com.obvino.symbol angle");

		// Symbol Type.

		ObjectType symbolType = new ObjectType(SYMBOL_TYPE, null, Symbol.class.getName(), "icons/Sym.gif", true, new HashMap());
		// One-line process symbol: white fill, black outline, empty text, 140 by 80, placed by
		// location with top and bottom link references and a geometric centre.
		root.setType(symbolType);
		symbolType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		symbolType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		symbolType.setDefaultValue("com.obvino.text", new TextProperty());
		symbolType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(140, 80)));
		symbolType.addAttribute("com.obvino.location");
		// Only the top and bottom links are attributes here; the two-line symbol uses the four
		// corner links instead.
		symbolType.addAttribute("com.obvino.top link");
		symbolType.addAttribute("com.obvino.bottom link");
		symbolType.addAttribute("com.obvino.geom center");
		symbolType.addAttribute("com.obvino.Direction");
		
		symbolType.setDefaultValue("com.obvino.exp_separator", "");
		symbolType.setDefaultValue("com.obvino.regexp", "");
		// Direction starts at Integer 0; the two-line symbol sets no direction default or
		// attribute.
		symbolType.setDefaultValue("com.obvino.Direction", new Integer(0));
		
		// Same snap settings as the rectangle: edge snapping with location and size both ON.
		snapOptions = new HashMap();
		snapOptions.put("com.obvino.snap type",Constants.SNAP_EDGE);
		snapOptions.put("com.obvino.snap location", Constants.ON);
		snapOptions.put("com.obvino.snap size", Constants.ON);
		symbolType.setDefaultValue("com.obvino.snap options", new SnapOptionsProperty(snapOptions));

		// addCommonProperties sets "copy expression" to an empty string, so the expression is set
		// afterwards, as the two-line symbol and free form types do.
		addCommonProperties(symbolType);
		symbolType.setDefaultValue("com.obvino.copy expression", "$parent.mapName: $sources.target.text@ + $ = $targets.target.text@ + $");
		// Symbols accept ports, process arrows and central arrows under fixed names, plus labels.
		symbolType.addPossibleChild("port", PORT_TYPE);
		symbolType.addPossibleChild("process arrow", LEG_TYPE);
		symbolType.addPossibleChild("process central arrow", CENTRAL_LEG_TYPE);
		symbolType.addPossibleChild(LABEL_TYPE);

		// TWO LINE SYMBOL TYPE.

		ObjectType twoLineSymbolType = new ObjectType(TWOLINE_SYMBOL_TYPE, null, TwoLineSymbol.class.getName(), "icons/BiSym.gif", true, new HashMap());
		// Two-line symbol: same colours, text and size as Symbol, with four corner link references
		// and left, right and geometric centre points.
		root.setType(twoLineSymbolType);
		twoLineSymbolType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		twoLineSymbolType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		twoLineSymbolType.setDefaultValue("com.obvino.text", new TextProperty());
		twoLineSymbolType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(140, 80)));
		
		twoLineSymbolType.addAttribute("com.obvino.location");
		// Corner references use the hidden ids topleftlnk, bottomleftlnk, toprightlnk and
		// bottomrightlnk registered earlier.
		twoLineSymbolType.addAttribute("com.obvino.topleftlnk");
		twoLineSymbolType.addAttribute("com.obvino.bottomleftlnk");
		twoLineSymbolType.addAttribute("com.obvino.toprightlnk");
		twoLineSymbolType.addAttribute("com.obvino.bottomrightlnk");
		twoLineSymbolType.addAttribute("com.obvino.geom center");
		twoLineSymbolType.addAttribute("com.obvino.left center");
		twoLineSymbolType.addAttribute("com.obvino.right center");
		
		twoLineSymbolType.setDefaultValue("com.obvino.exp_separator", "");
		twoLineSymbolType.setDefaultValue("com.obvino.regexp", "");

		snapOptions = new HashMap();
		snapOptions.put("com.obvino.snap type",Constants.SNAP_EDGE);
		snapOptions.put("com.obvino.snap location", Constants.ON);
		snapOptions.put("com.obvino.snap size", Constants.ON);
		twoLineSymbolType.setDefaultValue("com.obvino.snap options", new SnapOptionsProperty(snapOptions));
		
		addCommonProperties(twoLineSymbolType);
		
		// Comes after addCommonProperties on purpose, because that method resets the copy
		// expression to an empty string. The symbol type likewise sets its expression
		// after calling addCommonProperties.
		twoLineSymbolType.setDefaultValue("com.obvino.copy expression", "$parent.mapName: $sources.target.text@ + $ = $targets.target.text@ + $");
		twoLineSymbolType.addPossibleChild("port", PORT_TYPE);
		twoLineSymbolType.addPossibleChild("process arrow", LEG_TYPE);
		twoLineSymbolType.addPossibleChild("process central arrow", CENTRAL_LEG_TYPE);
		twoLineSymbolType.addPossibleChild(LABEL_TYPE);
		
		
		// Label Type.
		ObjectType labelType = new ObjectType(LABEL_TYPE, null, RichTextLabel.class.getName(), "icons/SimpleLabel.gif", true, new HashMap());
		// Label type: solid 1-wide line, white background, black foreground, port size "6",
		// automatic label position, and a size of -1 by -1.
		root.setType(labelType);
		labelType.setDefaultValue("com.obvino.lineWidth", "1");
		labelType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		labelType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		labelType.setDefaultValue("com.obvino.label port size", "6");
		labelType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(-1, -1)));
		labelType.setDefaultValue("com.obvino.text", new TextProperty());
		labelType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		labelType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		labelType.setDefaultValue("com.obvino.label position", Constants.LABEL_POSITION_AUTO);
		// Labels hold their leaders list and follow offset as attributes, both registered as
		// hidden properties.
		labelType.addAttribute("com.obvino.leaders");
		labelType.addAttribute("com.obvino.follow offset");
		labelType.addAttribute("com.obvino.location");

		// Labels get the common defaults last and set no expression, so the copy expression stays
		// empty.
		addCommonProperties(labelType);
		
		// Free Form Process Type.

		ObjectType freeFormType = new ObjectType(FREEFORM_TYPE, null, FreeFormProcess.class.getName(), "icons/Port.gif", true, new HashMap());
		// Free form process: a 9 by 9 ellipse with a 2-wide black outline on white, reusing the
		// port icon.
		root.setType(freeFormType);
		freeFormType.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(9,9)));
		freeFormType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		freeFormType.setDefaultValue("com.obvino.backgroundColor", new RGB(255,255,255));
		freeFormType.addAttribute("com.obvino.location");
		freeFormType.setDefaultValue("com.obvino.lineWidth", "2");
		freeFormType.setDefaultValue("com.obvino.text", new TextProperty());
		freeFormType.setDefaultValue("com.obvino.shape type", Constants.SHAPE_TYPE_ELLIPSE);
		Map snapOptionsF = new HashMap();
		// Unlike the other types, free form processes snap by centre, with location on and size
		// off; snapOptionsF is a separate map for the same reason as above.
		snapOptionsF.put("com.obvino.snap type", Constants.SNAP_CENTER);
		snapOptionsF.put("com.obvino.snap location", Constants.ON);
		snapOptionsF.put("com.obvino.snap size", Constants.OFF);
		freeFormType.setDefaultValue("com.obvino.snap options", new SnapOptionsProperty(snapOptionsF));
		freeFormType.addAttribute("com.obvino.port type");
		freeFormType.setDefaultValue("com.obvino.copy expression", "");

		freeFormType.addPossibleChild(LABEL_TYPE);
		// Called after the free form defaults and before the expression, which is then set to the
		// same pattern as both symbol types, with empty separators.
		addCommonProperties(freeFormType);
		freeFormType.setDefaultValue("com.obvino.copy expression", "$parent.mapName: $sources.target.text@ + $ = $targets.target.text@ + $");
		freeFormType.setDefaultValue("com.obvino.exp_separator", "");
		freeFormType.setDefaultValue("com.obvino.regexp", "");
		
		// Free Form Process Arrow type.
		ObjectType freeFormLegType = new ObjectType(FREEFORM_LEG_TYPE, LINK_TYPE, ReactionLeg.class.getName(), "icons/Link.gif", true, new HashMap());
		// Free form arrow: same defaults and attributes as the process arrow, but with true as the
		// fifth constructor argument where the process arrow passes false.
		root.setType(freeFormLegType);
		freeFormLegType.setDefaultValue("com.obvino.lineWidth", "1");
		freeFormLegType.setDefaultValue("com.obvino.lineStyle", Constants.LINE_SOLID);
		freeFormLegType.setDefaultValue("com.obvino.targetDecorator", Constants.DECORATION_NONE);
		freeFormLegType.setDefaultValue("com.obvino.foregroundColor", new RGB(0,0,0));
		freeFormLegType.setDefaultValue("com.obvino.router", Constants.ROUTER_REACTIONLEG);
		freeFormLegType.setDefaultValue("com.obvino.text", new TextProperty());
		freeFormLegType.setDefaultValue("com.obvino.bendpoints", new ArrayList());
		freeFormLegType.addAttribute("com.obvino.source");
		freeFormLegType.addAttribute("com.obvino.target");
		freeFormLegType.addAttribute("com.obvino.symbol angle");
		freeFormLegType.addAttribute("com.obvino.link offers");


		// FINALIZATION
		ContextFactory.saveContext(root);
	}


	/**
	 * Adds properties which are common to all shape Object types.
	 * @param type
	 */
	private static void addCommonProperties(ObjectType type) throws DAOException
	{
		// Each call creates new TextProperty objects, so no two types share one hover or help text
		// default.
		type.setDefaultValue("com.obvino.hover text", new TextProperty());
		type.setDefaultValue("com.obvino.help text", new TextProperty());
		// Overwrites any copy expression the type already has, which is why callers set their own
		// expression only after calling this method.
		type.setDefaultValue("com.obvino.copy expression", "");		

		type.setDefaultValue("com.obvino.shape url", "");
	}


	/**
	 * Returns 1 on the first shared type that differs, -1 when types are only added, else 0; e.g.
	 * existing {A, B} and new {A, B, C} with equal A and B give -1 and append C's ObjectType to
	 * diff, while new {A', C} with A' not equal to A gives 1 and leaves diff untouched. Types
	 * present only in existingContext are ignored.
	 */
	public static final int compareContexts(Context newContext, Context existingContext, List diff)
	{
		int rc = 0;
		// First pass walks the existing context and looks each type id up in the new context; ids
		// missing from the new context are skipped.
		Iterator c2Types = existingContext.getTypes().entrySet().iterator();
		while ( c2Types.hasNext() )
		{
			Map.Entry element = (Map.Entry) c2Types.next();
			ObjectType type = newContext.getType((String)element.getKey());
			// Equality is decided by ObjectType.equals; a mismatch is written to standard error
			// with both context names.
			if (type != null && !type.equals(element.getValue()) )
			{
				System.err.println("Type "+newContext.getName()+"."+type.getName()+" is not equal to "+ existingContext.getName()+"."+((ObjectType)element.getValue()).getName());
				rc = 1;
				// Stops at the first difference, so later mismatches are neither reported nor
				// checked.
				break;
			}
		}

		// A changed type makes the result 1 at once, without the second pass.
		if (rc != 0)
			return rc;

		// Second pass finds ids in the new context that the existing one lacks; with an empty
		// existing context every new type lands in diff.
		Iterator c1Types = newContext.getTypes().entrySet().iterator();
		while ( c1Types.hasNext() )
		{
			Map.Entry element = (Map.Entry) c1Types.next();
			ObjectType type = existingContext.getType((String)element.getKey());
			// Only additions count here; types found in both were already compared above.
			if (type == null)
			{
				rc = -1;
				// diff receives the ObjectType value, not its id, and must be non-null whenever a
				// type is added, or add throws NullPointerException.
				diff.add(element.getValue());
				// Added element
			}
		}

		// Stays 0 when nothing was added and no shared type differs, including when both contexts
		// have no types.
		return rc;
	}

}
