package y.util;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;

/**
 * Stand-in for the commercial graph layout library: maps backed by arrays indexed by
 * {@link Node#index()} and {@link Edge#index()}; they write through to the given array.
 */
public class Maps
{
  public static NodeMap createIndexNodeMap( final int[] data )
  {
    return new NodeMap() {
      public void setInt( Object node, int value )
      {
        data[((Node) node).index()] = value;
      }
    };
  }

  /**
   * The array holds booleans, so the int methods of the returned map are not supported.
   */
  public static EdgeMap createIndexEdgeMap( final boolean[] data )
  {
    return new EdgeMap() {
      public boolean getBool( Object edge )
      {
        return data[((Edge) edge).index()];
      }

      public void setBool( Object edge, boolean value )
      {
        data[((Edge) edge).index()] = value;
      }

      public int getInt( Object edge )
      {
        throw new UnsupportedOperationException();
      }

      public void setInt( Object edge, int value )
      {
        throw new UnsupportedOperationException();
      }
    };
  }
}
