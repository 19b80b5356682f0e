package y.base;

/**
 * Stand-in for the commercial graph layout library: values stored per edge.
 */
public interface EdgeMap
{
  boolean getBool( Object edge );

  void setBool( Object edge, boolean value );

  int getInt( Object edge );

  void setInt( Object edge, int value );
}
