package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: layout settings of one node.
 */
public interface NodeLayoutDescriptor
{
  double getMinimumLayerHeight();

  /**
   * Returns where the node sits within its layer: 0 at the top, 1 at the bottom.
   */
  double getLayerAlignment();
}
