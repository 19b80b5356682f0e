package com.obvino.editor.edit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Integer segment intersection helpers for clipping lines against rectangles.
 */
public class LineIntersector {

    /**
     * Calculates the intersection points of a rectangle's edges and
     * the line segment from x to y
     * 
     * @param r rectangle
     * @param x start point of the line segment
     * @param y end point of the line segment
     * @return List holding the intersection points
     */
    public static List lineIntersectsRectangle(Rectangle r, Point x, Point y) {
        // A segment through a corner can hit two edges at the same point, so duplicates may
        // appear; the list may hold up to four entries.
        ArrayList crossings = new ArrayList(2);

        Point p;
        //top
        if ((p = lineIntersection(r.getTopLeft(), r.getTopRight(), x, y)) != null) {
            crossings.add(p);
        }
        //right
        if ((p = lineIntersection(r.getTopRight(), r.getBottomRight(), x, y)) != null) {
            crossings.add(p);
        }
        //bottom
        if ((p = lineIntersection(r.getBottomLeft(), r.getBottomRight(), x, y)) != null) {
            crossings.add(p);
        }
        //left
        if ((p = lineIntersection(r.getTopLeft(), r.getBottomLeft(), x, y)) != null) {
            crossings.add(p);
        }

        return crossings;
    }

    /**
     * Calculates the intersection points of a rectangle and a polyline line
     * 
     * @param r rectangle
     * @param l polyline line
     * @return List holding the intersection points
     */
    public static List lineIntersectsRectangle(Rectangle r, Polyline l) {
        ArrayList crossings = new ArrayList(2);

        PointList pl = l.getPoints();
        // Each consecutive pair of points is one segment; a polyline with fewer than two points
        // yields an empty list.
        for (int i = 0; i < pl.size() - 1; i++) {
            List tmp = lineIntersectsRectangle(r, pl.getPoint(i), pl.getPoint(i + 1));
            crossings.addAll(tmp);
        }

        return crossings;
    }

    /**
     * Calculates the intersection point of two line segments
     * 
     * @param a1 start point of first line
     * @param a2 end point of first line
     * @param b1 start point of second line
     * @param b2 end point of second line
     * @return point of intersection or <code>null</code> if there is no intersection point.
     */
    private static Point lineIntersection(Point a1, Point a2, Point b1, Point b2) {
        int maxax = Math.max(a1.x, a2.x);
        int maxay = Math.max(a1.y, a2.y);
        int minax = Math.min(a1.x, a2.x);
        int minay = Math.min(a1.y, a2.y);
        int maxbx = Math.max(b1.x, b2.x);
        int maxby = Math.max(b1.y, b2.y);
        int minbx = Math.min(b1.x, b2.x);
        int minby = Math.min(b1.y, b2.y);

        //bounding rectangle of the lines don't intersect
        if ((minax > maxbx) || (maxax < minbx) || (minay > maxby) || (maxay < minby)) {
            return null;
        }

        int dxa = a2.x - a1.x;
        int dya = a2.y - a1.y;
        int dxb = b2.x - b1.x;
        int dyb = b2.y - b1.y;

        // Cross product of the two direction vectors; zero means the segments are parallel or
        // collinear, and collinear overlaps count as no intersection.
        int div = dyb * dxa - dxb * dya;

        //lines are parallel
        if (div == 0)
            return null;

        int dxx = a1.x - b1.x;
        int dyy = a1.y - b1.y;
        // Parameter along segment a; the hit lies on a only when it is in [0, 1]. Example: a from
        // (0,0) to (10,0) and b from (5,-5) to (5,5) give div 100 and slopea 0.5.
        double slopea = (double) (dxb * dyy - dyb * dxx) / div;

        //line segments don't cross
        if ((slopea < 0) || (slopea > 1))
            return null;

        double slopeb = (double) (dxa * dyy - dya * dxx) / div;

        //line segments don't cross
        if ((slopeb < 0) || (slopeb > 1))
            return null;

        //intersection point 
        return new Point(a1.x + slopea * dxa, a1.y + slopea * dya);

    }

}
