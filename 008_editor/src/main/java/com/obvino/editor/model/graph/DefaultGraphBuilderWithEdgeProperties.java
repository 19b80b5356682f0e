/*
 * Extends the default graph builder so that each edge it adds also records the text values of a
 * named property on the link. For every trimmed text value it keeps the set of items at both ends
 * of the links carrying it, and getPropValue2Item hands that index out after a build. Only addEdge
 * fills the map and it lives as long as the builder, so entries from successive builds add up.
 */
package com.obvino.editor.model.graph;

import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.ISelectionPolicy;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

public class DefaultGraphBuilderWithEdgeProperties extends DefaultGraphBuilder
{
    /**
     * Maps each trimmed text value to the end items of every link that carries it; links A-B and
     * B-C both tagged "x" give "x" -> {A, B, C}.
     */
    private Map<String, Set<GraphicalItem>> propValue2Item;
    private String edgePropertyName;
    public DefaultGraphBuilderWithEdgeProperties( ISelectionPolicy policy, String edgePropertyName)
    {
        super(policy);
        this.edgePropertyName = edgePropertyName;
        propValue2Item = new HashMap<String,Set<GraphicalItem>>();

    }

    /**
     * The base builder calls this only when both ends passed the inclusion policy and differ, so
     * self-links never reach the index.
     */
    @Override
    protected void addEdge( UndirectedGraph<GraphicalItem,DefaultEdge> ug, GraphicalItem[] vertices, Link link )
    {
        super.addEdge( ug, vertices, link );
        Object val = link.getPropertyValue(edgePropertyName);
        List<TextProperty> tps;
        try
        {
            // The edge is already in the graph here, so a property of any other type, including
            // null, only leaves the link out of the index.
            tps = getTextPropertyList(val);
        }
        catch( UnsupportedOperationException ex)
        {
            return;
        }
        for (Iterator<TextProperty> it = tps.iterator();it.hasNext();)
        {
            TextProperty tp = it.next();
            // Trimming makes values that differ only in surrounding whitespace share one key.
            String value = tp.toString().trim();
            if (!propValue2Item.containsKey(value))
            {
                Set<GraphicalItem> s = new HashSet<GraphicalItem>();
                s.add( vertices[0]);
                s.add(vertices[1]);
                propValue2Item.put( value, s);
            }
            else
            {
                propValue2Item.get(value).add(vertices[0]);
                propValue2Item.get(value).add(vertices[1]);
            }
        }
    }
    
    /**
     * A collection yields each of its non-empty text members in descriptor order; a single text
     * property is taken as it is, with no empty check.
     */
    private List<TextProperty> getTextPropertyList( Object val)
    {
        List<TextProperty> tps = new ArrayList<TextProperty>();
        if (val instanceof CollectionProperty)
        {
            CollectionProperty propVal = (CollectionProperty)val;
            IPropertyDescriptor[] descriptors = propVal.getPropertyDescriptors();
            for (int i=0;i<descriptors.length;i++)
            {
                String id = descriptors[i].getId().toString();
                // Members that are not text properties are skipped without error.
                if (propVal.getPropertyValue(id) instanceof TextProperty)
                {
                    TextProperty tp = (TextProperty)propVal.getPropertyValue(id);
                    if (tp != null && tp.toString() != null && !tp.toString().equals(""))
                        tps.add(tp);
                }
            }
            return tps;
        }
        else if (val instanceof TextProperty)
        {
            tps.add( (TextProperty)val);
            return tps;
        }
        else
            throw new UnsupportedOperationException( "Property type must be a text based property");
    }
    
    /**
     * Returns the live map itself, so later builds change what the caller holds.
     */
    public Map<String,Set<GraphicalItem>> getPropValue2Item()
    {
        return propValue2Item;
    }
}
