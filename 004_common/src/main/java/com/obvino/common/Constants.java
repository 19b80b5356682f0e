package com.obvino.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Holds the shared property keys, enumerated values and default maps used across the editor. The
 * class is abstract and has only static members, so it serves as a namespace and is never
 * instantiated.
 */
public abstract class Constants {

    /**
     * This equals DEFAULT_ROOT_FOLDER_NAME but is a separate constant, so changing one does not
     * change the other.
     */
    public static final String ROOT_CONTEXT_NAME    = "root"; //$NON-NLS-1$

    /**
     * The leading dot is part of the folder name; lookups compare against this exact string.
     */
    public static final String TEMPLATES_FOLDER_NAME= ".Templates"; //$NON-NLS-1$

    public static final String MAP_CONTEXT_PROPERTY = "map context property"; //$NON-NLS-1$

    public static final String MAP_CONTEXT_LABEL_PROPERTY = "map context label property"; //$NON-NLS-1$

    /**
     * Keys without the HARDCODED_NAMESPACE prefix live in a different key space from the prefixed
     * keys below, so they cannot collide with them even when the suffix text matches.
     */
    public static final String REF_PROPERTY = "prop reference";          //$NON-NLS-1$

    public static final String DEFAULT_MAP_NAME = "New Pathway";  //$NON-NLS-1$

    public static final String USERNAME_PREFERENCE = "username"; //$NON-NLS-1$

    /**
     * The clipboard format names come in pairs, one per platform. Code reading rich text or HTML
     * from the clipboard has to try both names of a pair to work on each system.
     */
    public static final String RTF_CLIPBORAD_FORMAT = "Rich Text Format";  //$NON-NLS-1$
    public static final String MAC_RTF_CLIPBORAD_FORMAT = "RTF";  //$NON-NLS-1$
    public static final String HTML_CLIPBORAD_FORMAT = "HTML Format";  //$NON-NLS-1$
    public static final String MAC_HTML_CLIPBORAD_FORMAT = "HTML";  //$NON-NLS-1$

    /**
     * The trailing dot is part of the prefix. Every prefixed key below is this string followed by
     * a suffix, for example HARDCODED_NAMESPACE + "text" gives "com.obvino.text". Changing the
     * prefix changes every such key at once.
     */
    public static final String HARDCODED_NAMESPACE = "com.obvino."; //$NON-NLS-1$

    public static final String IMAGE_SHOW_TYPE = HARDCODED_NAMESPACE + "image show type"; //$NON-NLS-1$

        /**
         * This key and the ones down to BOTTOM_RIGHT_LINK_PROPERTY are built from the shared
         * prefix. Their suffixes must stay distinct, because two keys with the same text would
         * address the same property.
         */
        public static final String PALETTE_ENTRY_PROPERTY = HARDCODED_NAMESPACE + "Palette entry"; //$NON-NLS-1$

        public static final String SEARCHEABLE_OBJECT_PROPERTY = HARDCODED_NAMESPACE
                + "Searcheable object"; //$NON-NLS-1$

        public static final String BOTTOM_PORT_PROPERTY = HARDCODED_NAMESPACE
                + "bottom port"; 			//$NON-NLS-1$

        public static final String TOP_PORT_PROPERTY = HARDCODED_NAMESPACE
                + "top port"; 			//$NON-NLS-1$

        /**
         * LINK1_PROPERTY and LINK2_PROPERTY differ only in their last character, so take care when
         * editing either suffix.
         */
        public static final String LINK1_PROPERTY = HARDCODED_NAMESPACE
                + "link1"; 			//$NON-NLS-1$

        public static final String LINK2_PROPERTY = HARDCODED_NAMESPACE
                + "link2"; 			//$NON-NLS-1$

        public static final String TOP_LEFT_PROPERTY = HARDCODED_NAMESPACE
                + "topleftport"; 			//$NON-NLS-1$

        public static final String TOP_RIGHT_PROPERTY = HARDCODED_NAMESPACE
                + "toprightport"; 			//$NON-NLS-1$

        public static final String BOTTOM_LEFT_PROPERTY = HARDCODED_NAMESPACE
                + "bottomleftport"; 			//$NON-NLS-1$

        public static final String BOTTOM_RIGHT_PROPERTY = HARDCODED_NAMESPACE
                + "bottomrightport"; 			//$NON-NLS-1$

        public static final String TOP_LEFT_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "topleftlnk"; 			//$NON-NLS-1$

        public static final String TOP_RIGHT_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "toprightlnk"; 			//$NON-NLS-1$

        public static final String BOTTOM_LEFT_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "bottomleftlnk"; 			//$NON-NLS-1$

        public static final String BOTTOM_RIGHT_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "bottomrightlnk"; 			//$NON-NLS-1$

        /**
         * This constant represents the coordinates (location) of the editor-part.
         *
         * @type String
         */
        public static final String LOCATION_PROPERTY = HARDCODED_NAMESPACE
                + "location"; //$NON-NLS-1$

