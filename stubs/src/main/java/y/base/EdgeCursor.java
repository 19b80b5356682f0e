package y.base;

import java.util.List;

/**
 * Stand-in for the commercial graph layout library: walks the edges of a graph.
 */
public class EdgeCursor extends YCursor
{
  EdgeCursor( List edges )
  {
    super(edges);
  }

  public Edge edge()
  {
    return (Edge) current();
  }
}
