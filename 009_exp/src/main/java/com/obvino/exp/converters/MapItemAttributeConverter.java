package com.obvino.exp.converters;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.editor.styledtext.ICollectionProperty;
import com.obvino.editor.styledtext.TextProperty;
import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 *
 * This class implements the storage methods for MapItemAttribute.
 *
 */
public class MapItemAttributeConverter implements Converter {
    protected ClassMapper classMapper;
    protected String classAttributeIdentifier;

    private static final String MAPITEM = "mapitem";

    private static final String NAME = "name";

    private static final String TYPE = "type";

    private static final String VALUE = "value";

    private static final String UUID = "uuid";

    private DAO dao;

    private static final Logger logger = Logger.getLogger(MapItemAttributeConverter.class);

    /**
     * Constructor
     *
     * @param classAttributeIdentifier
     */
    public MapItemAttributeConverter(DAO dao, ClassMapper classMapper, String classAttributeIdentifier) {
        this.classMapper = classMapper;
        this.classAttributeIdentifier = classAttributeIdentifier;
        this.dao=dao;
    }

    /**
     * Can convert
     */
    @SuppressWarnings("unchecked")
    public boolean canConvert(Class type) {
        return type.equals(MapItemAttribute.class);
    }

    /**
     * Marshal
     */
    public void marshal(Object source, HierarchicalStreamWriter writer,
        MarshallingContext context) {

        MapItemAttribute attr = (MapItemAttribute) source;
        String attributeName=attr.getName();
        writer.startNode(classMapper.lookupName(MapItemAttribute.class));

        // The owning item is optional on write. When present, its runtime class is recorded so
        // reading resolves the same type.
        if (attr.getItem() != null) {
	        writer.startNode(MAPITEM);
	        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(attr.getItem().getClass()));

	        context.convertAnother(attr.getItem());
	        writer.endNode();
        }

