package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: how a node takes part in an incremental
 * layout.
 */
public interface IncrementalHint
{
  /**
   * Returns the kind of hint; 4 keeps the node's x- and y-coordinate, 5 only its x-coordinate
   * within the layer, 6 only its y-coordinate.
   */
  byte getType();
}
