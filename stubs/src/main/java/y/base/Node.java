package y.base;

/**
 * Stand-in for the commercial graph layout library: a node of a {@link Graph} with its lists of
 * incoming and outgoing edges.
 */
public class Node
{
  private final Graph graph;
  private final int index;
  Edge firstIn, lastIn, firstOut, lastOut;
  int inDegree, outDegree;

  Node( Graph graph, int index )
  {
    this.graph = graph;
    this.index = index;
  }

  public Graph getGraph()
  {
    return graph;
  }

  /**
   * Returns the position of this node in the creation order of its graph.
   */
  public int index()
  {
    return index;
  }

  public int inDegree()
  {
    return inDegree;
  }

  public int outDegree()
  {
    return outDegree;
  }

  public Edge firstInEdge()
  {
    return firstIn;
  }

  public Edge firstOutEdge()
  {
    return firstOut;
  }
}
