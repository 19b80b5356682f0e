/*
 * Builds XStream instances that read and write the program's map, context and folder entities as
 * XML. Both factory paths first load the Property array class and point the current thread's
 * context classloader at the dao2 plug-in's classloader. Then makeXStream assembles a fresh
 * instance from four parts: a reflection provider that creates objects without running their
 * constructors, ID-reference mode, converters fed with the DAO, the RelationsContainer and an
 * image ID map, and the lowercase aliases from the static table. Only that alias table is shared
 * between calls; each instance gets its own provider and constructor cache.
 */
package com.obvino.exp;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.editor.model.BoxLayout;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.EllipseLayout;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Grid;
import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.LocationProperty;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionCentralLeg;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.SnapOptionsProperty;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.exp.converters.AbstractMapItemConverter;
import com.obvino.exp.converters.MapItemAttributeConverter;
import com.obvino.exp.converters.MapItemConverter;
import com.obvino.exp.converters.PropertyDefaultConverter;
import com.obvino.exp.converters.TextPropertyConverter;
import com.obvino.exp.internals.RelationsContainer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ObjectAccessException;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;

import sun.reflect.ReflectionFactory;

public class XStreamUtil {

    /**
     * Maps element names to classes. It is filled once in the static block and read by every
     * makeXStream call, so an entry added here becomes that class's XML element name for both
     * writing and reading.
     */
    private static Map aliases = new HashMap();

    static {
	aliases.put("mapitem", MapItem.class);
	aliases.put("mapitemattribute", MapItemAttribute.class);
	aliases.put("textproperty", TextProperty.class);
	aliases.put("imageproperty", ImageProperty.class);
	aliases.put("context", Context.class);
	aliases.put("objecttype", ObjectType.class);
	aliases.put("propertydefault", PropertyDefault.class);
	aliases.put("folder", Folder.class);
	aliases.put("mapdiagram", MapDiagram.class);
	aliases.put("layermodel", LayerModel.class);
	aliases.put("customshape", CustomShape.class);
	aliases.put("link", Link.class);
	aliases.put("snapoptionsproperty", SnapOptionsProperty.class);
	aliases.put("grid", Grid.class);
	aliases.put("freeformprocess", FreeFormProcess.class);
	aliases.put("port", Port.class);
	aliases.put("ellipselayout", EllipseLayout.class);
	aliases.put("sizeproperty", SizeProperty.class);
	aliases.put("mapentity", MapEntity.class);
	aliases.put("imageitem", ImageItem.class);
	aliases.put("property", Property.class);
	aliases.put("boxlayout", BoxLayout.class);
	aliases.put("dimension", Dimension.class);
	aliases.put("richtextlabel", RichTextLabel.class);
	aliases.put("point", Point.class);
	aliases.put("rgb", RGB.class);
	aliases.put("collectionproperty", CollectionProperty.class);
	aliases.put("reactioncentralleg", ReactionCentralLeg.class);
	aliases.put("fork", Fork.class);
	aliases.put("locationproperty", LocationProperty.class);
	aliases.put("reactionleg", ReactionLeg.class);
	aliases.put("symbol", Symbol.class);

    }

    /**
     * Use this variant when there is no image ID remapping: it passes an empty map, so
     * PropertyDefaultConverter receives no old-to-new image IDs.
     */
    public static XStream create(DAO dao, RelationsContainer relationsContainer) {
	return create(dao, relationsContainer, Collections.EMPTY_MAP);
    }
    
