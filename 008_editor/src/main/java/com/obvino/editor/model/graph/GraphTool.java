/*
 * Builds a graph of map items through a builder, falling back to a default one, and caches it in
 * the graph field that the neighbour and search methods read, so buildGraph or buildGraphFromMap
 * must run first. The search walks every vertex, keeps items of allowed types that are not already
 * selected and whose shortest path from the hit has at most limit edges, then adds items on that
 * path as range allows. The multi-hit form runs this per hit under a workbench busy cursor with
 * progress and cancellation.
 */
package com.obvino.editor.model.graph;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.editor.modelfilters.DefaultStaticInclusionPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.jgrapht.Graph;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.NeighborIndex;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.BreadthFirstIterator;

public class GraphTool
{
	IMapDiagram mapRoot;
	IGraphBuilder builder;
	/**
	 * Null until a build runs; the default builder also returns null when building throws.
	 */
	Graph<GraphicalItem, DefaultEdge> graph;
	private final int NO_LIMIT = 1000;
	
	public GraphTool( IMapDiagram md, IGraphBuilder builder)
	{
		mapRoot = md;
		if( builder == null)
		{
		    this.builder = new DefaultGraphBuilder( new DefaultStaticInclusionPolicy());
		}
		else
		{
		    this.builder = builder;
		}
	}
	
	public Graph<GraphicalItem, DefaultEdge> buildGraph( IMapDiagram md)
	{
		graph = builder.buildGraph(md);
		return graph;
	}
	
	public Set<GraphicalItem> neighboursOf( GraphicalItem test)
	{
		// The index is made fresh from the current graph on each call.
		NeighborIndex<GraphicalItem, DefaultEdge>nIndx = new NeighborIndex<GraphicalItem, DefaultEdge>( graph);
		return nIndx.neighborsOf( test);
	}
	
	/**
	 * Sets merge duplicates, and an input item is included when it neighbours another input.
	 */
	public Set<GraphicalItem> multiNeighboursOf( List<GraphicalItem> tests )
	{
		Set<GraphicalItem> rc = new HashSet<GraphicalItem>();
		for (Iterator<GraphicalItem> it = tests.iterator();it.hasNext();)
		{
			GraphicalItem gi = it.next();
			rc.addAll(neighboursOf( gi));
		}
		return rc;
	}
	
	public Graph<GraphicalItem,DefaultEdge> buildGraphFromMap()
	{
		return buildGraph( mapRoot);
	}
    
	/**
	 * From a particular map object this looks for other similar objects that are linked to this one.
	 * We might have a text search that relates to a number of things of interest (like sheet objects)
	 * but to get a sense of context we might want to know which non-sheet item is connected to a particular
	 * sheet object. So currently this is hit information. What is more to the point might be if we select
	 * an item to see what the neighbours are .. or if typed, give all neighbours of this type.
	 */
	public Set<GraphicalItem> getNearestofSameObjectType
		( GraphicalItem test, String allowableObjectTypes[], int limit, int range, List<GraphicalItem> selected, IProgressMonitor monitor)
	{
		IProgressMonitor useMe = ( monitor == null) ? new NullProgressMonitor(): monitor;
		try{
			// One work unit per vertex visited, so total work equals the vertex count.
			useMe.beginTask("Looking for other hits", graph.vertexSet().size());
			// With no types given, only the hit's own object type counts.
			if( allowableObjectTypes == null) allowableObjectTypes = new String[]{test.getProxy().getObjectType()};
			Set<GraphicalItem> rc = new HashSet<GraphicalItem>();
			if( !graph.containsVertex(test)) 
				{
					useMe.done();
					return rc;
				}
			// Without a start vertex the iterator covers every component; vertices unreachable
			// from the hit get no path and are dropped below.
			BreadthFirstIterator<GraphicalItem,DefaultEdge> it = new BreadthFirstIterator<GraphicalItem,DefaultEdge>( graph);
			while( it.hasNext())
			{
				useMe.worked(1);
				GraphicalItem gi = it.next();
				if( isSelectableObjectType(gi, allowableObjectTypes))
				{
					if( !selected.contains( gi)){
						List<DefaultEdge> typeOs = null;
						try{
							// findPathBetween returns null when the two items are not connected.
							typeOs = DijkstraShortestPath.findPathBetween(graph, test, gi);
						}
						catch( IllegalArgumentException e){
							System.out.println ("item not in graph");
						}
						// Limit counts edges: with limit 2 a path hit-X-gi is kept, a three-edge
						// path is not.
						if( typeOs != null && typeOs.size()<=limit){
							List<GraphicalItem> nodeList = convertEdgeList2NodeList(typeOs, test, gi);
							// Two nodes means a direct neighbour; when gi is the hit itself the
							// list holds only the hit and nothing is added.
							if (nodeList.size() == 2) rc.addAll(nodeList);
							else if (nodeList.size()>2){
								selectItemsInPath( test, allowableObjectTypes, range, rc, nodeList);
							}
						}
					}
				}
			}
			return rc;
		}finally{
			useMe.done();
		}
	}
	
