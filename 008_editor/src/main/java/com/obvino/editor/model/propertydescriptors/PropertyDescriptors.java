/*
 * Holds shared static property-sheet descriptors that model items can hand to the Eclipse
 * properties view: colour pickers, plain and styled text fields, a boolean flag and combo boxes.
 * Each combo descriptor is built from a public label array and then, in a static block placed
 * right after it, given a label provider that turns the stored value into the text shown in the
 * sheet. Static initialisers run in source order when the class is first used, so each
 * setLabelProvider call finds its descriptor already built. Every field is a single shared
 * instance, so a setting changed on one descriptor shows for every model that returns it.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.labelproviders.AlignImageLabelProvider;
import com.obvino.editor.model.labelproviders.AlignLabelProvider;
import com.obvino.editor.model.labelproviders.ArrayLabelProvider;
import com.obvino.editor.model.labelproviders.DecoratorLabelProvider;
import com.obvino.editor.model.labelproviders.LineStyleLabelProvider;
import com.obvino.editor.model.labelproviders.NoneTypeLabelProvider;
import com.obvino.editor.model.labelproviders.OnOffLabelProvider;
import com.obvino.editor.model.labelproviders.OrientationLabelProvider;
import com.obvino.editor.model.labelproviders.PortTypeLabelProvider;
import com.obvino.editor.model.labelproviders.RouterLabelProvider;
import com.obvino.editor.model.labelproviders.SnapTypeLabelProvider;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class contains all IPropertyDescriptors.
 *
 */
public abstract class PropertyDescriptors {
	
	/**
	 *  ColorPropertyDescriptors 
	 */

    public static final ColorPropertyDescriptor FOREGROUND_COLOR = new ColorPropertyDescriptor(
            "com.obvino.foregroundColor", "Foreground Color");

    /**
     * The background colour has a separate id from the foreground colour, so the two are stored
     * and edited independently.
     */
    public static final ColorPropertyDescriptor BACKGROUND_COLOR = new ColorPropertyDescriptor(
            "com.obvino.backgroundColor", "Background Color");

    /**
     * Text and longtext PropertyDescriptors
     */
    public static final TextPropertyDescriptor SIMPLE_TEXT = new TextPropertyDescriptor("com.obvino.simple text","Text");
    /**
     * Shares the id "com.obvino.text" with LABELTEXT, so the two descriptors address the same
     * property value; a model exposing both gets two rows bound to one value.
     */
    public static final StyledTextPropertyDescriptor TEXT = new StyledTextPropertyDescriptor("com.obvino.text","Text");
    /**
     * Hover and help texts use the styled text editor, like TEXT, but each has its own id, so each
     * edits its own value.
     */
    public static final StyledTextPropertyDescriptor HOVER_TEXT = new StyledTextPropertyDescriptor("com.obvino.hover text",
    		"Hover Text");
    public static final StyledTextPropertyDescriptor HELP_TEXT = new StyledTextPropertyDescriptor("com.obvino.help text",
    		"Help Text");
    public static final StyledTextPropertyDescriptor LABELTEXT = new StyledTextPropertyDescriptor("com.obvino.text","Text");
    
    /**
     * The id and the display name are the same string, so the sheet shows the raw id as the row
     * name.
     */
    public static final BooleanPropertyDescriptor SEARCHEABLE = new BooleanPropertyDescriptor("com.obvino.Searcheable object", "com.obvino.Searcheable object");
	
	/**
	 * The id says regexp but the row is shown as "Substance Separator"; whatever reads the value
	 * must use the id.
	 */
	public static final TextPropertyDescriptor REGEXP = new TextPropertyDescriptor("com.obvino.regexp", "Substance Separator");
		
	public static final TextPropertyDescriptor PORT_PROP_NAME = 
		new TextPropertyDescriptor("com.obvino.port_prop_name", "Port's Property Name");
	
	public static final TextPropertyDescriptor EXP_SEPARATOR = new TextPropertyDescriptor("com.obvino.exp_separator", 
			"Expression Separator");
	
    public static final TextPropertyDescriptor COPY_EXPRESSION = new TextPropertyDescriptor("com.obvino.copy expression", 
    																	"Copy Expression");
    
    /**
     * The width is edited as plain text, and this descriptor sets no validator, so non-numeric
     * input is not rejected here.
     */
    public static final TextPropertyDescriptor LINE_WIDTH = new TextPropertyDescriptor("com.obvino.lineWidth", "Line Width");
    
