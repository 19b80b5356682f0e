/*
 * Places a child on the outline of a custom shape. getChildLocation builds a fresh PolygonEx from
 * the container's point template and its shape bounds on every call. It then returns what a
 * PolygonAnchor on that polygon gives for the source location.
 */
package com.obvino.editor.model;

import com.obvino.common.PolygonAnchor;
import com.obvino.common.PolygonEx;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Layout that places children on the outline of a polygonal custom shape.
 */
public class PolygonLayout extends EllipseLayout
{

    /**
     * Constructor.
     * 
     * @param container
     */
    public PolygonLayout(AbstractContainer container)
    {
        super(container);
    }

    public Point getChildLocation(Point sourceLocation)
    {
        PolygonEx polygon = new PolygonEx();
        PointList template = null;
        if (container instanceof CustomShape) {
        	template = ((CustomShape)container).getTemplate();
        }
        polygon.setTemplate(template);
        // Precondition: the container must be a CustomShape, or this cast throws
        // ClassCastException.
        CustomShape shape = (CustomShape) container;
        polygon.setBounds(new Rectangle(
        	shape.getShapeLocation(),
        	shape.getShapeSize()
        ));
        PolygonAnchor anchor = new PolygonAnchor(polygon);
        Point location = anchor.getLocation(sourceLocation);        
        return location;
    }

    public Point getChildLocationExt(Point sourceLocation, boolean onlyShape)
    {
    	// The onlyShape flag is ignored.
    	return getChildLocation(sourceLocation);
    }
}