    /**
     * Instance form of the static create below, with the same steps. It differs only in calling
     * the overridable setContextClassLoader, so a subclass can choose the classloader differently.
     */
    public XStream createXStream(DAO dao, RelationsContainer relationsContainer, Map oldImageID2newImageID) {
	
	// make sure the Property array class is loaded
	try {
	    // This is the JVM descriptor of Property[]. If the class is missing, the stack trace is
	    // printed and building carries on regardless.
	    Class.forName("[Lcom.obvino.dao2.entities.Property;");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
	    // The context classloader stays changed on the calling thread after this method returns.
	    setContextClassLoader();
	    return makeXStream(dao, relationsContainer, oldImageID2newImageID);
	}

    public static XStream create(DAO dao, RelationsContainer relationsContainer, Map oldImageID2newImageID) {
	// make sure the Property array class is loaded
	try {
	    Class.forName("[Lcom.obvino.dao2.entities.Property;");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
	    setClassLoader();
	    return makeXStream(dao, relationsContainer, oldImageID2newImageID);
	}
    
    
	

    private static XStream makeXStream(DAO dao, RelationsContainer relationsContainer, Map oldImageID2newImageID) {
	// The custom provider lets classes without a no-args constructor be rebuilt when XML is read
	// back.
	XStream xstream = new XStream(new SerializationReflectionProvider(), null, new XppDriver());
	// In ID_REFERENCES mode an object met twice is written in full once and referred to by its id
	// afterwards, so items shared between parents and cyclic links come back as single objects.
	xstream.setMode(XStream.ID_REFERENCES);
	xstream.registerConverter(new TextPropertyConverter());
	xstream.registerConverter(new MapItemAttributeConverter(dao, xstream.getClassMapper(), "class"));
	xstream.registerConverter(new MapItemConverter(dao, xstream.getClassMapper(), "class", relationsContainer));
	xstream.registerConverter(new AbstractMapItemConverter(dao, xstream.getClassMapper(), "class",
		relationsContainer));
	// The image ID map is handed to this converter exactly as the caller gave it.
	xstream.registerConverter(new PropertyDefaultConverter(xstream.getClassMapper(), "class", oldImageID2newImageID));
	// Registers every entry of the alias table on this instance.
	for (Iterator iter = aliases.keySet().iterator(); iter.hasNext();) {
	    String alias = (String) iter.next();
	    xstream.alias(alias, (Class) aliases.get(alias));
	}
	return xstream;
    }

    
    /**
     * Makes objects the way XStream's Sun14ReflectionProvider did on the JVMs of its time, without
     * calling a constructor of their class; that provider needs JDK internals that later JVMs
     * closed, and without it XStream can only make classes that have a no-args constructor.
     */
    static class SerializationReflectionProvider extends PureJavaReflectionProvider {
	/**
	 * Holds one serialization constructor per class, built on the first newInstance for that class
	 * and reused after. The synchronized map keeps concurrent gets and puts from corrupting it.
	 */
	private final Map constructors = Collections.synchronizedMap(new HashMap());

	public Object newInstance(Class type) {
	    try {
		Constructor constructor = (Constructor) constructors.get(type);
		if (constructor == null) {
		    // This constructor allocates an instance of the type but runs only Object's no-args
		    // constructor. The class's own constructors and field initializers never run, so field
		    // values come solely from the XML.
		    constructor = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(type,
			    Object.class.getDeclaredConstructor());
		    constructors.put(type, constructor);
		}
		return constructor.newInstance();
	    } catch (Exception e) {
		// Any failure, including a type the factory cannot build, surfaces as an
		// ObjectAccessException naming the type, with the original exception as its cause.
		throw new ObjectAccessException("Cannot construct " + type.getName(), e);
	    }
	}

	// Final fields are written too (the bundle versions of an export), as on the old JVMs.
	protected void validateFieldAccess(Field field) {
	}
    }

    protected void setContextClassLoader() {
	// Gives the context classloader the classloader of the dao2 plug-in,
	// which gives XStream access to the bundle dependencies.
	Thread.currentThread().setContextClassLoader(Dao2Plugin.getDefault().getClass().getClassLoader());
    }
    

    static void setClassLoader() {
	// Gives the context classloader the classloader of the dao2 plug-in,
	// which gives XStream access to the bundle dependencies.
	Thread.currentThread().setContextClassLoader(Dao2Plugin.getDefault().getClass().getClassLoader());
    }


}
