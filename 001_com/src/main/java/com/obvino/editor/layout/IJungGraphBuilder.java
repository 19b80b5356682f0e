package com.obvino.editor.layout;

import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.ISelectionPolicy;

import edu.uci.ics.jung.graph.DirectedGraph;

import java.util.List;

/*
 * Makes the datastructure used for metabolic pathways to be fed to JUNG
 * layout algorithms
 */

public interface IJungGraphBuilder {

	public abstract DirectedGraph buildGraph(IContainer md2);
	
	public abstract List<ISelectionPolicy> getSelectionPolicies();

	/**
	 * Added policies narrow inclusion further, since every policy must accept an item.
	 */
	public abstract boolean addSelectionPolicy(ISelectionPolicy policy);

}
