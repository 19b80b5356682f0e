/*
 * Runs the FRLayout on its own: main reads an undirected graph from testgraph.pajek in the working
 * directory, lays it out in a 200 by 100 area, and prints the counts, each step's status and the
 * final coordinates.
 */
package com.obvino.editor.layout;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.io.PajekNetReader;
import edu.uci.ics.jung.visualization.FRLayout;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;

public class TestLayout {

    private Graph g;

    public static void main(String[] args) {
        TestLayout t = new TestLayout();
        Graph g = t.createGraph();

        System.out.println(" g has "+g.numVertices()+" nodes. ");
        System.out.println(g.numEdges());
        FRLayout l = new FRLayout(g);
        l.initialize(new Dimension(200, 100));
        l.setMaxIterations(100);
        // Steps run until the layout reports it is done, capped by the 100 iterations set above.
        while (!l.incrementsAreDone()){
            l.advancePositions();
            System.out.println(l.getStatus());
        }
        Iterator it = l.getVertexIterator();
        while (it.hasNext()) {
            Vertex v = (Vertex) it.next();

            System.out.println("x,y is " + l.getX(v) + ", " + l.getY(v));
        }

    }


    public Graph createGraph(){
    PajekNetReader reader = new PajekNetReader(true);
    Graph g  = new UndirectedSparseGraph();
    // A missing or unreadable file only prints a message, and the graph returned may then be
    // empty.
    try {
        reader.load("testgraph.pajek", g);
    } catch (IOException e) {
        System.out.println("can't find file");
    }
    return g;
    }
}