        writer.startNode(NAME);
        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(String.class));
        context.convertAnother(attributeName);
        writer.endNode();

        writer.startNode(TYPE);
        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(Integer.class));
        context.convertAnother(attr.getType());
        writer.endNode();


        Object value = attr.getValue();
        if (value != null) {
	        writer.startNode(VALUE);
	        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(value
	             .getClass()));
	        // The class attribute above names the value's original class, and customizeValue keeps
	        // that class. A TextProperty becomes a TextProperty, a collection is returned as the
	        // same object, and a 'shape url' value is cast to and returned as a String.
	        context.convertAnother(customizeValue(value,attributeName));
	        writer.endNode();
        }


        if (attr.getId() != null) {
            writer.startNode(UUID);
            writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(String.class));
            context.convertAnother(attr.getId());
            writer.endNode();
        }

        writer.endNode();
    }

    Pattern p = Pattern.compile("href=\"emp://(.*?)\"");

    Pattern p1 = Pattern.compile("emp://(.*)");

    @SuppressWarnings("unchecked")
    private Object customizeValue(Object value, String attributeName) {
    	if(value instanceof TextProperty) {
    		return customiseTextProperty((TextProperty) value);
    	}else if(value instanceof ICollectionProperty) {
    		ICollectionProperty collection = (ICollectionProperty) value;
    		logger.debug("Collection property: "+attributeName+" "+value.getClass().getName());
    		for(Object key:collection.getChildren().keySet()) {
    			Object item = collection.getChildren().get(key);
    			// Null children are skipped. Each TextProperty child is replaced under its own key
    			// by the rewritten copy from customiseTextProperty.
    			if(item==null) continue;
    				if(item instanceof TextProperty) {
    					Object newItem = customiseTextProperty((TextProperty) item);
    					collection.getChildren().put(key, newItem);
    					logger.debug("\tCollection item: TextProperty "+item.toString()+"\t"+newItem.toString());
    					logger.debug("\t\t newTextProperty "+collection.getChildren().get(key).toString());
    				}else {
		    			logger.debug("\tCollection item: "+item.getClass().getName()+"\t"+item.toString());
    				}
    		}
    		return value;
    	}
    	if(value!=null) {
    		// Because of the cast, a value of an attribute whose name contains 'shape url' must be
    		// a String.
    		if(attributeName.contains("shape url")) {
    			return customiseString((String)value);
    		}
    		logger.debug("customizeValue: "+attributeName+" "+value.getClass().getName()+" = "+value);
    	}
    	return value;
    }

    private Object customiseString(String html) {
		Matcher m = p1.matcher(html);
		if(m.find()) {
			String path = "/"+m.group(1);
			try {
				MapEntity entity = dao.getMapByPath(path);
				String result = html.replaceAll("(emp://.*)","empid://"+entity.getId());
				return result;
			} catch (DAOException e) {
				logger.info("Map "+path+" not found");
				return html;
			}
		}else {
			// no modification
		}
    	return html;
    }

	/**
	 * Rewrites every emp link in one pass into a new TextProperty. If any path's map is missing,
	 * the DAOException abandons that pass. The anchor for the missing path is stripped to its
	 * inner text, and the method recurses on the result to rewrite the remaining links.
	 */
	private Object customiseTextProperty(TextProperty text) {
        String html = text.getHTML();

		Matcher m = p.matcher(html);
		if(m.find()) {
			String path = "/"+m.group(1);
			try {
				StringBuffer sb = new StringBuffer();
				do {
					path = "/"+m.group(1);
					MapEntity entity = dao.getMapByPath(path);
					// quoteReplacement keeps a '$' or '\' in the built href from being read as a
					// group reference by appendReplacement.
					m.appendReplacement(sb, Matcher.quoteReplacement("href=\"empid://"+entity.getId()+"\""));
				} while(m.find());
				m.appendTail(sb);
				String newHtml = sb.toString();
				TextProperty result = new TextProperty();
				try {
					result.putHTML(newHtml);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					throw new IllegalArgumentException(newHtml);
				}
			} catch (DAOException e) {
				logger.info("Map "+path+" not found");
				Pattern tmp = Pattern.compile("(.*?)<a[^>]*?href=\"emp:/"+Pattern.quote(path)+"\".*?>(.*?)</a>(.*)");
				m = tmp.matcher(html);
				if(m.find()) {
					String newHtml = m.group(1)+m.group(2)+m.group(3);
					TextProperty result = new TextProperty();
					try {
						result.putHTML(newHtml);
						// Each round removes one anchor whose href named a missing map, so the
						// recursion works through the links until all remaining ones resolve.
						return customiseTextProperty(result);
					} catch (Exception e1) {
						e1.printStackTrace();
						throw new IllegalArgumentException(newHtml);
					}
				}
				// If the anchor pattern does not match, the original text is returned with none of
				// its links rewritten.
				return text;
			}
		}else {
			// no modification
		}
    	return text;
	}

    /**
     * Unmarshal
     */
    public Object unmarshal(HierarchicalStreamReader reader,
        UnmarshallingContext context) {

        MapItemAttribute attribute = new MapItemAttribute();

        populateAttr(reader, context, attribute);

        return attribute;
    }

    /**
     * The first moveDown enters the MapItemAttribute node that marshal writes inside the
     * converter's own node. Each child is converted with the class from its attribute, or from its
     * name when the attribute is absent. The result is then stored by node name, with the
     * attribute passed as the parent object.
     */
    private void populateAttr(HierarchicalStreamReader reader,
        UnmarshallingContext context, MapItemAttribute attribute) {

        reader.moveDown();

        while (reader.hasMoreChildren()) {
	        reader.moveDown();
	        String nodeName = reader.getNodeName();
	        String classAttribute = reader.getAttribute(classAttributeIdentifier);
	        Class type;
	        if (classAttribute == null) {
	            type = this.classMapper.lookupType(nodeName);
	        } else {
	            type = this.classMapper.lookupType(classAttribute);
	        }
	        Object value = context.convertAnother(attribute, type);

	        if (MAPITEM.equals(nodeName)) {
	        	attribute.setItem((MapItem) value);
	        } else if (NAME.equals(nodeName)) {
	            attribute.setName((String) value);
	        } else if (TYPE.equals(nodeName)) {
	        	attribute.setType((Integer) value);
	        } else if (VALUE.equals(nodeName)) {
	            attribute.setValue(value);
	        } else if (UUID.equals(nodeName)) {
	        	attribute.setId((String) value);
	        } else {
	        	throw new ConversionException("Unknown node name " + nodeName);
	        }

	        reader.moveUp();
        }
        reader.moveUp();
    }
}
