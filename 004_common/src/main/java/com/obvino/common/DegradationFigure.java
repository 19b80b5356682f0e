/*
 * Draws a degradation symbol as an ellipse inset from the figure's bounds, with a line running
 * from the bounds' bottom-left corner to its top-right corner; the fill and the outline both take
 * the ellipse from one helper.
 */
package com.obvino.common;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The degradation shape figure: an ellipse crossed by a diagonal line.
 *
 */
public class DegradationFigure
        extends Shape {

    private Rectangle getEllipce() {
        // Reuses the shared Rectangle.SINGLETON instead of allocating, so the result is
        // overwritten by the next call and must be used at once.
        Rectangle r = Rectangle.SINGLETON;
        r.setBounds(getBounds());
        // Insets each side by 20% of the size, so bounds 100 wide give an ellipse 60 wide.
        r.shrink((int) (r.width * 0.2), (int) (r.height * 0.2));
        return r;
    }

    /**
     * @see org.eclipse.draw2d.Shape#fillShape(org.eclipse.draw2d.Graphics)
     */
    protected void fillShape(Graphics graphics) {
        Rectangle r = getEllipce();
        graphics.fillOval(r);
        graphics.drawLine(getBounds().getBottomLeft(), getBounds().getTopRight());

    }

    /**
     * @see org.eclipse.draw2d.Shape#outlineShape(org.eclipse.draw2d.Graphics)
     */
    protected void outlineShape(Graphics graphics) {
        // For lineWidth 3, off is 1, so the ellipse shrinks by half the stroke.
        int off = (lineWidth - 1) / 2;
        Rectangle r = getEllipce();
        r.width--;
        r.height--;
        r.shrink(off, off);
        graphics.drawOval(r);
        Point x = getBounds().getBottomLeft();
        Point y = getBounds().getTopRight();
        graphics.drawLine(x, y);

    }

}