        /**
         * This constant represents the size of the editor-part.
         *
         * @type String
         */
        public static final String SIZE_PROPERTY = HARDCODED_NAMESPACE + "size";

        /**
         * This constant represents the size of the shape elements.
         *
         * @type String
         */
        public static final String SHAPE_SIZE_PROPERTY = HARDCODED_NAMESPACE
                + "shape size";

        /**
         * This constants represent the type of router for connection line.
         *
         * @type String
         */
        public static final String ROUTER_PROPERTY = HARDCODED_NAMESPACE + "router"; //$NON-NLS-1$

        /**
         * This constant represents the text displayed with the editor-part.
         *
         * @type String
         */
        public static final String TEXT_PROPERTY = HARDCODED_NAMESPACE + "text"; //$NON-NLS-1$

        /**
         * The hover text and help text keys are separate entries from TEXT_PROPERTY. Only
         * TEXT_PROPERTY is placed in AUXILIARY_PROPERTIES.
         */
        public static final String HOVER_TEXT_PROPERTY = HARDCODED_NAMESPACE
                + "hover text";//$NON-NLS-1$

        public static final String HELP_TEXT_PROPERTY = HARDCODED_NAMESPACE
                + "help text";//$NON-NLS-1$

        /**
         * This constant represents an image that will be displayed by the
         * editor-part.
         *
         * @type String
         */
        public static final String IMAGE_PROPERTY = HARDCODED_NAMESPACE + "image"; //$NON-NLS-1$

        /**
         * This constant represents the alignment of the image that is displayed
         * by the editor-part.
         *
         * @type String
         */
        public static final String IMAGEALIGN_PROPERTY = HARDCODED_NAMESPACE
                + "image align"; //$NON-NLS-1$

        /**
         * This constant represents the text displayed by the editor-part without
         * controls.
         *
         * @type String
         */
        public static final String SIMPLE_TEXT_PROPERTY = HARDCODED_NAMESPACE
                + "simple text"; //$NON-NLS-1$

        /**
         * TEXTS_PROPERTY differs from TEXT_PROPERTY only by its trailing "s", so the two are
         * distinct keys.
         */
        public static final String TEXTS_PROPERTY = HARDCODED_NAMESPACE + "texts"; //$NON-NLS-1$

        /**
         * This constant represents the name of the map.
         *
         * @type String
         */
        public static final String MAPNAME_PROPERTY = HARDCODED_NAMESPACE + "mapName"; //$NON-NLS-1$

        /**
         * This constant represents the list of children editor-parts.
         *
         * @type String
         */
        public static final String CHILDREN_PROPERTY = HARDCODED_NAMESPACE
                + "children"; //$NON-NLS-1$

        /**
         * This constant represents the list of bendpoints for the connections.
         *
         * @type String
         */
        public static final String BENDPOINTS_PROPERTY = HARDCODED_NAMESPACE
                + "bendpoints";//$NON-NLS-1$

        /**
         * This constant represents decorator for source end-part of connection.
         *
         * @type String
         */
        public static final String SOURCE_DECORATOR_PROPERTY = HARDCODED_NAMESPACE
                + "sourceDecorator";//$NON-NLS-1$

        /**
         * This constant represents decorator for target end-part of connection.
         *
         * @type String
         */
        public static final String TARGET_DECORATOR_PROPERTY = HARDCODED_NAMESPACE
                + "targetDecorator";//$NON-NLS-1$

        /**
         * This constant represents the target end-part of connection.
         *
         * @type String
         */
        public static final String TARGET_PROPERTY = HARDCODED_NAMESPACE
                + "target";//$NON-NLS-1$

        /**
         * This constant represents the source end-part of connection.
         *
         * @type String
         */
        public static final String SOURCE_PROPERTY = HARDCODED_NAMESPACE
                + "source";//$NON-NLS-1$

        /**
         * This constant represents the background color for the editor-part.
         *
         * @type String
         */
        public static final String BACKGROUND_COLOR_PROPERTY = HARDCODED_NAMESPACE
                + "backgroundColor";//$NON-NLS-1$

        /**
         * This constant represents the foreground (main) color for the
         * editor-part.
         *
         * @type String
         */
        public static final String FOREGROUND_COLOR_PROPERTY = HARDCODED_NAMESPACE
                + "foregroundColor";//$NON-NLS-1$

        /**
         * The temporary colour keys are separate from FOREGROUND_COLOR_PROPERTY and
         * BACKGROUND_COLOR_PROPERTY. Only the non-temporary keys are listed in
         * INTERNAL_PROPERTIES.
         */
        public static final String TMP_FOREGROUND_COLOR_PROPERTY = HARDCODED_NAMESPACE
                + "tmpForegroundColor";//$NON-NLS-1$

        public static final String TMP_BACKGROUND_COLOR_PROPERTY = HARDCODED_NAMESPACE
                + "tmpBackgroundColor";//$NON-NLS-1$

        /**
         * This constant represents the style of the borders line for the
         * editor-part.
         *
         * @type String
         */
        public static final String LINE_STYLE_PROPERTY = HARDCODED_NAMESPACE
                + "lineStyle"; //$NON-NLS-1$

