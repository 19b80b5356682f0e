/*
 * Lays out the reactions of a map diagram with the JUNG force-directed FRLayout and records a
 * position for each reaction. calculatePosition turns the diagram into a graph through
 * graphBuilder and runs a fixed number of layout steps. It then stores each vertex's position
 * under the reaction held in that vertex's ALL user datum and prints distance statistics.
 * retrievePosition, iterator and graph2string read the graph and positions left by the last
 * calculatePosition call, so that call must come first.
 */
package com.obvino.editor.layout;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.visualization.FRLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

public class SymbolSpringLayoutManager extends AbstractLayoutManager  {

    /**
     * Layout and graph from the last calculatePosition call; rc is null until then, so iterator
     * and graph2string would throw NullPointerException.
     */
    private FRLayout l;

    //maps graph vertices to their reaction data
    private HashMap<Vertex, IReactionData> vertex2reaction = new HashMap<Vertex, IReactionData>();

    /**
     * Keyed by the reaction object, not the vertex, and never cleared, so positions from earlier
     * calculatePosition calls stay unless a later run overwrites them.
     */
    private HashMap<IReactionData, Point> data2point = new HashMap<IReactionData, Point>();

    private DirectedGraph rc;

    //the common port name of each edge
    private HashMap<Edge, String> edge2name = new HashMap<Edge, String>();

    //provides translation from map diagrams to Jung graph
    private IJungGraphBuilder graphBuilder=new DefaultJungGraphBuilder(null);

    private Dimension gridSize;

    public SymbolSpringLayoutManager(){//with no grid set it to layout to be 20 x 20
        this(null);
    }

    /**
     * Only null selects the default size; any other size is stored as given.
     */
    public SymbolSpringLayoutManager(Dimension gridSize){
        this.gridSize=gridSize;
        if (gridSize==null){
            this.gridSize=new Dimension(20,20);
        }
    }


    public void calculatePosition(Object object) {
        MapDiagram md = (MapDiagram)object;
        rc = graphBuilder.buildGraph(md);

        l = new FRLayout(rc);
        Dimension actualSize = getLayoutSize(gridSize, rc.numVertices(), 4, 2);
        l.initialize(actualSize);

        // Exactly 100 steps run whether or not the layout has settled, unlike the loop on
        // incrementsAreDone in TestLayout.
        for (int i = 0; i < 100; i++){
            l.advancePositions();
        }

        Iterator it = l.getVertexIterator();
        // These draw2d points serve only calcStats; the array is sized by vertex count and filled
        // in the layout's vertex order.
        org.eclipse.draw2d.geometry.Point[] ps = new org.eclipse.draw2d.geometry.Point[rc.numVertices()];

        int j = 0;
        while (it.hasNext()) {
            Vertex obj = (Vertex) it.next();
            ps[j] = new org.eclipse.draw2d.geometry.Point(l.getX(obj), l.getY(obj));
            // The reaction is read from the vertex's "ALL" user datum, as in graph2string.
            IReactionData data = (IReactionData) obj.getUserDatum("ALL");
            // The int casts truncate toward zero, so an x of 12.9 is stored as 12.
            data2point.put(data, new org.eclipse.swt.graphics.Point((int)l.getX(obj),(int)l.getY(obj)));
            j++;
        }
        this.calcStats(ps);

    }


    public boolean isIndependent() {
        return false;
    }


    public Point retrievePosition(GraphicalItem item) {
        return null;
    }

    /**
     * Returns null for a reaction never placed; lookup goes through the reaction's equals and
     * hashCode as a HashMap key.
     */
    public Point retrievePosition(Object reactionData){
        return this.data2point.get(reactionData);
    }


    /**
     * Yields one ILinkInfo per edge of the last laid-out graph, in the edge set's iteration order.
     */
    public Iterator iterator(){
        return new LayoutIterator(rc.getEdges());
    }


