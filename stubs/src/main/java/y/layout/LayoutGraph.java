package y.layout;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;

/**
 * Stand-in for the commercial graph layout library: a graph whose nodes have a size and a
 * position. Edge ends always sit at the center of their nodes here.
 */
public class LayoutGraph extends Graph
{
  /** Node to its box {x, y, width, height}, x and y being the upper left corner. */
  private final Map boxes = new HashMap();

  private double[] box( Node node )
  {
    double[] box = (double[]) boxes.get(node);
    if (box == null) {
      box = new double[4];
      boxes.put(node, box);
    }
    return box;
  }

  public void setSize( Node node, double width, double height )
  {
    final double[] box = box(node);
    box[2] = width;
    box[3] = height;
  }

  public double getWidth( Node node )
  {
    return box(node)[2];
  }

  public double getHeight( Node node )
  {
    return box(node)[3];
  }

  public double getY( Node node )
  {
    return box(node)[1];
  }

  public double getCenterX( Node node )
  {
    final double[] box = box(node);
    return box[0] + box[2] * 0.5;
  }

  public double getCenterY( Node node )
  {
    final double[] box = box(node);
    return box[1] + box[3] * 0.5;
  }

  public void setCenter( Node node, double x, double y )
  {
    final double[] box = box(node);
    box[0] = x - box[2] * 0.5;
    box[1] = y - box[3] * 0.5;
  }

  /**
   * Returns the source end of the edge relative to the center of its source node.
   */
  public Point2D getSourcePointRel( Edge edge )
  {
    // This stub always gives the origin and ignores the edge, unlike the library, which returns
    // the edge's stored port offset.
    return new Point2D.Double();
  }

  /**
   * Returns the target end of the edge relative to the center of its target node.
   */
  public Point2D getTargetPointRel( Edge edge )
  {
    return new Point2D.Double();
  }
}
