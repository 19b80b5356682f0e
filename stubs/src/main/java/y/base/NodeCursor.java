package y.base;

import java.util.List;

/**
 * Stand-in for the commercial graph layout library: walks the nodes of a graph.
 */
public class NodeCursor extends YCursor
{
  NodeCursor( List nodes )
  {
    super(nodes);
  }

  public Node node()
  {
    return (Node) current();
  }
}
