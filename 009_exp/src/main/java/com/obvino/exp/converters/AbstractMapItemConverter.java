/*
 * Converts editor map items to and from XStream's hierarchical format. Each item is written as a
 * node named after its class, wrapping a 'mapitem' node that holds the item's proxy converted as a
 * MapItem. On read, the outer node's class attribute or name selects one of eight proxy types. The
 * inner 'mapitem' node is then converted as a MapItem, and the proxy receives that MapItem's inner
 * map item. unmarshal moves down twice and back up twice, so it expects exactly the nesting that
 * marshal writes.
 */
package com.obvino.exp.converters;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.Symbol;
import com.obvino.exp.internals.CustomShapeProxy;
import com.obvino.exp.internals.ForkProxy;
import com.obvino.exp.internals.FreeFormProcessProxy;
import com.obvino.exp.internals.IAbstractMapItemProxy;
import com.obvino.exp.internals.LayerModelProxy;
import com.obvino.exp.internals.LinkProxy;
import com.obvino.exp.internals.PortProxy;
import com.obvino.exp.internals.ReactionLegProxy;
import com.obvino.exp.internals.RelationsContainer;
import com.obvino.exp.internals.SymbolProxy;
import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * This class implements the storage methods for AbstractMapItem classes.
 *
 */
public class AbstractMapItemConverter implements Converter {

    private ClassMapper classMapper;

    private String classAttributeIdentifier;

    private DAO dao;

    private RelationsContainer relationsContainer;

    private static final String MAPITEM = "mapitem";

    public AbstractMapItemConverter(DAO dao, ClassMapper classMapper, String classAttributeIdentifier,
            RelationsContainer relationsContainer) {
        this.classMapper = classMapper;
        this.classAttributeIdentifier = classAttributeIdentifier;
        this.dao = dao;
        this.relationsContainer = relationsContainer;
    }

    /**
     * Walks up the superclass chain, so AbstractMapItem and every subclass match. MapItem is
     * rejected outright. Comparing by class name also matches an AbstractMapItem class loaded
     * elsewhere. Reaching Object's null superclass ends the walk with false.
     */
    @Override
	@SuppressWarnings("unchecked")
    public boolean canConvert(Class type) {

        if (MapItem.class.equals(type)) {
            return false;
        } else if (AbstractMapItem.class.getName().equals(type.getName())) {
            return true;
        }

        Class superClass = type.getSuperclass();
        if (superClass == null) {
            return false;
        } else {
            return canConvert(superClass);
        }
    }

    @Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
		    MarshallingContext context) {

        AbstractMapItem item = (AbstractMapItem) source;

        // the item is written as its class node wrapping the underlying MapItem
        writer.startNode(classMapper.lookupName(item.getClass()));

	    // The class attribute names MapItem rather than the proxy's runtime class. Reading
	    // therefore resolves this node to MapItem, and unmarshal can cast the result back to
	    // MapItem.
	    writer.startNode(MAPITEM);
	    writer.addAttribute(classAttributeIdentifier, this.classMapper.lookupName(MapItem.class));
	    context.convertAnother(item.getProxy());
	    writer.endNode();

        writer.endNode();
    }

    @Override
	public Object unmarshal(HierarchicalStreamReader reader,
        UnmarshallingContext context) {

        // Steps into the class-named node. When its class attribute is present, it takes
        // precedence over the node name for the type lookup.
        reader.moveDown();
        String nodeName = reader.getNodeName();
        String classAttribute = reader.getAttribute(classAttributeIdentifier);
        Class type;
        if (classAttribute == null) {
            type = this.classMapper.lookupType(nodeName);
        } else {
            type = this.classMapper.lookupType(classAttribute);
        }
        IAbstractMapItemProxy proxy;

        // Each supported editor model class gets a fresh proxy of its matching kind. Any other
        // resolved class fails the whole conversion.
        if (LayerModel.class.equals(type)) {
        	proxy = new LayerModelProxy();
        } else if (Link.class.equals(type)) {
            proxy = new LinkProxy();
        } else if (CustomShape.class.equals(type)) {
        	proxy = new CustomShapeProxy();
        } else if (Port.class.equals(type)) {
        	proxy = new PortProxy();
        } else if (FreeFormProcess.class.equals(type)) {
        	proxy = new FreeFormProcessProxy();
        } else if (Symbol.class.equals(type)) {
        	proxy = new SymbolProxy();
        } else if (ReactionLeg.class.equals(type)) {
        	proxy = new ReactionLegProxy();
        } else if (Fork.class.equals(type)) {
        	proxy = new ForkProxy();
        } else {
        	throw new ConversionException("Unsupported class " + type);
        }

        // Steps into the 'mapitem' child that marshal writes. Any other name there means the
        // stream is not in this converter's layout.
        reader.moveDown();
        nodeName = reader.getNodeName();

        if (!MAPITEM.equals(nodeName)) {
        	throw new ConversionException("Incorrect node name " + nodeName);
        }

        classAttribute = reader.getAttribute(classAttributeIdentifier);

        if (classAttribute == null) {
            type = this.classMapper.lookupType(nodeName);
        } else {
            type = this.classMapper.lookupType(classAttribute);
        }

        context.currentObject();
        // The proxy is passed as the parent object for the nested conversion. The converter
        // registered for the resolved type must return a MapItem, because the result is cast to
        // MapItem below.
        Object object = context.convertAnother(proxy, type);

        // The two moveUp calls balance the two moveDown calls, leaving the reader at the level
        // XStream expects when this converter returns.
        reader.moveUp();

        MapItem item = (MapItem) object;
	    reader.moveUp();

        // The proxy is given the inner map item of the read MapItem, not the MapItem object
        // itself.
        proxy.setItem(item.getMapItem());

        return proxy;
    }
}
