package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: the layers of a layered graph, top first.
 */
public interface Layers
{
  int size();

  Layer getLayer( int index );
}
