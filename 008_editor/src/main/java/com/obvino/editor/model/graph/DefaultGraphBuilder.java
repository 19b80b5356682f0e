package com.obvino.editor.model.graph;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.interfaces.ISelectionPolicy;
import com.obvino.editor.modelfilters.DefaultStaticInclusionPolicy;

import java.util.Iterator;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

/**
 * Translate a IMapDiagram to an undirected graph.
 */
public class DefaultGraphBuilder implements IGraphBuilder
{

	/** Used on graph creation to pick in items of interest and are not to be filtered out. **/
	private ISelectionPolicy inclusionPolicy;

	public DefaultGraphBuilder( ISelectionPolicy policy )
	{
		inclusionPolicy = policy;
		// A null policy falls back to the default inclusion policy, so inclusionPolicy is never
		// null.
		if (policy == null)
			inclusionPolicy = new DefaultStaticInclusionPolicy();
	}

	/**
	 * Builds an undirected graph from the links of the map. The underlying simple graph does not
	 * keep duplicate edges or edges from an item to itself.
	 */
	public Graph buildGraph( IMapDiagram md )
	{
		try
		{
			// SimpleGraph drops loops and parallel edges, so two links between the same pair give
			// one edge.
			UndirectedGraph<GraphicalItem,DefaultEdge> ug =
				(UndirectedGraph<GraphicalItem,DefaultEdge>) new SimpleGraph( DefaultEdge.class);
			List links = md.getLinks();
			for (Iterator it = links.iterator(); it.hasNext();)
			{
				Link link = (Link)((IMapItemProxy)it.next()).getMapItem();
				
			    GraphicalItem ends[] = new GraphicalItem[2];
			    ends[0] = (GraphicalItem)link.getSource();
			    ends[1] = (GraphicalItem)link.getTarget();
			    GraphicalItem vertices[] = new GraphicalItem[2];
			    // Links with a missing end, or whose ends cannot be raised to included items, are
			    // skipped.
			    if( assignVertices( vertices, ends) )
			    {
			        ug.addVertex( vertices[0]);
			        ug.addVertex( vertices[1]);
			        // Both vertices are added even when equal, so a link folded onto one item
			        // still leaves that item in the graph.
			        if( verticesAreDifferent( vertices))
			        {
			            addEdge( ug, vertices, link);
			        }
			    }
			}
			return ug;
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("hello");
			return null;
		}
	}

	/**
     * Add an edge between the two vertices.
	 * @param ug the graph under construction
	 * @param vertices the vertices that identify the ends of the edge
	 * @param link the part of the map that this edge represents.
	 */
	protected void addEdge( 
	    UndirectedGraph<GraphicalItem,DefaultEdge> ug,
	    GraphicalItem vertices[],
	    Link link
	)
	{
		ug.addEdge( vertices[0], vertices[1]);
	}

	public ISelectionPolicy getSelectionPolicy()
	{
		return inclusionPolicy;
	}

	public void setSelectionPolicy( ISelectionPolicy policy )
	{
		// Null is ignored, keeping the current policy.
		if ( policy != null)
			inclusionPolicy = policy;
	}
	
	/**
	 * Ensures that the vertices assigned to the edge are valid. If one of the vertice points to something
	 * not of interest then use the parent of the invalid item as the vertice.
	 */
	private boolean assignVertices( GraphicalItem verticles[], GraphicalItem ends[])
	{
		if( !linkEndsAreComplete(ends)) return false;
		try
		{
			for( int i=0; i<ends.length; i++)
			{
			    // Climbs the parent chain until an included item is found or the next parent is
			    // the root item; the root itself is never used.
			    while( !inclusionPolicy.toInclude(ends[i].getProxy()) && !ends[i].getParent().isRootItem())
				{
					ends[i] = (GraphicalItem)ends[i].getParent();
					System.out.println( " vertex is "+ends[i].getClass()+" ot: "+ends[i].getObjectTypeName());
				}
				// Stopping below the root without an included item means this end has no vertex,
				// so the link is dropped.
				if(!inclusionPolicy.toInclude(ends[i].getProxy()))
				{
					System.out.println( " item " + ends[i].getObjectTypeName()+" doesn't exist -can't make link");
					return false;
				}
	      		verticles[i] = ends[i];
			}
	        return true;
		} catch (Exception e)
		{
		    e.printStackTrace();
			System.out.println("hello");
			return false;
		}
	}
	
	private boolean verticesAreDifferent( GraphicalItem verticles[])
	{
	    return !verticles[0].equals( verticles[1]);
	}
	
	private boolean linkEndsAreComplete( GraphicalItem verticles[] )
	{
	    for( int i=0; i<verticles.length; i++)
	    {
	        if (verticles[i] == null) return false;
	    }
	    return true;
	}
}
