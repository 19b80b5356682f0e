/*
 * Builds a directed graph with one vertex per reaction, using only each reaction's non-currency
 * reactants and products, and links each reaction that produces a substance to each reaction that
 * consumes it. createGraph walks the reactions once and keeps two growing lists of (vertex,
 * substance name) pairs: substances consumed so far and substances produced so far. Each new
 * product is matched against earlier consumers and each new reactant against earlier producers,
 * and createEdges adds the edge. The two maps given to the constructor are filled as a side
 * effect, with each edge's substance name and each vertex's reaction.
 */
package com.obvino.editor.layout;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.action.interfaces.ISubstanceProvider;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.SimpleDirectedSparseVertex;
import edu.uci.ics.jung.utils.UserDataContainer.CopyAction.Clone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodesAsReactionsGraphBuilder implements IGraphBuilder{

    /**
     * Filled by createEdges with the substance name that first linked each new edge.
     */
    Map edge2name;
    private Map<Vertex, IReactionData> vertex2reaction;

    /**
     * Both maps are stored by reference, so entries added here are visible to the caller and pile
     * up over repeated createGraph calls.
     */
    public NodesAsReactionsGraphBuilder(Map extraData, Map<Vertex, IReactionData> v2reaction) {
        this.edge2name = extraData;
        this.vertex2reaction=v2reaction;
    }

    /* (non-Javadoc)
     * @see com.obvino.editor.layout.IGraphBuilder#createGraph(java.util.List)
     */
    public DirectedGraph createGraph(List<IReactionData> matchData) {
        DirectedGraph graph = new DirectedSparseGraph();

        // One entry per reactant occurrence seen so far, so a reaction's vertex appears once for
        // each of its reactants.
        List<Name2Vertex> sourceNodes = new ArrayList<Name2Vertex>();
        // One entry per product occurrence seen so far, matched against by later reactants.
        List<Name2Vertex> productNodes = new ArrayList<Name2Vertex>();
        new HashSet<Edge>();

        for (Iterator iter = matchData.iterator(); iter.hasNext();) {
            Object element = iter.next();
            IReactionData reaction = (IReactionData)element;
            List<ISubstanceProvider> reactants = reaction.getNonCurrencyReactants();
            List<ISubstanceProvider> products = reaction.getNonCurrencyProducts();

            // The user data let later code, such as the layout manager reading ALL, recover the
            // reaction from the vertex alone.
            Vertex v = graph.addVertex(new SimpleDirectedSparseVertex());

            v.addUserDatum("SRC", reactants, new Clone() );
            v.addUserDatum("TARG", products, new Clone() );
            v.addUserDatum("ALL", reaction, new Clone() );

            // Matching runs both ways so the edge does not depend on list order: if A produces X
            // before B consumes it, B's reactant finds A in productNodes; if B comes first, A's
            // product finds B in sourceNodes, and either way the edge runs A to B.
            for (Iterator iterator = products.iterator(); iterator.hasNext();) {
                ISubstanceProvider iSubstanceProvider = (ISubstanceProvider)iterator.next();
                Name2Vertex n2v = new Name2Vertex(v, iSubstanceProvider.getSubstance());
                // true makes createEdges point the edge from this producing vertex to the earlier
                // consuming one.
                this.createEdges(sourceNodes, n2v, true, graph);
                productNodes.add(n2v);
            }

            for (Iterator iterator = reactants.iterator(); iterator.hasNext();) {
                ISubstanceProvider iSubstanceProvider = (ISubstanceProvider) iterator.next();
                Name2Vertex n2v = new Name2Vertex(v, iSubstanceProvider.getSubstance());
                // false makes createEdges point the edge from the earlier producing vertex to this
                // consuming one.
                this.createEdges(productNodes, n2v, false, graph);
                sourceNodes.add(n2v);
            }

            this.vertex2reaction.put(v, reaction);
        }

        return graph;
    }


    /**
     * Links n2v to every entry of name2vertices that carries the same substance name, unless
     * the two vertices are already linked in that direction.
     */
    private void createEdges(List name2vertices, Name2Vertex n2v, boolean listAreSources, DirectedGraph graph) {
        Edge newEdge;
        for (Iterator it = name2vertices.iterator(); it.hasNext();) {
            Name2Vertex n2vTest = (Name2Vertex) it.next();
            // Names are compared with equals, so a null name on n2v throws NullPointerException.
            // The findEdge check keeps at most one edge per ordered vertex pair, so when two
            // reactions share several substances the recorded name is the first one matched.
            if (n2v.getName().equals(n2vTest.getName()) && listAreSources
                    && n2v.getV().findEdge(n2vTest.getV()) == null) {
                newEdge = (Edge)graph.addEdge(new DirectedSparseEdge(n2v.getV(),n2vTest.getV()));
                edge2name.put(newEdge, n2v.getName());
            } else if (n2v.getName().equals(n2vTest.getName()) && !listAreSources
                    && n2vTest.getV().findEdge(n2v.getV()) == null){
                newEdge = (Edge)graph.addEdge(new DirectedSparseEdge(n2vTest.getV(),n2v.getV()));
                edge2name.put(newEdge, n2v.getName());
            }
        }
    }

    /**
     * Pairs a reaction vertex with one substance name that the reaction produces or consumes.
     */
    class Name2Vertex {
        private Vertex v;
        private String name;

        /**
         * Constructor for Name2Vertex.
         * @param v
         * @param name
         */
        public Name2Vertex(Vertex v, String name) {
            super();
            this.v = v;
            this.name = name;
        }

        /**
         * @return Returns the name.
         */
        public String getName() {
            return name;
        }

        /**
         * @param name The name to set.
         */
        public void setName(String name) {
            this.name = name;
        }


        /**
         * @return Returns the v.
         */
        public Vertex getV() {
            return v;
        }

        /**
         * @param v The v to set.
         */
        public void setV(Vertex v) {
            this.v = v;
        }

    }

}
