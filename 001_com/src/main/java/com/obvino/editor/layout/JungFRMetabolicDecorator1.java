/*
 * Wraps a JungFR and forwards isIndependent, iterator and retrievePosition to it unchanged.
 * calculatePosition runs the wrapped layout, then visits each edge of its graph and looks up the
 * layout positions of both ends.
 */
package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;

import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;

import java.awt.geom.Point2D;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

/* 
 * Decorator for JungFR meant to post-process the layout by aligning
 * edge destinations with their sources; the alignment is currently not applied.
 */
public class JungFRMetabolicDecorator1 extends AbstractLayoutManagerDecorator {
	
	private JungFR manager;

	
	public JungFRMetabolicDecorator1(JungFR manager) {
		
		this.manager = manager;
		
	}

	public void calculatePosition(Object f) {

		manager.calculatePosition(f);
		Iterator it = manager.getGraph().getEdges().iterator();
		while (it.hasNext()) {
			DirectedSparseEdge edge = (DirectedSparseEdge) it.next();
			manager.getL().getLocation(
					edge.getSource());
			manager.getL().getLocation(
					edge.getDest());
			
		}

	}

	public boolean isIndependent() {
		return manager.isIndependent();
	}

	public Iterator iterator() {
		return manager.iterator();
	}


	public Point retrievePosition(GraphicalItem gi) {
		return manager.retrievePosition(gi);
	}

	
	/**
	 * The deltas come from the given points, the coordinates from the layout. The destination
	 * keeps its coordinate on the axis where it is farther from the source and takes the source's
	 * value on the other. Example: source (0,0), destination (10,3): 10 > 3, so it moves to
	 * (10,0). Equal deltas leave it in place. The move is also written to gi2Location so
	 * retrievePosition returns it.
	 */
	private void alignDest2Src(Point2D src, Point2D dest, DirectedSparseEdge edge) {
		double deltaX = Math.abs(dest.getX() - src.getX());
		double deltaY = Math.abs(dest.getY() - src.getY());
		double oldX = manager.getL().getX(edge.getDest());
		double newX = manager.getL().getX(edge.getSource());
		double newY = manager.getL().getY(edge.getSource());
		double oldY = manager.getL().getY(edge.getDest());

		if (deltaX > deltaY) {
			manager.getL().forceMove(edge.getDest(), oldX, newY);
			manager.getGI2Location().put((GraphicalItem)edge.getDest().getUserDatum(DefaultJungGraphBuilder.GI_DATUM_KEY), new Point2D.Double(oldX, newY));
		} else if (deltaX < deltaY) {
			manager.getL().forceMove(edge.getDest(), newX, oldY);
			manager.getGI2Location().put((GraphicalItem)edge.getDest().getUserDatum(DefaultJungGraphBuilder.GI_DATUM_KEY), new Point2D.Double(newX, oldY));
		}
	}

}
