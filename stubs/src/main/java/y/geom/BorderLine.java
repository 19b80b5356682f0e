package y.geom;

/**
 * Stand-in for the commercial graph layout library: a border along the x-axis, given as segments
 * each holding one value from its min onwards. The lines made here have one value along the
 * whole axis, i.e. a single segment.
 */
public class BorderLine
{
  /**
   * One step of the line.
   */
  public static class Segment
  {
    final double min;
    double value;

    Segment( double min, double value )
    {
      this.min = min;
      this.value = value;
    }
  }

  private final Segment segment;

  /**
   * Creates a line with the given value along the whole axis.
   */
  public BorderLine( double value )
  {
    segment = new Segment(-Double.MAX_VALUE, value);
  }

  public Segment firstSegment()
  {
    return segment;
  }

  public Segment lastSegment()
  {
    return segment;
  }

  /**
   * Returns the segment after the given one, or null after the last.
   */
  public Segment next( Segment seg )
  {
    return null;
  }

  public double getMin( Segment seg )
  {
    return seg.min;
  }

  public double getValue( Segment seg )
  {
    return seg.value;
  }

  /**
   * Adds the offset to the value of every segment.
   */
  public void addValueOffset( double offset )
  {
    segment.value += offset;
  }
}
