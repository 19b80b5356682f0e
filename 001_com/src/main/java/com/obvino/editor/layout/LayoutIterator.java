/*
 * Each call to next casts the set's element to DirectedSparseEdge and returns a new list with the
 * source's "ID" first and the destination's second, each cast to String. Iteration follows the
 * set's own order, and remove throws.
 */
package com.obvino.editor.layout;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * A thin wrapper for edge iterators, that return the source and destination vertices as a 2 elemnt List
 */
	
	class LayoutIterator implements Iterator {
		Set edges;
		Iterator it;

		public LayoutIterator(Set edges) {
			this.edges = edges;
			it = edges.iterator();
		}

		public boolean hasNext() {
			
			return it.hasNext();
		}

		public Object next() {
			List<String> rc= new ArrayList<String>();
			DirectedSparseEdge edge = (DirectedSparseEdge) it.next();
			Vertex src = edge.getSource();
			Vertex dest = edge.getDest();
			
			rc.add((String) src.getUserDatum("ID"));
			rc.add((String) dest.getUserDatum("ID"));

				return rc;
		}

		public void remove() {
			throw new UnsupportedOperationException();

		}
	}
