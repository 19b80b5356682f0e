package y.layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Stand-in for the commercial graph layout library: gives the nodes of a layered graph their
 * coordinates, first across the layers, then along them.
 */
public interface NodePlacer
{
  /**
   * Sets the y-coordinates of all nodes, layer by layer.
   */
  void assignLayerCoordinates( LayoutGraph graph, LayoutDataProvider layoutDataProvider, Layers layers );

  /**
   * Sets the x-coordinates of all nodes, keeping the order within each layer.
   */
  void assignSequenceCoordinates( LayoutGraph graph, LayoutDataProvider layoutDataProvider, Layers layers, DrawingDistanceCalculator drawingDistanceCalculator );
}
