/*
 * Holds the feedback shown while placing a symbol: two polyline connections that share a centre
 * anchor, one running to a start anchor and one to an end anchor, all kept in absolute
 * coordinates. The constructor snaps the start point to the diagram grid. show picks the corner of
 * the bounds farthest from the start as the end and puts the centre midway, and showCopy derives a
 * shifted copy from another feedback's anchors. The getters translate points back to the host
 * figure's relative coordinates, and both connections share one FanRouter that falls back to
 * bendpoint routing.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;

import org.eclipse.draw2d.AutomaticRouter;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Keeps the feedback data
 * 
 */
public class SymbolFeedback {
  /**
   * The policy's host supplies both the MapDiagram, which owns the grid, and the figure used for
   * every coordinate translation.
   */
  private LayoutEditPolicy policy;
  private PolylineConnection f1;
  private PolylineConnection f2;
  private Point startLocation;
  private Point centerLocation;
  private Point endLocation;
  private XYAnchor start;
  private XYAnchor end;
  private XYAnchor center;

  public SymbolFeedback(LayoutEditPolicy policy, Point startLocation) {
    this.policy = policy;
    AutomaticRouter ar = new FanRouter();
    ar.setNextRouter(new BendpointConnectionRouter());
    f1 = new PolylineConnection();
    f1.setConnectionRouter(ar);
    f2 = new PolylineConnection();
    f2.setConnectionRouter(ar);

    // The start is snapped in model coordinates and then made absolute; all three anchors begin at
    // this point until show moves them.
    this.startLocation = getModel().getGrid().snap(startLocation);
    getFigure().translateToAbsolute(this.startLocation);
    start = new XYAnchor(this.startLocation);
    end = new XYAnchor(this.startLocation);
    center = new XYAnchor(this.startLocation);
  }

  public void show(CreateRequest request, Rectangle bounds) {
    // Prepare a pair end
    // Find farther corner
    Point startAbsolute = this.startLocation.getCopy();
    // The end starts at the start point, so a corner replaces it only when strictly farther; ties
    // keep the earlier corner in the order top-left, top-right, bottom-left, bottom-right. For
    // example, start (0,0) with bounds (10,10,20,20) picks bottom-right (30,30).
    endLocation = startAbsolute;
    Point[] corners = { bounds.getTopLeft(), bounds.getTopRight(),
        bounds.getBottomLeft(), bounds.getBottomRight() };
    for (int i = 0; i < 4; i++) {
      if (corners[i].getDistance(startAbsolute) > endLocation
          .getDistance(startAbsolute))
        endLocation = corners[i];
    }

    // The end is snapped in relative coordinates and converted back, matching how the start was
    // handled.
    getFigure().translateToRelative(endLocation);
    getModel().getGrid().snap(endLocation);
    getFigure().translateToAbsolute(endLocation);

    // The centre is the midpoint of start and end, and it is not snapped; start (0,0) and end
    // (30,30) give (15,15).
    centerLocation = new Rectangle(startAbsolute, endLocation).getCenter();
    center.setLocation(centerLocation);

    end.setLocation(endLocation);
    // f1 runs from the centre to the start, and f2 from the centre to the end.
    f1.setTargetAnchor(start);
    f1.setSourceAnchor(center);
    f2.setTargetAnchor(end);
    f2.setSourceAnchor(center);
  }

  /*
   * Copy feedback from another location
   */
  public void showCopy(SymbolFeedback source, int x, int y) {
    IGrid grid = getModel().getGrid();

    startLocation = source.start.getLocation(null);
    centerLocation = source.center.getLocation(null);
    endLocation = source.end.getLocation(null);
    // The angle is atan(dx/dy) of the source line; dx=30 and dy=30 gives pi/4. A dy of zero makes
    // the double division infinite, which gives plus or minus pi/2.
    double angle = Math.atan((double) (endLocation.x - startLocation.x)
        / (endLocation.y - startLocation.y));

    // Orthogonal shift
    startLocation = getOrthogonal(startLocation, angle, x, y);
    // The start and end are snapped to the grid here, but the centre is not.
    getFigure().translateToRelative(startLocation);
    grid.snap(startLocation);
    getFigure().translateToAbsolute(startLocation);

    start.setLocation(startLocation);

    this.centerLocation = getOrthogonal(centerLocation, angle, x, y);
    center.setLocation(centerLocation);

    this.endLocation = getOrthogonal(endLocation, angle, x, y);
    getFigure().translateToRelative(endLocation);
    grid.snap(endLocation);
    getFigure().translateToAbsolute(endLocation);

    end.setLocation(endLocation);
    f1.setTargetAnchor(start);
    f1.setSourceAnchor(center);
    f2.setTargetAnchor(end);
    f2.setSourceAnchor(center);
  }

  // Orthogonal symbol copy
  private Point getOrthogonal(Point src, double angle, int x, int y) {
    // (rotate)
    double[] fp = new double[2];
    // The point is shifted up by 2x+2y and then rotated by pi/2 minus angle around the original
    // point. The result is clipped to the boundary of a box reaching x-1 and y-1 from src, in the
    // direction of the rotated point; for x=y=10 that means a 40-unit shift and an 18x18 box.
    fp[0] = src.x;
    fp[1] = src.y;

    AffineTransform at = new AffineTransform();
    at.translate(0, -(2 * x + 2 * y));
    at.transform(fp, 0, fp, 0, 1);

    at = new AffineTransform();
    at.rotate(Math.PI / 2 - angle, src.x, src.y);
    at.transform(fp, 0, fp, 0, 1);

    // snap
    Point dest = new Point(fp[0], fp[1]);
    RectangleFigure cell = new RectangleFigure();
    cell.setBounds(new Rectangle(new Point(src.getTranslated(-x + 1, -y + 1)),
        new Point(src.getTranslated(x - 1, y - 1))));
    ChopboxAnchor cb = new ChopboxAnchor(cell);
    return cb.getLocation(dest);
  }

  private MapDiagram getModel() {
    return (MapDiagram) ((IMapItemProxy) policy.getHost().getModel())
        .getMapItem();
  }

  private IFigure getFigure() {
    return ((AbstractGraphicalEditPart) policy.getHost()).getFigure();
  }

  /**
   * Stored points stay absolute; each getter returns a copy converted to the host figure's
   * relative coordinates.
   */
  public Point getStartLocation() {
    Point rc = startLocation.getCopy();
    getFigure().translateToRelative(rc);
    return rc;
  }

  /**
   * Returns the live connection rather than a copy, so later anchor changes from show or showCopy
   * appear on it.
   */
  public PolylineConnection getF1() {
    return f1;
  }

  public PolylineConnection getF2() {
    return f2;
  }

  public Point getCenterLocation() {
    Point rc = centerLocation.getCopy();
    getFigure().translateToRelative(rc);
    return rc;
  }

  public Point getEndLocation() {
    Point rc = endLocation.getCopy();
    getFigure().translateToRelative(rc);
    return rc;
  }

}