	/**
	 * Adds path nodes from the hit onward, counting allowed-type nodes other than the hit, and
	 * stops after adding the one found when the count already equals range; with range 1 and path
	 * hit, A, B, C where A and C are allowed, all four are added and the loop ends at C.
	 */
	private void selectItemsInPath(GraphicalItem test, String[] allowableObjectTypes, int range,
			Set<GraphicalItem> rc, List<GraphicalItem> nodeList) {
		int interestingCount = 0;
		for( int i=0; i<nodeList.size(); i++){
			rc.add(nodeList.get(i));
			if (isSelectableObjectType( nodeList.get(i), allowableObjectTypes))
			{
				if( !test.equals(nodeList.get(i))){
					if (interestingCount == range)
						break;
					interestingCount++;
				}
			}
		}
	}
	
	/** For a set of hits, find out all neighbours that similar to the hits. **/
	public Set<GraphicalItem> multiGetNearestofSameObjectType( 
		List<GraphicalItem> tests, String[] allowableObjectTypes, int range )
	{
		// Uses 10000 as the edge limit.
		return multiGetNearestofSameObjectType(tests, allowableObjectTypes, 10000,  range);
	}
	
	/** For a set of hits, find out all neighbours that similar to the hits. **/
	public Set<GraphicalItem> multiGetNearestofSameObjectType( 
			List<GraphicalItem> tests, String[] allowableObjectTypes, int limit, int range )
	{
		ItemSearcher searcher = new ItemSearcher( tests, allowableObjectTypes, limit, range);
		try{
			// Any failure, including interruption, is swallowed, and whatever the searcher holds
			// at that point is returned.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(searcher);
		}catch( Exception ex)
		{
			
		}
		return searcher.getResults();
	}
	
	class ItemSearcher implements IRunnableWithProgress
	{
		
		private List<GraphicalItem> tests; 
		private String allowableTypes[];
		private int limit;
		private int range;
		private Set<GraphicalItem> rcSearch;
		
		public ItemSearcher( List<GraphicalItem> tests, String[] allowableTypes, int limit, int range)
		{
			this.tests = tests;
			this.allowableTypes = allowableTypes;
			this.limit = limit;
			this.range = range;
			rcSearch = new HashSet<GraphicalItem>();
		}
		
		public void run(IProgressMonitor monitor) 
		{
			// Reset so each run starts empty.
			rcSearch = new HashSet<GraphicalItem>();
			try
			{
				// Each hit gets 50 units, passed on through a SubProgressMonitor.
				monitor.beginTask("Looking for neighbors", tests.size()*50);
				monitor.subTask("Looking for neighbours of "+tests.size()+" search hits.");
				for( Iterator<GraphicalItem> it = tests.iterator(); it.hasNext();)
				{
					if( monitor.isCanceled()) throw new OperationCanceledException();
					GraphicalItem gi = it.next();
					// Passing all hits as the selected list stops any hit from being chosen as an
					// end point for another.
					rcSearch.addAll( getNearestofSameObjectType(gi, allowableTypes, limit, range, tests, new SubProgressMonitor(monitor, 50)));
				}
			}
		    catch( OperationCanceledException ex)
			{
				// Cancelling discards results gathered so far.
				rcSearch = new HashSet<GraphicalItem>();
			}
			finally
			{
				monitor.done();
			}
		}
		
		Set<GraphicalItem> getResults()
		{
			return rcSearch;
		}
	}
	
	/**
	 * Lists path nodes from first onward, adding each edge's ends not yet seen; if the slot at
	 * index edge count is not last, that node moves: [t, X, Y, Z] with Z not last becomes [t, Z,
	 * X, Y].
	 */
	private List<GraphicalItem> convertEdgeList2NodeList( List<DefaultEdge>  edgeList, GraphicalItem first, GraphicalItem last)
	{
		List<GraphicalItem> nodeList = new ArrayList<GraphicalItem>();
		nodeList.add( 0, first);
		int size = edgeList.size()+1;
		for( Iterator<DefaultEdge> it = edgeList.iterator(); it.hasNext();)
		{
			DefaultEdge edge = it.next();
			GraphicalItem src = graph.getEdgeSource(edge);
			GraphicalItem targ = graph.getEdgeTarget(edge);
			if( !nodeList.contains(src)) nodeList.add(src);
			if( !nodeList.contains(targ)) nodeList.add(targ);
 		}
		if (! nodeList.get(size-1).equals(last))
		{
			GraphicalItem tmp = nodeList.get(size-1);
			nodeList.remove(size-1);
			nodeList.add(nodeList.size()-2, tmp);
		}
		return nodeList;
	}
	
	private boolean isSelectableObjectType( GraphicalItem test, String allowableObjectTypes[])
	{
		for( int i=0; i<allowableObjectTypes.length; i++)
		{
			// Exact string match against each allowed type; an empty array selects nothing.
			if( test.getProxy().getObjectType().equals(allowableObjectTypes[i]))
				return true;
		}
		return false;
	}

	/**
	 * Returns the cached graph, null before any build.
	 */
	public Graph<GraphicalItem, DefaultEdge> getGraph()
	{
		return graph;
	}

}