        /**
         * This constant represents the width of the border line for the
         * editor-part.
         *
         * @type String
         */
        public static final String LINE_WIDTH_PROPERTY = HARDCODED_NAMESPACE
                + "lineWidth"; //$NON-NLS-1$

        /**
         * This constant represents the grid property of the diagram.
         *
         * @type String
         */
        public static final String GRID_PROPERTY = HARDCODED_NAMESPACE + "grid"; //$NON-NLS-1$

        /**
         * This constant represents the grid size property of the diagram.
         *
         * @type String
         */
        public static final String GRID_SIZE = HARDCODED_NAMESPACE + "gridSize"; //$NON-NLS-1$

        /**
         * This constant represents the compound property of editor-part.
         *
         * @type String
         */
        public static final String COMPOUND_PROPERTY = HARDCODED_NAMESPACE
                + "compound property";//$NON-NLS-1$

        /**
         * This constant represents the center of the editor-part.
         *
         * @type String
         */
        public static final String GEOM_CENTER_PROPERTY = HARDCODED_NAMESPACE
                + "geom center";//$NON-NLS-1$

        /**
         * This constant represents the left center of the editor-part.
         *
         * @type String
         */
        public static final String LEFT_CENTER_PROPERTY = HARDCODED_NAMESPACE
                + "left center";//$NON-NLS-1$

        /**
         * This constant represents the right center of the editor-part.
         *
         * @type String
         */
        public static final String RIGHT_CENTER_PROPERTY = HARDCODED_NAMESPACE
                + "right center";//$NON-NLS-1$

        /**
         * This constant represents the left center of the editor-part, moved on
         * the line's width.
         *
         * @type String
         */
        public static final String LEFT_ORTH_CENTER_PROPERTY = HARDCODED_NAMESPACE
                + "left orthogonal center";//$NON-NLS-1$

        /**
         * This constant represents the right center of the editor-part, moved on
         * the line's width.
         *
         * @type String
         */
        public static final String RIGHT_ORTH_CENTER_PROPERTY = HARDCODED_NAMESPACE
                + "right orthogonal center";//$NON-NLS-1$

        /**
         * This constant represents the mutual align of the editor-part.
         *
         * @type String
         */
        public static final String ALIGN_PROPERTY = HARDCODED_NAMESPACE + "align"; //$NON-NLS-1$

        /**
         * This constant represents the distance between lines.
         *
         * @type String
         */
        public static final String LINK_OFFSET = HARDCODED_NAMESPACE
                + "link offer"; //$NON-NLS-1$

        /**
         * The value strings read "link offer" and "link offers", not "offset". The key is the
         * string itself, so changing the text would change which stored property is addressed.
         */
        public static final String LINK_OFFSETS = HARDCODED_NAMESPACE
                + "link offers"; //$NON-NLS-1$

        /**
         * LEADER_PROPERTY, LEADERS_PROPERTY and LEADERS_PROPERTY_DIRECT are three distinct keys
         * even though their names are similar.
         */
        public static final String LEADER_PROPERTY = HARDCODED_NAMESPACE + "leader"; //$NON-NLS-1$

        public static final String LEADERS_PROPERTY = HARDCODED_NAMESPACE
                + "leaders"; //$NON-NLS-1$

        public static final String LEADERS_PROPERTY_DIRECT = HARDCODED_NAMESPACE
                + "leaders direct"; //$NON-NLS-1$

        public static final String LEADER_REPLACE = HARDCODED_NAMESPACE
                + "leader replace"; //$NON-NLS-1$

        /**
         * This key has a Point(0,0) default in INTERNAL_PROPERTY_DEFAULTS.
         */
        public static final String FOLLOW_LEADER_HANDLE_OFFSET = HARDCODED_NAMESPACE
                + "follow leader handle offset"; //$NON-NLS-1$

        public static final String FOLLOW_LEADER = HARDCODED_NAMESPACE
                + "follow leader"; //$NON-NLS-1$

        /**
         * This key has a Dimension(0,0) default in INTERNAL_PROPERTY_DEFAULTS. Its default is a
         * size, unlike the Point defaults used for the handle offset and location.
         */
        public static final String FOLLOW_OFFSET = HARDCODED_NAMESPACE
                + "follow offset"; //$NON-NLS-1$

        /**
         * The value text is "snap to grid". It is unrelated to the SNAP_OPTIONS, SNAP_TYPE,
         * SNAP_LOCATION and SNAP_SIZE keys below.
         */
        public static final String SNAP_PROPERTY = HARDCODED_NAMESPACE
                + "snap to grid"; //$NON-NLS-1$

        public static final String TOP_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "top link"; //$NON-NLS-1$

        public static final String BOTTOM_LINK_PROPERTY = HARDCODED_NAMESPACE
                + "bottom link"; //$NON-NLS-1$

        /**
         * Top layer
         */
        public static final String TOP_LAYER_PROPERTY = HARDCODED_NAMESPACE
                + "top layer";

