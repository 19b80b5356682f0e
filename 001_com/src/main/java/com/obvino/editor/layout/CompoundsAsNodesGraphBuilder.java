/*
 * Builds a JUNG directed graph from reaction data, with one vertex per substance name and one edge
 * per distinct pair of first reactant and first product. The seen map keeps each substance to a
 * single vertex across all reactions, and the edges set stops a later reaction with the same pair
 * from adding a parallel edge. Each new vertex carries the substance name under "ID", the key
 * LayoutIterator reads, and the reaction that created it under "ALL_R_DATA".
 */
package com.obvino.editor.layout;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.actions.helpers.MatchInfo;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.SimpleDirectedSparseVertex;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * trying out different graph building strategy 
 * ie all compounds become nodes
 */
public class CompoundsAsNodesGraphBuilder implements IGraphBuilder {

	private HashMap <String, Point2D> name2Location;
	
	public CompoundsAsNodesGraphBuilder(HashMap<String, Point2D> name2Location) {
		this.name2Location = name2Location;
		
	}

	/**
	 * Each reaction needs at least one reactant and one product, both MatchInfo, because only
	 * element zero of each list is read and cast.
	 */
	public DirectedGraph createGraph(List<IReactionData> reactionData) {
		DirectedGraph rc = new DirectedSparseGraph();
		Map<String , Vertex> seen = new HashMap<String, Vertex>();
		Set<String> edges = new HashSet<String>();
		 Iterator<IReactionData> it = reactionData.iterator();
		while (it.hasNext( )) {
			IReactionData element = it.next();
			
			// get the src and dest edge ends. Create a new node under the substance id key if not
			// already present.
			// add a link between the new node and add the vertex and edge if not present
			String src1 =  ((MatchInfo) element.getReactants().get(0)).getSubstance();
			String targ1 =  ((MatchInfo) element.getProducts().get(0)).getSubstance();
			Vertex src=null;
			Vertex targ = null;
			// A substance seen before reuses its vertex, so "ALL_R_DATA" keeps the first reaction
			// that named the substance, not later ones.
			if (seen.containsKey(src1)) {
				 src = (Vertex) seen.get(src1);
			}
			else {
				 src = rc.addVertex(new SimpleDirectedSparseVertex( ));
				src .addUserDatum("ID", src1 , new UserDataContainer.CopyAction.Clone());
				src.addUserDatum("ALL_R_DATA",element,new UserDataContainer.CopyAction.Clone());
				seen.put(src1, src );
			}
			if (seen.containsKey(targ1)) {
				 targ = (Vertex) seen.get(targ1);
			}
			else {
				 targ = rc.addVertex(new SimpleDirectedSparseVertex( ));
				targ .addUserDatum("ID", targ1 , new UserDataContainer.CopyAction.Clone());
				targ.addUserDatum("ALL_R_DATA",element,new UserDataContainer.CopyAction.Clone());
				seen.put(targ1, targ);
			}
			// The key is the source name followed by the target name, so A to B and B to A give
			// two edges, while a repeat of A to B is only printed.
			if (!edges.contains(new String( src1+ targ1 ))) {
				rc.addEdge(new DirectedSparseEdge(src,targ ));
				edges.add(new String( src1 + targ1 ));
			}
			else {
				System.out.println("duplicate!"+src1+":"+targ1);
			}
			
		}
		
		return rc;
	
	}
	
}
