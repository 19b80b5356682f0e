package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.BorderLine;
import y.layout.LayoutGraph;

/**
 * Plays the host's part for SimplexNodePlacer and NewChannelRouter: builds a small layered graph,
 * places its nodes and ranks the channels of the edges between the first two layers.
 */
public class LayeredExample
{
  /** Space between neighbours in a layer. */
  static final double SPACING = 10;

  final LayoutGraph graph = new LayoutGraph();
  final List nodes = new ArrayList();
  /**
   * Set once by the constructor; the layering below reads it only when asked.
   */
  final Layer[] layers;

  /** All nodes here are regular ones without an incremental hint. */
  private final IncrementalHint noHint = new IncrementalHint() {
    public byte getType()
    {
      return 0;
    }
  };

  private final NodeData regularNode = new NodeData() {
    public byte getType()
    {
      return 0;
    }

    public IncrementalHint getIncrementalHint()
    {
      return noHint;
    }

    public NodeLayoutDescriptor getNodeLayoutDescriptor()
    {
      return null;
    }

    public SwimLaneDescriptor getSwimLaneDescriptor()
    {
      return null;
    }

    public Node getAssociatedNode()
    {
      return null;
    }

    public Edge getAssociatedEdge()
    {
      return null;
    }
  };

  private final LayoutDataProvider dataProvider = new LayoutDataProvider() {
    public NodeData getNodeData( Node node )
    {
      // Every node shares this one NodeData object.
      return regularNode;
    }

    public EdgeData getEdgeData( Edge edge )
    {
      // No edge data is given. The edges of main all join neighbouring layers.
      return null;
    }
  };

  private final Layers layering = new Layers() {
    public int size()
    {
      return layers.length;
    }

    public Layer getLayer( int index )
    {
      return layers[index];
    }
  };

  private final DrawingDistanceCalculator distances = new DrawingDistanceCalculator() {
    public double getMinDistance( LayoutGraph graph, Layer layer, LayoutDataProvider layoutDataProvider, Node left, Node right )
    {
      // A null neighbour gives 0. Two nodes need SPACING between their facing sides, which the
      // test checks.
      return left == null || right == null ? 0 : SPACING;
    }
  };

  /**
   * Creates one node per width, all 30 high, layer by layer from left to right; nodes are
   * numbered in that order, and each edge is a pair of node numbers.
   */
  LayeredExample( double[][] widths, int[][] edges )
  {
    layers = new Layer[widths.length];
    for (int i = 0; i < widths.length; i++) {
      final YList list = new YList();
      for (int j = 0; j < widths[i].length; j++) {
        final Node node = graph.createNode();
        // All nodes are 30 high. So once a layer sits on one y, its first node gives the layer's
        // top and bottom, which route relies on.
        graph.setSize(node, widths[i][j], 30);
        nodes.add(node);
        list.add(node);
      }
      layers[i] = new Layer() {
        public YList getList()
        {
          return list;
        }

        public byte getType()
        {
          return 0;
        }
      };
    }
    for (int i = 0; i < edges.length; i++) {
      // Numbers index nodes in creation order; a number out of range throws
      // IndexOutOfBoundsException.
      graph.createEdge((Node) nodes.get(edges[i][0]), (Node) nodes.get(edges[i][1]));
    }
  }

  /**
   * Places the nodes: layers from top to bottom, then the nodes along each layer.
   */
  void place()
  {
    final NodePlacer placer = new SimplexNodePlacer();
    // route reads the y set here and the x set next, so place must run before route.
    placer.assignLayerCoordinates(graph, dataProvider, layering);
    placer.assignSequenceCoordinates(graph, dataProvider, layering, distances);
  }

  /**
   * Ranks the horizontal segments of the edges leaving the given layer: each runs from its
   * source's x to its target's x, between the bottom of this layer and the top of the next.
   */
  NewChannelRouter route( int layer )
  {
    // Each layer must hold a node, since its first node stands for the whole layer.
    final Node upper = (Node) layers[layer].getList().first();
    final Node lower = (Node) layers[layer + 1].getList().first();
    final NewChannelRouter router = new NewChannelRouter();
    // The lower border takes the smaller y, the upper layer's bottom; the test likewise uses 30
    // below 100.
    router.setLowerBorder(new BorderLine(graph.getY(upper) + graph.getHeight(upper)));
    router.setUpperBorder(new BorderLine(graph.getY(lower)));
    for (ListCell cell = layers[layer].getList().firstCell(); cell != null; cell = cell.succ()) {
      for (Edge edge = ((Node) cell.getInfo()).firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // Only out-edges of this layer become keys, so an edge that skips a layer would still be
        // ranked here.
        router.addKey(edge, graph.getCenterX(edge.source()), true, graph.getCenterX(edge.target()), false);
      }
    }
    // All keys must be added before route, and getRank is read only after it.
    router.route();
    return router;
  }

  public static void main( String[] args )
  {
    // Nodes 0 and 1 (widths 40 and 30) form layer 0, nodes 2 to 4 (30, 60, 30) layer 1, and node 5
    // (50) layer 2. route(0) ranks the five edges out of nodes 0 and 1.
    final LayeredExample example = new LayeredExample(new double[][] {{40, 30}, {30, 60, 30}, {50}},
        new int[][] {{0, 2}, {0, 3}, {0, 4}, {1, 3}, {1, 4}, {2, 5}, {4, 5}});
    example.place();
    final LayoutGraph graph = example.graph;
    for (int i = 0; i < example.nodes.size(); i++) {
      final Node node = (Node) example.nodes.get(i);
      System.out.println("node " + i + ": center x " + graph.getCenterX(node) + ", y " + graph.getCenterY(node) + ", width " + graph.getWidth(node));
    }
    final NewChannelRouter router = example.route(0);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // Edges 2->5 and 4->5 leave layer 1, so they are not keys of this router.
      if (router.containsKey(edge)) {
        System.out.println("edge " + edge.source().index() + "->" + edge.target().index() + ": rank " + router.getRank(edge));
      }
    }
    System.out.println("extent needed between layers 0 and 1: " + router.getMaxExtent());
  }
}
