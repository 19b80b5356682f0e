package y.layout.hierarchic.incremental;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Stand-in for the commercial graph layout library: the space to keep between neighbours in a
 * layer.
 */
public interface DrawingDistanceCalculator
{
  /**
   * Returns the space between the right side of left and the left side of right; a null node
   * stands for the border of the layer.
   */
  double getMinDistance( LayoutGraph graph, Layer layer, LayoutDataProvider layoutDataProvider, Node left, Node right );
}
