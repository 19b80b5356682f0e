package y.layout.hierarchic.incremental;

/**
 * Stand-in for the commercial graph layout library: the swim lane of a node, with the settings
 * of that lane and the place the node placer computes for it.
 */
public interface SwimLaneDescriptor
{
  int getComputedLaneIndex();

  double getLeftLaneInset();

  double getRightLaneInset();

  double getMinimumLaneWidth();

  double getLaneTightness();

  /**
   * Receives the computed x-coordinate of the lane's left border.
   */
  void c( double position );

  /**
   * Receives the computed width of the lane.
   */
  void b( double width );
}