        /**
         * The value of gap between rows of the objects on the diagram
         */
        public static final String GAP_SIZE_PROPERTY = HARDCODED_NAMESPACE
                + "gap size";

        /**
         * The orientation of the objects (horizontal or vertical) which
         * determine the transposition of the objects
         */
        public static final String ORIENTATION_PROPERTY = HARDCODED_NAMESPACE
                + "orientation";

        /**
         * The maximal number of the cells in the line
         */
        public static final String MAXCELLS_PROPERTY = HARDCODED_NAMESPACE
                + "maxCells";

        /**
         * The port, direction and label keys follow the same prefix scheme as the keys above.
         * DIRECTION_PROPERTY is the only one whose suffix starts with a capital letter, and keys
         * are compared case-sensitively.
         */
        public static final String SELECTION_PROPERTY = HARDCODED_NAMESPACE
                + "selection"; //$NON-NLS-1$

        public static final String LABEL_PORT_SIZE = HARDCODED_NAMESPACE
                + "label port size"; //$NON-NLS-1$

        public static final String PORT_TYPE_PROPERTY = HARDCODED_NAMESPACE
                + "port type"; //$NON-NLS-1$

        public static final String DIRECTION_PROPERTY = HARDCODED_NAMESPACE
                + "Direction";  //$NON-NLS-1$

        public static final String CHILD_PORT_TYPE = HARDCODED_NAMESPACE
                + "child port type"; //$NON-NLS-1$

        public static final String STOICHIOMETRIC_COEFFICIENT_PROPERTY = HARDCODED_NAMESPACE
                + "stoichiometric coefficient"; //$NON-NLS-1$

        public static final String MICROLABEL_LOCATION = HARDCODED_NAMESPACE
                + "microlabel location"; //$NON-NLS-1$

        /**
         * Property where proxy object for component stored
         *
         * @type String
         */
        public static final String PROXY_PROPERTY = HARDCODED_NAMESPACE
                + "proxy"; //$NON-NLS-1$

        /**
         * Property where the tooltip for element can be stored
         */
        public static final String TOOLTIP_PROPERTY = HARDCODED_NAMESPACE
                + "tooltip";

        /**
         * Property that define resize of component as complete text resize
         */
        public static final String FIT_TO_TEXT_PROPERTY = HARDCODED_NAMESPACE
                + "fit to text";

    /**
     * This key is a member of STATIC_PROPERTIES.
     */
    public static final String EXPRESSION_SEPARATOR_PROPERTY = HARDCODED_NAMESPACE
            + "exp_separator";//$NON-NLS-1$

    /**
     * This key is a member of STATIC_PROPERTIES.
     */
    public static final String PORT_PROPERTY_NAME_PROPERTY = HARDCODED_NAMESPACE
            + "port_prop_name";//$NON-NLS-1$

    /**
     * This key is a member of STATIC_PROPERTIES.
     */
    public static final String REGEXP_PROPERTY = HARDCODED_NAMESPACE + "regexp";//$NON-NLS-1$

    /**
     * SNAP_TYPE_PROPERTY takes one of the SNAP_EDGE or SNAP_CENTER values declared below.
     */
    public static final String SNAP_OPTIONS_PROPERTY = HARDCODED_NAMESPACE
        + "snap options"; //$NON-NLS-1$

    public static final String SNAP_TYPE_PROPERTY = HARDCODED_NAMESPACE + "snap type"; //$NON-NLS-1$

    public static final String SNAP_LOCATION_PROPERTY = HARDCODED_NAMESPACE
            + "snap location"; //$NON-NLS-1$

    public static final String SNAP_SIZE_PROPERTY = HARDCODED_NAMESPACE
        + "snap size";

    /**
     * This key takes one of the LABEL_POSITION_* values declared below, which run from 0 to 9.
     */
    public static final String LABEL_POSITION_PROPERTY = HARDCODED_NAMESPACE
        + "label position"; //$NON-NLS-1$

    /**
     * This key is a member of STATIC_PROPERTIES.
     */
    public static final String COPYEXP_PROPERTY = HARDCODED_NAMESPACE
            + "copy expression"; //$NON-NLS-1$

    public static final String SOURCE_LINKS_PROPERTY = HARDCODED_NAMESPACE + "source links"; //$NON-NLS-1$

    public static final String TARGET_LINKS_PROPERTY = HARDCODED_NAMESPACE + "target links"; //$NON-NLS-1$

    public static final String PARENT_PROPERTY = HARDCODED_NAMESPACE + "parent"; //$NON-NLS-1$

    /**
     * This key takes one of the SHAPE_TYPE_* values declared below, which run from 0 to 11.
     */
    public static final String SHAPE_TYPE_PROPERTY = HARDCODED_NAMESPACE
        + "shape type"; //$NON-NLS-1$

    public static final String SHAPE_URL_PROPERTY = HARDCODED_NAMESPACE
            + "shape url"; //$NON-NLS-1$

    public static final String PADDING_PROPERTY = HARDCODED_NAMESPACE
            + "padding"; //$NON-NLS-1$

