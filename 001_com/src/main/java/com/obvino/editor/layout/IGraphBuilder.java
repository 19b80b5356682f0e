package com.obvino.editor.layout;

import com.obvino.editor.action.interfaces.IReactionData;

import edu.uci.ics.jung.graph.DirectedGraph;

import java.util.List;

/* Creates the data structure used to retrieve
 * the correct structure for JUNG layout algorithms
 */
public interface IGraphBuilder {
	
	/*
	 * Builds the graph
	 * @param reactionData the datastructure which contains the required model
	 * information required to build the DirectedGraph. */
	public DirectedGraph createGraph(List <IReactionData> reactionData);

}
