/*
 * Converts data-layer MapItem objects to and from a node with 'objecttype', 'contextname' and
 * 'attributes' children, plus optional 'uuid' and 'children' children. On write, each attribute's
 * value is refreshed from the item's current property value. On read, once both object type and
 * context name are known, the item is initialized from a prototype built by a MapItemProxyFactory,
 * cached per context and type. The read attributes are then merged over the prototype's. Finally,
 * the item and its children are passed to the shared RelationsContainer.
 */
package com.obvino.exp.converters;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.DAO;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.exp.internals.RelationsContainer;
import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapItemConverter implements Converter {

    private ClassMapper classMapper;

    private String classAttributeIdentifier;

    private DAO dao;

    private ContextFactory contextFactory;

    private static final String OBJECT_TYPE = "objecttype";

    private static final String CONTEXT_NAME = "contextname";

    private static final String ATTRIBUTES = "attributes";

    private static final String CHILDREN = "children";

    private static final String UUID = "uuid";

    private RelationsContainer relationsContainer;

    public MapItemConverter(DAO dao, ClassMapper classMapper, String classAttributeIdentifier,
            RelationsContainer relationsContainer) {
        this.classMapper = classMapper;
        this.classAttributeIdentifier = classAttributeIdentifier;
        this.dao = dao;
        this.relationsContainer = relationsContainer;
        this.contextFactory = ContextFactory.getInstance();
    }

    @SuppressWarnings("unchecked")
    public boolean canConvert(Class type) {
        return MapItem.class.equals(type);
    }

    private int count = 0;

    public void marshal(Object source, HierarchicalStreamWriter writer,
        MarshallingContext context) {

        MapItem mapItem = (MapItem) source;
        writer.startNode(classMapper.lookupName(MapItem.class));

        writer.startNode(OBJECT_TYPE);
        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(String.class));
        context.convertAnother(mapItem.getObjectType());
        writer.endNode();

        writer.startNode(CONTEXT_NAME);
        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(String.class));
        context.convertAnother(mapItem.getContextName());
        writer.endNode();

        writer.startNode(ATTRIBUTES);
        writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(mapItem
        	.getAttributes().getClass()));
        // The written map is a new map, but it holds the item's own attribute objects, whose
        // values clearAttributes overwrites.
        context.convertAnother(clearAttributes(mapItem));
        writer.endNode();

        if (mapItem.getId() != null) {
            writer.startNode(UUID);
            writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(String.class));
            context.convertAnother(mapItem.getId());
            writer.endNode();
        }

        // Children are omitted when null or empty, so unmarshal then passes a null list to
        // storeRelations.
        List children = mapItem.getChildren();
        if (children != null && !children.isEmpty()) {
            writer.startNode(CHILDREN);
            writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(children.getClass()));
            context.convertAnother(mapItem.getChildren());
            writer.endNode();
        }

        writer.endNode();
    }

    /**
     * Requires the item to have a context, since the object type is fetched from it. Each
     * attribute, keyed by name, gets its value set from getPropertyValue. The written value
     * therefore reflects the item's current property rather than what the attribute held before.
     */
    private Map clearAttributes(MapItem mapItem) {
        Map attributes = mapItem.getAttributes();

        ObjectType type = mapItem.getContext().getType(mapItem.getObjectType());

        Map result = new HashMap(attributes.size());
        for(Iterator iter=attributes.keySet().iterator();iter.hasNext();) {
            String name = (String) iter.next();
            MapItemAttribute attr = (MapItemAttribute) attributes.get(name);
            Object defaultValue = type.getDefaultValue(name);
            Object currentValue = mapItem.getPropertyValue(name);
            if (defaultValue != currentValue && defaultValue != null) {
                defaultValue.equals(currentValue);
            }
            attr.setValue(currentValue);
            result.put(name, attr);
        }

        return result;
    }

    public Object unmarshal(HierarchicalStreamReader reader,
        UnmarshallingContext context) {

        MapItem mapItem = new MapItem();

        reader.moveDown();
        // The children list and the raw attribute map are held until the loop ends so they can be
        // applied after the item is populated.
        List children = null;

        String objectType=null;
        String contextName=null;
        Map attributes=null;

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
	        Object value = context.convertAnother(mapItem, type);

	        if (OBJECT_TYPE.equals(nodeName)) {
	            objectType = (String) value;
	        } else if (CONTEXT_NAME.equals(nodeName)) {
	        	contextName = (String) value;
	        } else if (ATTRIBUTES.equals(nodeName)) {
	            attributes=(Map) value;
	        } else if (CHILDREN.equals(nodeName)) {
	            children = (List) value;
	        } else if (UUID.equals(nodeName)) {
	            mapItem.setId((String) value);
	        } else {
	        	throw new ConversionException("Unknown node name " + nodeName);
	        }

	        reader.moveUp();

	        // Runs right after the child that makes both object type and context name known. A
	        // DAOException is printed and leaves the context null, so the next child triggers
	        // another attempt.
	        if(mapItem.getContext()==null && objectType!=null && contextName!=null) {
	            try {
	                populateMapItem(mapItem, objectType,
	                    contextName);
	            }catch (DAOException de) {
	                de.printStackTrace();
	            }
	        }
        }
        reader.moveUp();

        // Merged after population, so read attributes overwrite the prototype's entries of the
        // same name.
        if(attributes!=null) {
        	mapItem.getAttributes().putAll(attributes);
        }

        // The item is stored before its relations are recorded; the children list may be null.
        relationsContainer.storeItem(mapItem);

        relationsContainer.storeRelations(mapItem, children);

        return mapItem;
    }

	/**
	 * A null prototype makes the method retry with the context name plus '_copy', but only when
	 * the DAO lists that context. Example: context 'bio' yields no prototype and 'bio_copy' is
	 * listed, so the recursion uses 'bio_copy'. If that also yields null, 'bio_copy_copy' is tried
	 * only if listed. Otherwise the item stays unpopulated.
	 */
	private void populateMapItem(MapItem mapItem,
			String objectType, String contextName) throws DAOException {


		MapItemProxyFactory factory = getMapItemProxyFactory(contextName, objectType);

		MapItem wrk = (MapItem) factory.getNewObject();

        // fall back to the "_copy" variant of the context if it exists
        final Map contexts = dao.listContexts();
        final String newName = contextName + "_copy";
        if (wrk==null) {
            if(contexts.keySet().contains(newName))
                populateMapItem(mapItem, objectType, newName);
            return;
        }

        // An item that already has an inner map item keeps its existing state.
        if (mapItem.getMapItem() != null) {
            return;
        }

        mapItem.setContext(wrk.getContext());
        mapItem.setPossibleChildren(wrk.getPossibleChildren());
        mapItem.setMapItem(wrk.getMapItem());
        mapItem.setObjectType(objectType);

        // The item takes over the prototype's attribute map object. Each attribute's value is then
        // refreshed from the item's property value.
        mapItem.setAttributes(wrk.getAttributes());
        Map attributes = mapItem.getAttributes();
        for (Iterator iter = mapItem.getAttributeNames().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            MapItemAttribute attr = (MapItemAttribute) attributes.get(name);
            try {
            	attr.setValue(mapItem.getPropertyValue(name));
            } catch (NullPointerException npe) {
                // attributes that cannot be resolved are skipped
            }
        }
	}

    /**
     * Maps context name to a map from object type to factory, so a factory is built once per
     * context and type for the life of this converter.
     */
    private final Map ctx2Factories = new HashMap();

	/**
	 * A DAOException while loading the context becomes a ConversionException. The type map for a
	 * new context name is cached before the load, so it stays cached, still empty, when the load
	 * fails.
	 */
	private MapItemProxyFactory getMapItemProxyFactory(String contextName, String objectType) {
		try {
			Map type2Factory;
			if(ctx2Factories.containsKey(contextName)) {
				type2Factory = (Map) ctx2Factories.get(contextName);
			}else {
				type2Factory = new HashMap();
				ctx2Factories.put(contextName, type2Factory);
			}
			MapItemProxyFactory factory;
			if(type2Factory.containsKey(objectType)) {
				factory = (MapItemProxyFactory) type2Factory.get(objectType);
			}else {
				Context context = contextFactory.getContext(dao, contextName);
				factory = new MapItemProxyFactory(context, objectType);
				type2Factory.put(objectType, factory);
			}
			return factory;
		}catch(DAOException e) {
			throw new ConversionException(e);
		}
	}
}