    /**
     * This constant represents the compartment's id.
     *
     * @type String
     */
    public static final String COMPARTMENT_ID_PROPERTY = HARDCODED_NAMESPACE
            + "compartment id"; //$NON-NLS-1$

    /**
     * This constant represents the species's id.
     *
     * @type String
     */
    public static final String SPECIES_ID_PROPERTY = HARDCODED_NAMESPACE + "species id"; //$NON-NLS-1$

    /**
     * This constant represents the reaction's id.
     *
     * @type String
     */
    public static final String REACTION_ID_PROPERTY = HARDCODED_NAMESPACE + "reaction id"; //$NON-NLS-1$

    /**
     * This constant represents the compartment's name.
     *
     * @type String
     */
    public static final String COMPARTMENT_NAME_PROPERTY = HARDCODED_NAMESPACE
            + "compartment name"; //$NON-NLS-1$

    /**
     * This constant represents the species's name.
     *
     * @type String
     */
    public static final String SPECIES_NAME_PROPERTY = HARDCODED_NAMESPACE
            + "species name"; //$NON-NLS-1$

    /**
     * This constant represents the reaction's name.
     *
     * @type String
     */
    public static final String REACTION_NAME_PROPERTY = HARDCODED_NAMESPACE
            + "reaction name"; //$NON-NLS-1$

    /**
     * The set is filled by the static block below. It is public and mutable, so any caller can add
     * to it or remove from it, and those changes are seen by every user. The initial capacity of 4
     * matches the four keys added.
     */
    public static final Set STATIC_PROPERTIES = new HashSet(4);
    static {
        // Java runs static initialisers in source order. The keys used here are declared above
        // this block, so they are already set when they are added.
        STATIC_PROPERTIES.add(EXPRESSION_SEPARATOR_PROPERTY);
        STATIC_PROPERTIES.add(PORT_PROPERTY_NAME_PROPERTY);
        STATIC_PROPERTIES.add(REGEXP_PROPERTY);
        STATIC_PROPERTIES.add(COPYEXP_PROPERTY);
    }

    /**
     * This constant is the set of the elements that the part is linked to.
     *
     * @type String
     */
    public static final String INPUTCONNECTIONS = HARDCODED_NAMESPACE
            + "inputConnections";//$NON-NLS-1$

    /**
     * The value text duplicates the input-connection naming style. This key is separate from
     * SOURCE_LINKS_PROPERTY and TARGET_LINKS_PROPERTY.
     */
    public static final String OUTPUTCONNECTIONS = HARDCODED_NAMESPACE
            + "outputConnections";//$NON-NLS-1$

    /**
     * This builds the same string as SOURCE_DECORATOR_PROPERTY, so both constants name one and the
     * same key.
     */
    public static final String SOURCE_DECORATOR = HARDCODED_NAMESPACE
            + "sourceDecorator";//$NON-NLS-1$

    /**
     * This builds the same string as TARGET_DECORATOR_PROPERTY, so both constants name one and the
     * same key.
     */
    public static final String TARGET_DECORATOR = HARDCODED_NAMESPACE
            + "targetDecorator";//$NON-NLS-1$

    /**
         * Symbol anchors property
         */
        public static final String SYMBOL_ANCHORS = HARDCODED_NAMESPACE + "symbol anchors";
        
        /**
     * Symbol angle property
     */
    public static final String SYMBOL_ANGLE = HARDCODED_NAMESPACE + "symbol angle";

        /**
         * Unlike the keys around it, this field is not final, so any code can reassign it at run
         * time.
         */
        public static String SYMBOL_LEFT_ANCHOR = HARDCODED_NAMESPACE + "left anchor";
        
        /**
         * This field is not final either, so it can be reassigned at run time like
         * SYMBOL_LEFT_ANCHOR.
         */
        public static String SYMBOL_RIGHT_ANCHOR = HARDCODED_NAMESPACE + "right anchor";
        /**
     * This constant represents none arrow type (for source and target) for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_NONE = new Integer(0);

    /**
     * This constant represents arrow type for target decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_ARROW = new Integer(1);

    /**
     * This constant represents triangle type (like source decoration in inhibitionProcess) for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_TRIANGLE = new Integer(2);

    /**
     * This constant represents diamond type for source decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_DIAMOND = new Integer(3);

    /**
     * This constant represents bar type (like target decoration in inhibitionProcess) for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_BAR = new Integer(4);

    /**
     * This constant represents doubled triangle type for decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_DOUBLE_TRIANGLE = new Integer(5);

    /**
     * This constant represents doubled bar type for decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_DOUBLE_BAR = new Integer(6);

    /**
     * This constant represents doubled arrow type for decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_DOUBLE_ARROW = new Integer(7);

    /**
     * This constant represents cleavage type for decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_CLEAVAGE = new Integer(8);

    /**
     * This constant represents reverse arrow type for decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_REVERSE_ARROW = new Integer(9);

    /**
     * This constant represents empty diamnond type for source decoration. for
     * energyVisualObjects connections.
     *
     * @type Integer
     */
    public final static Integer DECORATION_EMPTY_DIAMOND = new Integer(10);