    /**
     * Visits each unordered pair once, so n vertices give n(n-1)/2 pairs, for example 6 pairs for
     * 4 vertices. With fewer than two vertices freq stays 0, the double division prints NaN as the
     * average, and the printed minimum stays 10000, as it also does when no pair is closer than
     * that.
     */
    private void calcStats(org.eclipse.draw2d.geometry.Point[] ps){
        double total = 0;
        int freq = 0;
        double min = 10000;
        for (int k = 0; k < rc.numVertices(); k++){
            for (int l = k + 1; l < rc.numVertices(); l++){
                total = total + ps[k].getDistance(ps[l]);
                freq++;
                if (ps[k].getDistance(ps[l]) < min){
                    min = ps[k].getDistance(ps[l]);
                }
            }
        }

        System.out.println("av distance is " + total / freq + " min is " + min);
    }

    /**
     * returns a string showing the links by ID
     */
    public String graph2string(){
        // Emits one line per edge, naming each end by the toString of its reaction's pre-reaction
        // info, with the edge's name from edge2name.
        StringBuffer sb = new StringBuffer();
        Set edges = rc.getEdges();
        for (Iterator iter = edges.iterator(); iter.hasNext();) {
            DirectedSparseEdge element = (DirectedSparseEdge) iter.next();
            Vertex src = element.getSource();
            String srcID = ((IReactionData)src.getUserDatum("ALL")).getPreReactionInfo().toString();
            Vertex dest = element.getDest();
            String destID = ((IReactionData)dest.getUserDatum("ALL")).getPreReactionInfo().toString();
            sb.append("link between "+srcID+" and "+destID+" via "+edge2name.get(element)+"\n");
        }
        return sb.toString();
    }



/*    **********************************************************************************************************
    Iterator returned by the  iterator() method in the enclosing class
*/
    class LayoutIterator implements Iterator{

        /**
         * Walks the graph's own edge set lazily, one LinkInfo per next call; remove is not
         * supported.
         */
        Set edges;
        Iterator it;

        public LayoutIterator(Set edges){
            this.edges = edges;
            it = edges.iterator();
        }



        public boolean hasNext() {
            return it.hasNext();
        }


        public Object next() {
            new ArrayList();

            // The cast requires each edge to be a DirectedSparseEdge, otherwise next throws
            // ClassCastException.
            DirectedSparseEdge edge = (DirectedSparseEdge) it.next();
            Vertex src = edge.getSource();

            Vertex dest = edge.getDest();

            // The port name comes from the enclosing manager's edge2name, and both reactions come
            // from the endpoints' ALL user datum.
            String commonPortName = (String) edge2name.get(edge);

            IReactionData srcData = (IReactionData)src.getUserDatum("ALL");

            IReactionData destData = (IReactionData)dest.getUserDatum("ALL");

            return new SymbolSpringLayoutManager.LinkInfo(commonPortName, srcData, destData);
        }


        public void remove() {
            throw new UnsupportedOperationException();

        }

    }

/**
 * Holder for one edge: the shared port name plus the reactions at its source and destination ends,
 * fixed at construction. As a non-static nested class it needs an enclosing manager instance.
 */
class LinkInfo implements ILinkInfo{

    private String commonPortName;
    private IReactionData srcData;
    private IReactionData destData;

    /**
     * Constructor for LinkInfo.
     */
    public LinkInfo(String commonPortName, IReactionData srcData, IReactionData destData) {
        super();
        this.commonPortName = commonPortName;
        this.srcData=srcData;
        this.destData=destData;
    }


    /* (non-Javadoc)
     * @see com.obvino.editor.layout.ILinkInfo#getCommonPortName()
     */
    public String getCommonPortName() {
        return commonPortName;
    }

    /* (non-Javadoc)
     * @see com.obvino.editor.layout.ILinkInfo#getDestData()
     */
    public IReactionData getDestData() {
        return destData;
    }

    /* (non-Javadoc)
     * @see com.obvino.editor.layout.ILinkInfo#getSrcData()
     */
    public IReactionData getSrcData() {
        return srcData;
    }


}

}
