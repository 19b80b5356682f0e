package y.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the commercial graph layout library: a directed graph whose nodes and edges are
 * numbered in creation order.
 */
public class Graph
{
  private final List nodes = new ArrayList();
  private final List edges = new ArrayList();

  public Node createNode()
  {
    final Node node = new Node(this, nodes.size());
    nodes.add(node);
    return node;
  }

  public Edge createEdge( Node source, Node target )
  {
    final Edge edge = new Edge(edges.size());
    edge.link(source, target);
    edges.add(edge);
    return edge;
  }

  /**
   * Gives the edge new end nodes; it keeps its index.
   */
  public void changeEdge( Edge edge, Node source, Node target )
  {
    edge.unlink();
    edge.link(source, target);
  }

  public boolean containsEdge( Node source, Node target )
  {
    for (Edge e = source.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      if (e.target() == target) {
        return true;
      }
    }
    return false;
  }

  public int N()
  {
    return nodes.size();
  }

  public int E()
  {
    return edges.size();
  }

  public NodeCursor nodes()
  {
    return new NodeCursor(nodes);
  }

  public EdgeCursor edges()
  {
    return new EdgeCursor(edges);
  }

  /**
   * Returns a map for the edges of this graph, also those created later; unset values read as
   * false and 0.
   */
  public EdgeMap createEdgeMap()
  {
    final Map values = new HashMap();
    return new EdgeMap() {
      public boolean getBool( Object edge )
      {
        return Boolean.TRUE.equals(values.get(edge));
      }

      public void setBool( Object edge, boolean value )
      {
        values.put(edge, Boolean.valueOf(value));
      }

      public int getInt( Object edge )
      {
        final Object value = values.get(edge);
        return value == null ? 0 : ((Integer) value).intValue();
      }

      public void setInt( Object edge, int value )
      {
        values.put(edge, Integer.valueOf(value));
      }
    };
  }
}