    /**
     * This constants represent manual type of router for connection line.
     *
     * @type Integer
     */
    public final static Integer ROUTER_MANUAL = new Integer(0);

    /**
     * This constant represents Manhatten type of router for connection line.
     *
     * @type Integer
     */
    public final static Integer ROUTER_MANHATTAN = new Integer(1);

    /**
     * This constant represents Reaction Leg type of router for connection line.
     *
     * @type Integer
     */
    public final static Integer ROUTER_REACTIONLEG = new Integer(2);

    /**
     * The attribute and context keys from here to OBJECT_TYPE_ATTRIBUTE_DESCRIPTION carry no
     * namespace prefix. Their stored names are exactly these literals.
     */
    public final static String FOOTER_ATTRIBUTE = "footer";

    public final static String BODY_ATTRIBUTE = "body";

    public final static String HEADER_ATTRIBUTE = "header";

    public final static String FORMULA_ATTRIBUTE = "formula";

    public final static String ALLOWED_VISUAL_OBJECTS_PROPERTY = "allowed objects";

    public final static String OBJECT_TYPES_PROPERTY = "object types";

    public final static String CONTEXT_NAME_PROPERTY = "context name";

    public final static String CONTEXT_DESCRIPTION_PROPERTY = "context description";

    public final static String OBJECT_TYPE_NAME = "object type name";

    public final static String VISUAL_OBJECT_CLASS = "visual object class";

    public final static String ALLOWED_PROPERTY_TYPES = "allowed property types";

    public final static String OBJECT_ATTRIBUTES = "object type attributes list";

    public final static String OBJECT_MAPPING_PROPERTY = "object mapping";

    public final static String OBJECT_TYPE_ATTRIBUTE_NAME = "object type attribute name";

    public final static String OBJECT_TYPE_VISUAL_ATTRIBUTE_NAME = "object type visual attribute name";

    public final static String OBJECT_TYPE_ATTRIBUTE_DESCRIPTION = "object type attribute description";

    /**
     * The array is public and its elements can be overwritten, so a change made by one caller is
     * visible to every other.
     */
    public static final String[] POSSIBLE_PROPERTY_TYPES = { "Rich Text" //$NON-NLS-1$
        };

    /**
     * This constant represent line style 'Solid'.
     *
     * @type Integer
     */
    public final static Integer LINE_SOLID = new Integer(0);

    /**
     * This constant represent line style 'Dash'.
     *
     * @type Integer
     */
    public final static Integer LINE_DASH = new Integer(1);

    /**
     * This constant represent line style 'Dot'.
     *
     * @type Integer
     */
    public final static Integer LINE_DOT = new Integer(2);

    /**
     * This constant represent line style 'Dash Dot'.
     *
     * @type Integer
     */
    public final static Integer LINE_DASHDOT = new Integer(3);

    /**
     * This constant represent line style 'Dash Dot Dot'.
     *
     * @type Integer
     */
    public final static Integer LINE_DASHDOTDOT = new Integer(4);

    /**
     * This constant represent the alignment of the text of the figure 'Left'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_LEFT = new Integer(0);

    /**
     * This constant represent the alignment of the text of the figure 'Center'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_CENTER = new Integer(1);

    /**
     * This constant represent the alignment of the text of the figure 'Right'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_RIGHT = new Integer(2);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'TopLeft'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_TOPLEFT = new Integer(0);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'BottomLeft'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_BOTTOMLEFT = new Integer(1);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'TopRight'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_TOPRIGHT = new Integer(2);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'BottomRight'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_BOTTOMRIGHT = new Integer(3);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'ImageCenter'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_IMAGECENTER = new Integer(4);

    /**
     * This constant represent the alignment of the image relative to the text
     * 'SizeToFit'.
     *
     * @type Integer
     */
    public final static Integer ALIGN_SIZETOFIT = new Integer(5);

    /**
     * This constant represent the image ion editor-part.
     *
     * @type Integer
     */
    public final static Integer ON = new Integer(0);

    /**
     * This constant represent no image on editor-part.
     *
     * @type Integer
     */
    public final static Integer OFF = new Integer(1);

    /**
     * This constant represents the type of the label 'Center'.
     *
     * @type Integer
     */
    public final static Integer CENTER = new Integer(0);

    /**
     * This constant represents the type of the label 'All'.
     *
     * @type Integer
     */
    public final static Integer ALL = new Integer(1);

    /**
     * This constant represents the type of the label 'Multi'.
     *
     * @type Integer
     */
    public final static Integer MULTI = new Integer(2);

    /**
     * This constant represents the orientation of the label 'Horizontal'.
     *
     * @type Integer
     */
    public final static Integer HORIZONTAL = new Integer(0);

    /**
     * This constant represents the orientation of the label 'Vertical'.
     *
     * @type Integer
     */
    public final static Integer VERTICAL = new Integer(1);

    /**
     * This constant represents the orientation of the label 'Auto'.
     *
     * @type Integer
     */
    public final static Integer AUTO = new Integer(2);

