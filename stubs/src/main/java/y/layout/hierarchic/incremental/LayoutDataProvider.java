package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;

/**
 * Stand-in for the commercial graph layout library: the layering data of nodes and edges.
 */
public interface LayoutDataProvider
{
  NodeData getNodeData( Node node );

  EdgeData getEdgeData( Edge edge );
}
