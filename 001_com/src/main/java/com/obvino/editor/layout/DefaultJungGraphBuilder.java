package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.interfaces.ISelectionPolicy;
import com.obvino.editor.modelfilters.DefaultStaticInclusionPolicy;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.SimpleDirectedSparseVertex;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Implements the algorithm to build a Jung graph datastructure from the internal model in such a
 * way that the graph can be fed to the JUNG layout algorithms.
 * Essentially very simple - links are edges and the source and dest objects, mapped to their parents
 * as necessary, are the nodes in the graph.
 */

public class DefaultJungGraphBuilder implements IJungGraphBuilder {

	private List <ISelectionPolicy> inclusionPolicies = new ArrayList<ISelectionPolicy>();
	public static final String GI_DATUM_KEY = "DATA";

	/**
	 * A null policy is replaced by the default inclusion policy, so the list is never empty after
	 * construction.
	 */
	public DefaultJungGraphBuilder(ISelectionPolicy inclusionPolicy) {
		if (inclusionPolicy == null) {
			inclusionPolicies.add(new DefaultStaticInclusionPolicy());
		}
		else {
			inclusionPolicies.add(inclusionPolicy);
			
		}
		
	}

	public DefaultJungGraphBuilder() {
		this(null);
	}
	/* (non-Javadoc)
	 * @see com.obvino.editor.layout.IJungGraphBuilder#buildGraph(com.obvino.editor.model.interfaces.IContainer)
	 */
	public DirectedGraph buildGraph(IContainer md2) {

		Map<GraphicalItem,Vertex> seen = new HashMap<GraphicalItem,Vertex>();
		Set<String> edges = new HashSet<String>();

		DirectedGraph rc = new DirectedSparseGraph();
        List links = md2.getLinks();
        Iterator it = links.iterator();
        while (it.hasNext()) {
        	// Each link entry is a proxy whose map item must be a Link, otherwise a
        	// ClassCastException ends the build.
        	Link link = (Link) (Link)((IMapItemProxy) it.next()).getMapItem();
        	GraphicalItem[] ends = new GraphicalItem[2];
        	ends[0] = (GraphicalItem) link.getSource();
        	ends[1] = (GraphicalItem) link.getTarget();
        	// Runs before the completeness check, so it is skipped for a link with a
        	// null end.
        	if (linkEndsAreComplete(ends)) System.out.println("end 1 is "+ends[0].getClass()+ "end 2 is "+ends[1].getClass());
        	
        	GraphicalItem [] vertices = new GraphicalItem[2];


//test to see if real links exist inbetween the
// real nodes

    		Vertex src = null;
    		Vertex targ = null;
        	// assignVertices replaces each end with its nearest included ancestor, so the vertex
        	// lookups below use the climbed items, not the raw link ends.
        	if (assignVertices(vertices, ends)  ) {
        		if (seen.containsKey(ends[0])) {
        			src = (Vertex) seen.get(ends[0]);
        		}
        		else {
	        		 src = rc.addVertex(new SimpleDirectedSparseVertex( ));
	        		 src .addUserDatum(GI_DATUM_KEY, ends[0], new UserDataContainer.CopyAction.Clone());
	        		 seen.put(ends[0],src);
        		}
        		if (seen.containsKey(ends[1])) {
        			targ = (Vertex) seen.get(ends[1]);
        		}
        		else {
	        		targ = rc.addVertex(new SimpleDirectedSparseVertex( ));
	        		targ .addUserDatum(GI_DATUM_KEY, ends[1], new UserDataContainer.CopyAction.Clone());
	        		seen.put(ends[1],targ);
        		}

        		System.out.println("edge id = "+ends[0].toString()+ends[1].toString());
        		// Edges are deduplicated by the concatenated toString of both ends; equal strings
        		// from different items are treated as the same edge.
        		if (!edges.contains(new String( ends[0].toString()+ ends[1].toString() ))) {
        			rc.addEdge(new DirectedSparseEdge(src,targ ));     	
        			System.out.println("adding new edge");
        			edges.add(new String( ends[0].toString() + ends[1].toString() ));     	
        		}
        	}
        		
        }
        return rc;
		
	}
	
	 /*
	  * Gives a 2 node array the correct associated vertices
	  * If the object cannot have associated links,
	  * climb to its parent, and so on, until we come to the highest level which can be the source
	  * or target end point of a link
	  * @returns true if assignment successful, false if not
	  */
	 private boolean assignVertices(GraphicalItem [] vertices, GraphicalItem[] ends) {
		 // if either end is null, then the link does not have a source AND target
		 if (!linkEndsAreComplete(ends)) {
			 return false;
		 }
		 try {
		 for (int i =0; i < ends.length ; i++) {
			 // Climbs while the item is excluded and its parent is not the root, so the root
			 // itself is never a vertex.
			 while (!include(ends[i].getProxy()) &&  !ends[i].getParent().isRootItem()) {
				 
			 	ends[i]  = (GraphicalItem) ends[i].getParent();
			 	System.out.println(" vertex is "+ends[i].getClass()+" ot: "+ends[i].getObjectTypeName());
			 }
		 	// could not find a vertext to assign to the input graphical item.
			 if (!include(ends[i].getProxy())) {
        		System.out.println(" item "+ends[i].getObjectTypeName()+" doesn't exist -can't make link");

				 return false;
			 }
			  else vertices[i] = ends[i];
		 }
    	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("hello");
    		return false;
    	}
		 return true;
	 }


		private boolean include(IMapItemProxy proxy) {
			Iterator<ISelectionPolicy> it = inclusionPolicies.iterator();
			while (it.hasNext()) {
				ISelectionPolicy policy = it.next();
				// An item is included only if every registered policy accepts it.
				if (!policy.toInclude(proxy)) {
					return false;
				}
			}
			return true;
		}
	 private boolean verticesAreDifferent (GraphicalItem[] vertices) {
		 return !vertices[0].equals(vertices[1]);
	 }
	 
	 // checks that the link has non-null source and target ends
	 private boolean linkEndsAreComplete(GraphicalItem[] vertices) {
		 for (int i= 0 ; i < vertices.length; i++  ) {
			 if (vertices[i] == null) {
				 return false;
			 }
	 }
		 return true;
	 }
	
	public boolean addSelectionPolicy(ISelectionPolicy policy) {
		return inclusionPolicies.add(policy);
	}
	
	public List <ISelectionPolicy> getSelectionPolicies() {
		// The live list is returned, so callers can add or remove policies directly.
		return inclusionPolicies;
	}
	
		 
}
