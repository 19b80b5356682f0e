package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;

/**
 * Stand-in for the commercial graph layout library: the layering data of one node.
 */
public interface NodeData
{
  /**
   * Returns the kind of node: 0 for a regular node, other values for the dummies the layering
   * adds (1 for a bend of a long edge).
   */
  byte getType();

  IncrementalHint getIncrementalHint();

  NodeLayoutDescriptor getNodeLayoutDescriptor();

  SwimLaneDescriptor getSwimLaneDescriptor();

  /**
   * Returns the node a dummy belongs to.
   */
  Node getAssociatedNode();

  /**
   * Returns the edge a dummy belongs to.
   */
  Edge getAssociatedEdge();
}
