package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: how a node takes part in an incremental
 * layout.
 */
public interface IncrementalHint
{
  /**
   * Returns the kind of hint; 4 fixes the node's position in both directions, 5 only along its
   * layer and 6 only across the layers.
   */
  byte getType();
}
