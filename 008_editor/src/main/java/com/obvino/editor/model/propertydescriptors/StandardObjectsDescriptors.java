package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Group;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionCentralLeg;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 *     This class have been designed for creating SBGN objects
 *     by user. Contains a list of objects, that can be
 *     created, according their representation in toolbar.
 */

public class StandardObjectsDescriptors {
    
    /**
     * A Map contains name (printable text in toolbar) as a key,
     * and corresponding class as a value  
     */
    private static Map name2Class = new HashMap();
    
    /** A sorted list of the object names */
    private static List objectNames;
    
    /**
     *  A Map contains Class as a key, and corresponding Image 
     *  as a value
     */
    private static Map class2Image;
    
    /**
     *  A Map contains Class as a key, and corresponding image path 
     *  as a value
     */
    private static Map class2ImagePath;
    
    /**
     * Maps a fully qualified class name to its toolbar name. It is built from name2Class, so each
     * name must map to a distinct class.
     */
    private static Map className2Name;
    
    /**
     *  Fills StandardObjectsDescriptors with needed values      
     */
    static {
       // Toolbar name to model class. Every other table here is derived from this one or keyed by
       // these classes.
       name2Class.put("CoProcess", TwoLineSymbol.class);    
       name2Class.put("Process", Symbol.class);
       name2Class.put("Rich text label", RichTextLabel.class);
       name2Class.put("Link", Link.class);       
       name2Class.put("Port", Port.class);
       name2Class.put("Fork", Fork.class);       
       name2Class.put("LabelContainer", LabelContainer.class);
       name2Class.put("LayerModel", LayerModel.class);
       name2Class.put("MapDiagram", MapDiagram.class);
       name2Class.put("Process Central Arrow", ReactionCentralLeg.class);
       name2Class.put("Process Arrow", ReactionLeg.class);
       name2Class.put("Free Form Process", FreeFormProcess.class);
       name2Class.put("Custom shape", CustomShape.class);
       name2Class.put("Group", Group.class);
       
       // Taken after all puts and sorted alphabetically, so a name added below this line would be
       // missing from the list.
       objectNames = new ArrayList(name2Class.keySet());
       Collections.sort(objectNames);
       
       class2Image = new HashMap();
       // Group reuses the CustomShape image.
       class2Image.put(CustomShape.class, CustomShape.
                       getImage());
       class2Image.put(Group.class, CustomShape.
                       getImage());
       class2Image.put(RichTextLabel.class, RichTextLabel.
                       RICH_TEXT_LABEL_ICON);
       class2Image.put(Symbol.class, Symbol.SYMBOL_ICON);
       class2Image.put(TwoLineSymbol.class, TwoLineSymbol.BISYM_ICON);
       class2Image.put(Link.class, Link.LINK_ICON);
       class2Image.put(Port.class, Port.PORT_ICON);
       class2Image.put(Fork.class, Fork.FORK_ICON);
       // The key is present with a null value, so getImageByClass returns null for these classes
       // instead of throwing.
       class2Image.put(LabelContainer.class, null);
       class2Image.put(LayerModel.class, null);
       class2Image.put(MapDiagram.class, null);
       class2Image.put(ReactionCentralLeg.class, ReactionLeg.LINK_ICON);
       class2Image.put(ReactionLeg.class, ReactionLeg.LINK_ICON);
       class2Image.put(FreeFormProcess.class, FreeFormProcess.PORT_ICON);
       
       class2ImagePath = new HashMap();
       // LayerModel, MapDiagram and ReactionCentralLeg/ReactionLeg have no path, so
       // getImagePathByName throws for "LayerModel", "MapDiagram", "Process Arrow" and "Process
       // Central Arrow".
       class2ImagePath.put(Group.class, "icons/Box.gif");
       class2ImagePath.put(CustomShape.class, "icons/Box.gif");
       class2ImagePath.put(RichTextLabel.class, "icons/SimpleLabel.gif");
       class2ImagePath.put(LabelContainer.class, "icons/SimpleLabel.gif");
       class2ImagePath.put(Symbol.class, "icons/Sym.gif");
       class2ImagePath.put(TwoLineSymbol.class, "icons/BiSym.gif");
       class2ImagePath.put(Link.class, "icons/Link.gif");
       class2ImagePath.put(Port.class, "icons/Port.gif");
       class2ImagePath.put(Fork.class, "icons/Port.gif");
       class2ImagePath.put(FreeFormProcess.class, "icons/Port.gif");
       
       className2Name = new HashMap();
       for (Iterator iter = name2Class.keySet().iterator(); iter.hasNext();) {
           Object name = iter.next();
           Object className = ((Class) name2Class.get(name)).getName();
           className2Name.put(className, name);
       }
       
    }

    /**
     *  @return sorted list of the names of all objects
     */
    public static List getObjectNames() {
        // Returns the shared list itself, so a caller that modifies it changes it for everyone.
        return objectNames;
    }

    /**
     *  Finds class corresponding to name given
     *  @param name - name of needed class
     *  @return class corresponding to name given
     *  @throws IllegalArgumentException
     */
    public static Class getClassByName(String name) {
        if (name2Class.containsKey(name)) {
            return (Class)name2Class.get(name);
        } else {
            throw new IllegalArgumentException("Wrong object type name " + name);
        }
                
    }
    
    /**
     *  Finds image corresponding to class given
     *  @param clazz - class, image to which need to find
     *  @return image of class given
     *  @throws IllegalArgumentException
     */
    public static Image getImageByClass(Class clazz) {
        if (class2Image.containsKey(clazz)) {
            return (Image)class2Image.get(clazz);
        } else {
            throw new IllegalArgumentException("Wrong object type class " + 
                    clazz);
        }
    }

    /**
     *  Finds image path corresponding to class given
     *  @param clazz - class, image path to which need to find
     *  @return image path of class given
     *  @throws IllegalArgumentException
     */
    public static String getImagePathByClass(Class clazz) {
        if (class2ImagePath.containsKey(clazz)) {
            return (String)class2ImagePath.get(clazz);
        } else {
            System.out.println(class2ImagePath);
            throw new IllegalArgumentException("Wrong object type class " + 
                    clazz);
        }
    }
    
    /**
     * Throws IllegalArgumentException if the name is unknown or its class has no icon path.
     */
    public static String getImagePathByName(String name) {
        return getImagePathByClass(getClassByName(name));
    }

    public static String getNameByClassName(String className) {
        if (className2Name.containsKey(className)) {
            return (String)className2Name.get(className);
        } else {
            throw new IllegalArgumentException("Wrong object type class " + 
                    className);
        }
    }
}
