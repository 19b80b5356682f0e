/*
 * Lays out diagram items with the JUNG KK layout. calculatePosition builds a directed graph from a
 * MapDiagram through DefaultJungGraphBuilder, sizes the layout area from the diagram grid and
 * vertex count, and runs with the iteration cap set to 100. It then writes each vertex position
 * onto its GraphicalItem and into gi2Location. retrievePosition and iterator read the state left
 * by that call, so it must run first; the package getters let JungFRMetabolicDecorator1 reach the
 * layout, graph and map.
 */
package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.contrib.KKLayout;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;

/*
 * Layout manager based on the JUNG KK layout. Builds a graph from the MapDiagram,
 * runs the layout and stores the resulting location of each item.
 */

public class JungFR extends AbstractLayoutManager {

	private KKLayout l;
	private HashMap<GraphicalItem, Point2D> gi2Location = new HashMap<GraphicalItem, Point2D>();
	private DirectedGraph graph;
	private IJungGraphBuilder graphBuilder = new DefaultJungGraphBuilder(null);

	private Dimension gridSize;

	


	public JungFR() {
		this(new Dimension(20, 20));
	}

	public JungFR(Dimension gridsize) {
		gridSize = gridsize;
		if (gridSize == null) {
			gridSize = new Dimension(20, 20);
		}
		graphBuilder = new DefaultJungGraphBuilder(null);
	}

	public void calculatePosition(DirectedGraph dg) {

	}


	public void calculatePosition(Object f) {
		
		MapDiagram root = (MapDiagram) f;
		graph = graphBuilder.buildGraph(root);
		// This local hides the gridSize field, so the area comes from the diagram's own grid.
		// Example: grid 20 by 20, 10 vertices, item size 8 gives 256000; times spaceFactor 10, the
		// square root is 1600, so the area is 1920 by 1333.
		Dimension gridSize = new Dimension(root.getGrid().getGx(), root
				.getGrid().getGy());
		Dimension layoutSize = getLayoutSize(gridSize,graph.numVertices() ,8,8);
		
		l = new KKLayout(graph);

		l.initialize(new Dimension(layoutSize));
		l.setMaxIterations(100);

		while (!l.incrementsAreDone()) {
			l.advancePositions();
		}
		Iterator it = l.getVertexIterator();
		while (it.hasNext()) {
			Vertex v = (Vertex) it.next();
			GraphicalItem gi = (GraphicalItem) v
					.getUserDatum(DefaultJungGraphBuilder.GI_DATUM_KEY);
			gi.setLocation(new Point((int) l.getLocation(v).getX(), (int) l
					.getLocation(v).getY()));
			gi2Location.put(gi, l.getLocation(v));
			System.out.println("x,y is " + l.getX(v) + ", " + l.getY(v));
		}

	}

	public org.eclipse.swt.graphics.Point retrievePosition(GraphicalItem gi) {
		// An item with no vertex in the last built graph has no entry, so point is null and the
		// call throws NullPointerException.
		Point2D point = (Point2D) gi2Location.get(gi);
		return new org.eclipse.swt.graphics.Point((int) point.getX(), (int) point
				.getY());
	}

	public boolean isIndependent() {
		return false;
	}


	// lists the "ID" datum of each vertex
	public String verticesToString(Graph g) {
		Set vertices = g.getVertices();
		StringBuffer sb = new StringBuffer();
		Iterator it = vertices.iterator();
		while (it.hasNext()) {
			Vertex element = (Vertex) it.next();

			sb.append(" <" + element.getUserDatum("ID") + ">\n ");
		}
		return sb.toString();

	}
	/**
	 * graph is set only in calculatePosition, so that call must come first.
	 */
	public Iterator iterator() {
		Set edges = graph.getEdges();

		return new LayoutIterator(edges);
	}

	Dimension getGridSize() {
		return gridSize;
	}
	KKLayout getL() {
		return l;
	}

	HashMap<GraphicalItem, Point2D> getGI2Location() {
		return gi2Location;
	}

	DirectedGraph getGraph() {
		return graph;
	}



}
