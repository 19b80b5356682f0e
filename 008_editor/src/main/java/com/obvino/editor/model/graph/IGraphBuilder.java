/*
 * Contract for turning a map diagram into a graph, with a selection policy that callers can set
 * and read back.
 */
package com.obvino.editor.model.graph;

import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.editor.model.interfaces.ISelectionPolicy;

import org.jgrapht.Graph;

public interface IGraphBuilder
{

	public abstract Graph buildGraph( IMapDiagram md );

	public abstract void setSelectionPolicy( ISelectionPolicy policy );

	public abstract ISelectionPolicy getSelectionPolicy();

}
