package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: the layering data of one edge.
 */
public interface EdgeData
{
  /**
   * Tells whether an edge between two nodes of one layer is routed above that layer.
   */
  boolean isUpperSameLayerEdge();
}