    /**
     * This constant represent the type of the port 'Source' for connection.
     *
     * @type Integer
     */
    public final static Integer PORT_SOURCE = new Integer(0);

    /**
     * This constant represent the type of the port 'Product' for connection.
     *
     * @type Integer
     */
    public final static Integer PORT_PRODUCT = new Integer(1);

    /**
     * This constant represent that there are no connection to the port.
     *
     * @type Integer
     */
    public final static Integer PORT_NONE = new Integer(2);

    /**
     * This constant represent the type of snapping 'Snap to edge'.
     *
     * @type Integer
     */
    public final static Integer SNAP_EDGE = new Integer(0);

    /**
     * This constant represent the type of snapping 'Snap to center'.
     *
     * @type Integer
     */
    public final static Integer SNAP_CENTER = new Integer(1);

    /**
     * This constant represents the position of the label relative to the
     * object 'Auto'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_AUTO = new Integer(0);

    /**
     * This constant represents the position of the label relative to the
     * object 'Top'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_TOP = new Integer(1);

    /**
     * This constant represents the position of the label relative to the
     * object 'TopRight'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_TOPRIGHT = new Integer(2);

    /**
     * This constant represents the position of the label relative to the
     * object 'Right'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_RIGHT = new Integer(3);

    /**
     * This constant represents the position of the label relative to the
     * object 'BottomRight'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_BOTTOMRIGHT = new Integer(4);

    /**
     * This constant represents the position of the label relative to the
     * object 'Bottom'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_BOTTOM = new Integer(5);

    /**
     * This constant represents the position of the label relative to the
     * object 'BottomLeft'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_BOTTOMLEFT = new Integer(6);

    /**
     * This constant represents the position of the label relative to the
     * object 'Left'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_LEFT = new Integer(7);

    /**
     * This constant represents the position of the label relative to the
     * object 'TopLeft'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_TOPLEFT = new Integer(8);

    /**
     * This constant represents the position of the label relative to the
     * object 'Center'.
     *
     * @type Integer
     */
    public final static Integer LABEL_POSITION_CENTER = new Integer(9);

    /**
     * This constants represent common type of shape elements as a rectangle.
     *
     * @type Integer
     */
    public final static Integer SHAPE_TYPE_RECTANGLE = new Integer(0);

    /**
     * This constants represent common type of shape elements as a rounded
     * rectangle.
     *
     * @type Integer
     */
    public final static Integer SHAPE_TYPE_ROUNDED_RECTANGLE = new Integer(1);

    /**
     * This constants represent common type of shape elements as an ellipse.
     *
     * @type Integer
     */
    public final static Integer SHAPE_TYPE_ELLIPSE = new Integer(2);

    /**
     * This constants represent common type of shape elements as a triangle.
     *
     * @type Integer
     */
    public final static Integer SHAPE_TYPE_TRIANGLE = new Integer(3);

        /**
         * This constants represent common type of shape elements as a receptor.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_RECEPTOR = new Integer(4);

        /**
         * This constants represent common type of shape elements as a hexagon.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_HEXAGON = new Integer(5);

        /**
         * This constants represent common type of shape elements as a left
         * parallelogram.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_LPARAL = new Integer(6);

        /**
         * This constants represent common type of shape elements as a right
         * parallelogram.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_RPARAL = new Integer(7);

        /**
         * This constants represent common type of shape elements as a complex.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_COMPLEX = new Integer(8);

        /**
         * This constants represent common type of shape elements as a homo-dimer.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_HOMO_DIMER = new Integer(9);

        /**
         * This constants represent common type of shape elements as a hetero-dimer.
         *
         * @type Integer
         */
        public final static Integer SHAPE_TYPE_HETERO_DIMER = new Integer(10);

    /**
     * This constants represent common type of shape elements as a degradation.
     *
     * @type Integer
     */
    public final static Integer SHAPE_TYPE_DEGRADATION = new Integer(11);

    /**
     * This set contains the names of system attributes that are used only for
     * sorting but do not shown to user.
     *
     * @type Set
     */
    public final static Set AUXILIARY_PROPERTIES = new HashSet();

    static {
        // TEXT_PROPERTY is declared above this block, so it is already set when it is added.
        AUXILIARY_PROPERTIES.add(TEXT_PROPERTY);
    }

    /**
     * Filled by the static block below with six keys. Like the other sets it is public and
     * mutable.
     */
    public final static Set INTERNAL_PROPERTIES = new HashSet();

    static {
        // Each key added here is declared earlier in the file, which source-order static
        // initialisation requires. Otherwise a null would be added.
        INTERNAL_PROPERTIES.add(LOCATION_PROPERTY);
        INTERNAL_PROPERTIES.add(SIZE_PROPERTY);
        INTERNAL_PROPERTIES.add(ROUTER_PROPERTY);
        INTERNAL_PROPERTIES.add(BACKGROUND_COLOR_PROPERTY);
        INTERNAL_PROPERTIES.add(FOREGROUND_COLOR_PROPERTY);
        // PROXY_PROPERTY is grouped here with the location, size, router and colour keys.
        INTERNAL_PROPERTIES.add(PROXY_PROPERTY);
    }
    /**
     * This constant represents the id of the root context.
     * @type Integer
     */
    public final static Integer ROOT_CONTEXT_ID = new Integer(1);