    /**
     * Typed as a TextPropertyDescriptor but built as a SimpleDataPropertyDescriptor, whose editor
     * hands back the same class it was given. It rebuilds that class through its String
     * constructor; for example, a Double 2.0 edited to "3" comes back as Double 3.0.
     */
    public static final TextPropertyDescriptor STOICHIOMETRIC_COEFFICIENT = 
    	new SimpleDataPropertyDescriptor(
    			"com.obvino.stoichiometric coefficient", "Stoichiometric Coefficient");
    
    /**
     *  ComboBoxPropertyDescriptors
     */
    public static final String[] LINE_STYLE_LABELS = {"Solid", "Dash", "Dot", "Dashdot", "Dashdotdot"};
    /**
     * The choices offered are the five entries of LINE_STYLE_LABELS, in array order, so reordering
     * the array changes which style sits at each position.
     */
    public static final AdvancedComboBoxPropertyDescriptor LINE_STYLE 
	= new AdvancedComboBoxPropertyDescriptor("com.obvino.lineStyle", "Line Style",
			LINE_STYLE_LABELS);
    
    static {
    	// Set in a static block because the call has to run on the descriptor after it is
    	// constructed, which a field initialiser cannot do. The provider supplies the text shown
    	// for the value while the cell is not being edited.
    	LINE_STYLE.setLabelProvider(new LineStyleLabelProvider());
    }
    public static final String[] DIRECTION_TYPE_LABELS = {"Forward", "Back", "Reversible"};
    /**
     * Unlike the other combos in this class, DIRECTION_TYPE gets no label provider here.
     */
    public static final AdvancedComboBoxPropertyDescriptor DIRECTION_TYPE 
	= new AdvancedComboBoxPropertyDescriptor("com.obvino.Direction", "Direction",
			DIRECTION_TYPE_LABELS);
    /**
     * Three routing modes; RouterLabelProvider below supplies their display text.
     */
    public static final String[] ROUTER_LABELS = {"Manual", "Manhattan", "Curly"};
    public static final AdvancedComboBoxPropertyDescriptor ROUTER 
    	= new AdvancedComboBoxPropertyDescriptor("com.obvino.router",
    			"Router", ROUTER_LABELS);
    
    static {
    	ROUTER.setLabelProvider(new RouterLabelProvider());
    }
    
    /**
     * Shared by SOURCE_DECORATOR and TARGET_DECORATOR, so both line ends offer the same eleven
     * shapes.
     */
    public static final String[] DECORATOR_LABELS = {"None", "Arrow", "Triangle", "Diamond",
    	"Bar","Double Triangle","Double Bar","Double Arrow","Cleavage","Reverse Arrow","Empty Diamond"};
    public static final AdvancedComboBoxPropertyDescriptor SOURCE_DECORATOR = new AdvancedComboBoxPropertyDescriptor(
    		"com.obvino.sourceDecorator", "Source Decorator", DECORATOR_LABELS);
    static {
    	// Each decorator descriptor gets its own DecoratorLabelProvider instance rather than
    	// sharing one.
    	SOURCE_DECORATOR.setLabelProvider(new DecoratorLabelProvider());
    }
    
    public static final AdvancedComboBoxPropertyDescriptor TARGET_DECORATOR = new AdvancedComboBoxPropertyDescriptor(
    		"com.obvino.targetDecorator", "Target Decorator", DECORATOR_LABELS);
    static {
    	// Mirrors the source decorator setup, so both ends show their values the same way.
    	TARGET_DECORATOR.setLabelProvider(new DecoratorLabelProvider());
    }
    
    public static final String[] ALIGN_LABELS = {"Left", "Center", "Right"};
    public static final AdvancedComboBoxPropertyDescriptor ALIGN 
    	= new AdvancedComboBoxPropertyDescriptor("com.obvino.align","Labels Alignment",ALIGN_LABELS);
    
    static { 
    	// Sets the text shown for the three label alignments.
    	ALIGN.setLabelProvider(new AlignLabelProvider());
    }
    
    /**
     * Used below by FIT_TO_TEXT; "On" is the first entry and "Off" the second.
     */
    public static final String[] ONOFF_LABELS = {"On", "Off"};
    
