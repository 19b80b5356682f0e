package com.obvino.common;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Polygon shape drawn from a template: the template points are stretched from their own extent
 * to the current bounds, so the polygon follows the figure when it is moved or resized.
 *
 */
public class PolygonEx extends Shape {

    protected PointList template;

    /**
     * Returns the template points placed in the bounds; an empty list without a template.
     */
    public PointList getPoints() {
        PointList out = new PointList();
        if (template == null || template.size() == 0) return out;
        Rectangle t = template.getBounds();
        Rectangle b = getBounds().getCopy();
        // One is taken off width and height so the last template point lands on the last pixel
        // inside the bounds.
        b.width--;
        b.height--;
        // The line is kept inside by half its width: line width 1 shrinks by 0, width 3 by 1.
        b.shrink((lineWidth - 1) / 2, (lineWidth - 1) / 2);
        // Scale is bounds over template span, e.g. template bounds 11 wide into bounds 101 wide
        // give 100 / 10 = 10. A template 1 wide or tall puts every point on the left or top edge.
        double scaleX = t.width > 1 ? (double) b.width / (t.width - 1) : 0;
        double scaleY = t.height > 1 ? (double) b.height / (t.height - 1) : 0;
        for (int i = 0; i < template.size(); i++) {
            Point p = template.getPoint(i);
            out.addPoint(b.x + (int) Math.round((p.x - t.x) * scaleX),
                    b.y + (int) Math.round((p.y - t.y) * scaleY));
        }
        return out;
    }

    public void setTemplate(PointList template) {
        this.template = template;
        repaint();
    }

    protected void fillShape(Graphics graphics) {
        graphics.fillPolygon(getPoints());
    }

    protected void outlineShape(Graphics graphics) {
        graphics.drawPolygon(getPoints());
    }
}