    /**
     * This constant represents the id of the Tools context.
     * @type Integer
     */
    public final static Integer TOOLS_CONTEXT_ID = new Integer(2);

    /**
     * This constant represents the id of the root folder.
     * @type Integer
     */
    public final static Integer ROOT_FOLDER_ID = new Integer(1);

    /**
     * This constant represents the unique id of the view that shows maps repository.
     * @type String
     */
    public static final String ID_MAP_REPOSITORY = "com.obvino.editor.repository.MapsRepositoryView"; //$NON-NLS-1$

    /**
     * This constant represents the unique id of the view that shows files repository.
     * @type String
     */
    public static final String ID_FILES_REPOSITORY = "com.obvino.editor.repository.FilesRepositoryView"; //$NON-NLS-1$

    /**
     * This constant represents the unique id of the view that shows contexts hierarchy.
     * @type String
     */
    public static final String ID_CONTEXT_REPOSITORY = "com.obvino.editor.repository.ContextsRepositoryView"; //$NON-NLS-1$
    
    /**
     * This constant represents the unique id of the view that shows contexts hierarchy.
     * @type String
     */
    public static final String ID_RDF_CONTEXT_REPOSITORY = "com.obvino.editor.rdf.views.repository.RDFContextsRepositoryView"; //$NON-NLS-1$

    /**
     * This constant represents the unique id of the factory that imports maps from external repository.
     * @type String
     */
    public static final String ID_MAP_FACTORY2 = "com.obvino.editor.MapFactory2"; //$NON-NLS-1$

    /**
     * The ID_* keys in this group are short dotted names without the namespace prefix.
     */
    public static final String ID_DAO_TYPE = "dao.type"; //$NON-NLS-1$

    public static final String ID_MAP_IDENTIFIER = "map.id"; //$NON-NLS-1$

    public static final String ID_MAP_NAME = "map.name"; //$NON-NLS-1$

    public static final String ID_FOLDER_IDENTIFIER = "folder.id"; //$NON-NLS-1$

    public static final String ID_DATASOURCE_NAME = "ds.name"; //$NON-NLS-1$

    /**
     * This constant represents the unique id of the view that shows objects types repository.
     * @type String
     */
    public static final String ID_NOMENCLATURES_REPOSITORY = "com.obvino.editor.NomenclaturesView"; //$NON-NLS-1$

    /**
     * This constant represents the default name of the default project.
     * @type String
     */
    public static final String DEFAULT_PROJECT_NAME = "obvino"; //$NON-NLS-1$

    /**
     * This constant represents the default name of the root folder.
     * @type String
     */
    public static final String DEFAULT_ROOT_FOLDER_NAME = "root"; //$NON-NLS-1$

    /**
     * This constant represents the default name of the default context.
     * @type String
     */
    public static final String DEFAULT_CONTEXT_NAME = "root context"; //$NON-NLS-1$

    /**
     * Maps four keys to zero-valued defaults: two Points, one Dimension and one Double 0.0. The
     * map is mutable and shares the default objects, so changing a returned Point or Dimension
     * changes the default for every later reader.
     */
    public static final Map INTERNAL_PROPERTY_DEFAULTS = new HashMap();
    static {
        // FOLLOW_OFFSET maps to a Dimension, while the handle offset and location entries map to
        // Points. Code reading these defaults has to cast to the matching type.
        INTERNAL_PROPERTY_DEFAULTS.put(FOLLOW_OFFSET,new Dimension(0,0));
        INTERNAL_PROPERTY_DEFAULTS.put(FOLLOW_LEADER_HANDLE_OFFSET,new Point(0,0));
        INTERNAL_PROPERTY_DEFAULTS.put(LOCATION_PROPERTY,new Point(0,0));
        // The angle default is the Double 0.0.
        INTERNAL_PROPERTY_DEFAULTS.put(SYMBOL_ANGLE,new Double(0));
    }

    /**
     * The key name and the default value are separate strings. Only DEFAULT_NAMESPACE is the value
     * stored under this key.
     */
    public static final String DEFAULT_NAMESPACE_PROPERTY = "default_namespace"; //$NON-NLS-1$
    public static final String DEFAULT_NAMESPACE = "default"; //$NON-NLS-1$
    /**
     * Flags are compared as the lowercase strings "no" and "yes".
     */
    public static final String NO = "no"; //$NON-NLS-1$
    public static final String YES = "yes"; //$NON-NLS-1$
    public static final String ADVANCED_USER = "AdvancedUser"; //$NON-NLS-1$
    
    /**
     * This is an integer that stands in for an unlimited count, so comparisons treat any count at
     * or above 10000 as unlimited.
     */
    public static final int NO_LIMIT = 10000;

}
