package y.base;

/**
 * Stand-in for the commercial graph layout library: values stored per node.
 */
public interface NodeMap
{
  void setInt( Object node, int value );
}
