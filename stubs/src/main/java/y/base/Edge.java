package y.base;

/**
 * Stand-in for the commercial graph layout library: a directed edge of a {@link Graph}, linked
 * into the outgoing list of its source and the incoming list of its target.
 */
public class Edge
{
  private final int index;
  private Node source, target;
  private Edge prevOut, nextOut, prevIn, nextIn;

  Edge( int index )
  {
    this.index = index;
  }

  /**
   * Returns the position of this edge in the creation order of its graph.
   */
  public int index()
  {
    return index;
  }

  public Node source()
  {
    return source;
  }

  public Node target()
  {
    return target;
  }

  public Edge nextOutEdge()
  {
    return nextOut;
  }

  public Edge nextInEdge()
  {
    return nextIn;
  }

  /**
   * Appends this edge to the outgoing edges of s and the incoming edges of t.
   */
  void link( Node s, Node t )
  {
    source = s;
    target = t;
    prevOut = s.lastOut;
    nextOut = null;
    if (prevOut == null) {
      s.firstOut = this;
    } else {
      prevOut.nextOut = this;
    }
    s.lastOut = this;
    s.outDegree++;
    prevIn = t.lastIn;
    nextIn = null;
    if (prevIn == null) {
      t.firstIn = this;
    } else {
      prevIn.nextIn = this;
    }
    t.lastIn = this;
    t.inDegree++;
  }

  void unlink()
  {
    if (prevOut == null) {
      source.firstOut = nextOut;
    } else {
      prevOut.nextOut = nextOut;
    }
    if (nextOut == null) {
      source.lastOut = prevOut;
    } else {
      nextOut.prevOut = prevOut;
    }
    source.outDegree--;
    if (prevIn == null) {
      target.firstIn = nextIn;
    } else {
      prevIn.nextIn = nextIn;
    }
    if (nextIn == null) {
      target.lastIn = prevIn;
    } else {
      nextIn.prevIn = prevIn;
    }
    target.inDegree--;
  }
}