    /**
     * Six entries; five are corner or centre positions, and the last resizes the figure instead of
     * placing the image.
     */
    public static final String[] IMAGEALIGN_LABELS = {"Top-Left", "Bottom-Left", "Top-Right",
    	"Bottom-Right", "Center", "Resize figure to fit"};
    public static final AdvancedComboBoxPropertyDescriptor IMAGEALIGN 
    	= new AdvancedComboBoxPropertyDescriptor(
    			"com.obvino.image align","Image Alignment",IMAGEALIGN_LABELS);
    
    static { 
    	IMAGEALIGN.setLabelProvider(new AlignImageLabelProvider());
    }
    
    public static final String[] IMAGE_SHOW_TYPE = {"Center", "All", "Multi"};
    
    public static final String[] ORIENTATION_LABELS = {"Horizontal", "Vertical", "Auto"};
    public static final AdvancedComboBoxPropertyDescriptor ORIENTATION 
    	= new AdvancedComboBoxPropertyDescriptor("com.obvino.orientation", 
    			"Orientation", ORIENTATION_LABELS);
    static {
    	ORIENTATION.setLabelProvider(new OrientationLabelProvider());
    }
    
    public static final String[] PORT_TYPE_LABELS = {"Source", "Product"};
    public static final AdvancedComboBoxPropertyDescriptor PORT_TYPE 
    	= new AdvancedComboBoxPropertyDescriptor("com.obvino.port type", 
    			"Type", PORT_TYPE_LABELS);
    static{
    	PORT_TYPE.setLabelProvider(new PortTypeLabelProvider());
    }
    
    /**
     * A single entry, so a combo built from it offers exactly one choice.
     */
    public static final String[] NONE_TYPE_LABELS = {"None"};
    /**
     * Same id "com.obvino.port type" and display name as PORT_TYPE, so it replaces that row
     * with a single "None" choice for the same property.
     */
    public static final AdvancedComboBoxPropertyDescriptor NONE_TYPE 
    	= new AdvancedComboBoxPropertyDescriptor("com.obvino.port type", 
    			"Type", NONE_TYPE_LABELS);
    static{
    	NONE_TYPE.setLabelProvider(new NoneTypeLabelProvider());
    }
    
    public static final String[] SHAPE_TYPE_LABELS = {"Rectangle", 
    												"Rounded rectangle", 
    												"Ellipse", 
    												"Triangle",
    												"Receptor",
    												"Hexagon",
    												"LParallelogramm",
    												"RParallelogramm",
    												"Complex",
    												"Homo dimer",
    												"Hetero dimer",
    												"Degradation"
    												};
    
    /**
     * Two choices: snapping to the figure's edge or to its centre.
     */
    public static final String[] SNAP_TYPE_LABELS = {"Edge", "Center"};
    public static final AdvancedComboBoxPropertyDescriptor SNAP_TYPE = new AdvancedComboBoxPropertyDescriptor("com.obvino.snap type", "Snap Type",
    																SNAP_TYPE_LABELS);
    static{
    	SNAP_TYPE.setLabelProvider(new SnapTypeLabelProvider());
    }
    
    /**
     * Ten entries: "Auto" first, then eight positions going clockwise from "Top", then "Center".
     */
    public static final String[] LABEL_POSITION_LABELS = {"Auto", "Top", "Top-Right", 
    													"Right",
    													"Bottom-Right",
    													"Bottom",
    													"Bottom-Left",
    													"Left",
    													"Top-Left",
    													"Center" };
    public static final AdvancedComboBoxPropertyDescriptor LABEL_POSITION = new AdvancedComboBoxPropertyDescriptor("com.obvino.label position",
    																				"Label Position",
    																				LABEL_POSITION_LABELS);
    static {
    	// Instead of a dedicated class, an anonymous ArrayLabelProvider is given
    	// LABEL_POSITION_LABELS through getSource, so the names it shows come from the same array
    	// the combo offers.
    	LABEL_POSITION.setLabelProvider(new ArrayLabelProvider(){
    		protected String[] getSource() {
    			return LABEL_POSITION_LABELS;
    		}
    	});
    }
    
    /**
     * An on/off setting offered as a two-choice combo over ONOFF_LABELS, not as a
     * BooleanPropertyDescriptor like SEARCHEABLE.
     */
    public static final AdvancedComboBoxPropertyDescriptor FIT_TO_TEXT = new AdvancedComboBoxPropertyDescriptor("com.obvino.fit to text",
    																				"Fit To Text",
    																				ONOFF_LABELS);
    static{
    	FIT_TO_TEXT.setLabelProvider(new OnOffLabelProvider());
    }
}
