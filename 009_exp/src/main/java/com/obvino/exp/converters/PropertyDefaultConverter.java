/*
 * Converts PropertyDefault objects to and from XStream's hierarchical stream. The scalar fields
 * are written as attributes, and the object type and default value are written as child elements.
 * marshal opens its own element inside the one the framework has already started. unmarshal
 * mirrors this by stepping down one level before reading and back up at the end, so the two
 * methods must stay in step. During import, the default value of the "com.obvino.image" property
 * is rewritten through the old-to-new image id map supplied at construction.
 */
package com.obvino.exp.converters;

import com.obvino.dao2.entities.PropertyDefault;
import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

/**
 * XStream converter plugin for the PropertyDefault class (provides custom marshalling/demarshalling routines)
 *
 */
public class PropertyDefaultConverter implements Converter {

    /**
     * Used only to look up the element name under which marshal writes a PropertyDefault.
     */
    private ClassMapper classMapper;
    private String classAttributeIdentifier;
    /**
     * Maps image ids from the exported data to ids assigned on import; consulted only for the
     * "com.obvino.image" default value.
     */
    private Map oldImageID2newImageID;

    /**
     * These strings serve as both attribute names and child element names; unmarshal matches child
     * element names against OBJECTTYPE and DEFAULT exactly.
     */
    private static final String PROPERTY = "property";
    private static final String OBJECTTYPE = "objecttype";
    private static final String CONTEXT = "context";
    private static final String REGEXP = "regexp";
    private static final String REQUIRED = "required";
    private static final String DEFAULT = "defaultvalue";

    /**
     * The map is queried with Integer keys, so its keys must be Integers for a stored id to be
     * found; it is read only when an image default is unmarshalled.
     */
    public PropertyDefaultConverter(ClassMapper classMapper, String classAttributeIdentifier, Map oldImageID2newImageID) {
        this.classMapper = classMapper;
        this.classAttributeIdentifier = classAttributeIdentifier;
        this.oldImageID2newImageID = oldImageID2newImageID;
    }

    public boolean canConvert(Class type) {
        return PropertyDefault.class.equals(type);
    }
    
    public void marshal(Object source, HierarchicalStreamWriter writer,
                        MarshallingContext context) {

        PropertyDefault dflt =  (PropertyDefault)source;
        
        String tag = classMapper.lookupName(PropertyDefault.class);

        writer.startNode(tag);
        
        writer.addAttribute(PROPERTY, dflt.getProperty());
        writer.addAttribute(CONTEXT, dflt.getContext());
        // A null regexp is left out, and unmarshal then gets null back from getAttribute, so the
        // round trip keeps it null.
        if (dflt.getRegexp()!=null) {
            writer.addAttribute(REGEXP, dflt.getRegexp());
        }
        // Written as "true" or "false"; unmarshal parses it with Boolean.valueOf, which also reads
        // a missing attribute as false.
        writer.addAttribute(REQUIRED, Boolean.valueOf(dflt.isRequired()).toString());
        
        writer.startNode(OBJECTTYPE);
        context.convertAnother(dflt.getObjectType());
        writer.endNode();

        // Left out when null, so no defaultvalue child arrives on import and the unmarshalled
        // default stays null.
        if (dflt.getDefaultValue()!=null) {
            writer.startNode(DEFAULT);
            context.convertAnother(dflt.getDefaultValue());
            writer.endNode();
        }
        
        writer.endNode();
        
  }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Steps into the element that marshal opened itself; the matching moveUp at the end must
        // stay, or the reader is left one level too deep.
        reader.moveDown();

        String property = reader.getAttribute(PROPERTY);
        reader.getAttribute(OBJECTTYPE);
        String para_context = reader.getAttribute(CONTEXT);
        String para_regexp = reader.getAttribute(REGEXP);
        boolean required = Boolean.valueOf(reader.getAttribute(REQUIRED)).booleanValue();

        // Object type and default value start as null and are filled in from the child elements
        // below.
        PropertyDefault result = new PropertyDefault(property, null, para_context, null, para_regexp, required);
        
        while(reader.hasMoreChildren()) {

            reader.moveDown();
            String nodeName = reader.getNodeName();
            String value = reader.getValue();

            if (OBJECTTYPE.equals(nodeName)) {

                result.setObjectType(value);

            } else if (DEFAULT.equals(nodeName)) {

                // Image ids might have changed after import, so replace the old id with the new one
                if ("com.obvino.image".equals(property)) {

                    // A non-numeric value makes this throw NumberFormatException. Example: with
                    // the map holding 17 -> 42, a default of "17" becomes "42", while an id absent
                    // from the map turns the default into null.
                    Integer oldImageID = new Integer(value);
                    if (oldImageID2newImageID.containsKey(oldImageID)) {
                        value = oldImageID2newImageID.get(oldImageID).toString();
                    } else {
                        value = null;
                    }

                }
                result.setDefaultValue(value);

            } else throw new ConversionException("Unknown node name "+nodeName);

            // Returns to the outer element before the next hasMoreChildren check.
            reader.moveUp();
        }

        reader.moveUp();
        return result;
    }

}
