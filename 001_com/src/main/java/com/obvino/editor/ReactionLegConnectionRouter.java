/*
 * Routes a connection as a quadratic curve between its two anchors and flattens it into the
 * connection's point list. The constraint stored per connection is a List whose first element
 * picks the control point: a Double angle, a Bendpoint giving the point directly, or no element
 * for the default. getControlPoint repeats route's calculation and returns the point it uses. All
 * instances share the static scratch objects fp and A_POINT, so these calls must not overlap.
 */
package com.obvino.editor;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ReactionLegConnectionRouter extends AbstractRouter {
	// todo: мб стоит вообще отказаться от этого epsilon и использовать null
	// вместо угла, если мы строим самую обычную дуговую кривую
	private static double epsilon = 0.001;
	
	//TODO: сделать Tabel по аналогии с BendpoindConnectionRouter
	private Map constraints = new HashMap();
	/**
	 * Identity transform passed to the path iterator, so points come out in the coordinates they
	 * were built in.
	 */
	private static AffineTransform at = new AffineTransform();
	private static final PrecisionPoint A_POINT = new PrecisionPoint();
	/**
	 * Holds source x,y in slots 0-1 and target x,y in 2-3, later the control point in 0-1, and
	 * finally serves as the segment buffer.
	 */
	private static final double[] fp = new double[4];
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#getConstraint(Connection)
	 */
	public Object getConstraint(Connection connection) {
		return constraints.get(connection);
	}

	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#remove(Connection)
	 */
	public void remove(Connection connection) {
		constraints.remove(connection);
	}

	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#route(Connection)
	 */
	public void route(Connection conn) {
		PointList points = conn.getPoints();
		points.removeAllPoints();
		List control = (List)getConstraint(conn);
		if(control==null)
			control=Collections.EMPTY_LIST;
		Point ref1 = conn.getTargetAnchor().getReferencePoint();
		Point ref2 = conn.getSourceAnchor().getReferencePoint();
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		// Each anchor is located toward the other anchor's reference point, then translated into
		// the connection's own coordinates.
		A_POINT.setLocation(conn.getSourceAnchor().getLocation(ref1));
		conn.translateToRelative(A_POINT);
		fp[0]=A_POINT.preciseX;
		fp[1]=A_POINT.preciseY;
		A_POINT.setLocation(conn.getTargetAnchor().getLocation(ref2));
		conn.translateToRelative(A_POINT);
		fp[2]=A_POINT.preciseX;
		fp[3]=A_POINT.preciseY;
		// The start must be recorded now, because the control point overwrites slots 0-1 below.
		path.moveTo((float)fp[0], (float)fp[1]);
		if(control.isEmpty()){
			setDefaultControl();
		}else if(control.get(0) instanceof Double){
			double angle = (Double)control.get(0);
			// Angles within epsilon of zero skip the rotation and use the plain default.
			if(Math.abs(angle)>epsilon){
				// Rotates the target back by the angle around the source, takes the default
				// control point in that frame, then rotates control and target forward again.
				// Source (0,0), target (100,0), angle pi/2: the target becomes (0,-100), the
				// control (0,-50), and rotating forward gives control (50,0), a straight line.
				AffineTransform rt = AffineTransform.getRotateInstance(angle, fp[0], fp[1]);
				try {
					rt.inverseTransform(fp, 2, fp, 2, 1);
				} catch (NoninvertibleTransformException e) {
					// If the inversion fails, only a stack trace is printed and the unrotated
					// target is used.
					e.printStackTrace();
				}
				setDefaultControl();
				rt.transform(fp, 0, fp, 0, 2);
			}else{
				setDefaultControl();
			}
		}else if(control.get(0) instanceof Bendpoint){
			// The bendpoint location becomes the control point as given, without the translation
			// applied to the anchors.
			A_POINT.setLocation(((Bendpoint)control.get(0)).getLocation());
			fp[0]=A_POINT.preciseX;
			fp[1]=A_POINT.preciseY;
		}
		path.quadTo((float)fp[0], (float)fp[1], (float)fp[2], (float)fp[3]);

		// Flatness 0.5 keeps each line segment within half a unit of the curve; coordinates are
		// truncated to ints as they are added.
		PathIterator pi = path.getPathIterator(at,0.5);
		while(!pi.isDone()){
			pi.currentSegment(fp);
			points.addPoint((int)fp[0], (int)fp[1]);
			pi.next();
		}
		
		conn.setPoints(points);
	}


	/**
	 * Keeps the source x and sets y to the middle of source and target y: source (10,0) and target
	 * (90,40) give control (10,20).
	 */
	private void setDefaultControl(){
		fp[1]= (fp[1]+fp[3])/2;
	}
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#setConstraint(Connection,
	 *      Object)
	 */
	public void setConstraint(Connection connection, Object constraint) {
		constraints.put(connection, constraint);
	}	
	/**
	 * Возвращает реально использованную control точку
	 * @param conn
	 * @return
	 */
	public Point getControlPoint(Connection conn){
		List control = (List)getConstraint(conn);
		if(control==null)
			control=Collections.EMPTY_LIST;
		Point ref1 = conn.getTargetAnchor().getReferencePoint();
		Point ref2 = conn.getSourceAnchor().getReferencePoint();
		A_POINT.setLocation(conn.getSourceAnchor().getLocation(ref1));
		conn.translateToRelative(A_POINT);
		fp[0]=A_POINT.preciseX;
		fp[1]=A_POINT.preciseY;
		A_POINT.setLocation(conn.getTargetAnchor().getLocation(ref2));
		conn.translateToRelative(A_POINT);
		fp[2]=A_POINT.preciseX;
		fp[3]=A_POINT.preciseY;
		if(control.isEmpty()){
			return new Point(fp[0], (fp[1]+fp[3])/2);
		}else if(control.get(0) instanceof Double){
			double angle = (Double)control.get(0);
			if(Math.abs(angle)>epsilon){
				AffineTransform rt = AffineTransform.getRotateInstance(angle, fp[0], fp[1]);
				try {
					rt.inverseTransform(fp, 2, fp, 2, 1);
				} catch (NoninvertibleTransformException e) {
					e.printStackTrace();
				}
				setDefaultControl();
				rt.transform(fp, 0, fp, 0, 2);
				return new Point(fp[0],fp[1]);
			}else{
				return new Point(fp[0], (fp[1]+fp[3])/2);
			}
		}else if(control.get(0) instanceof Bendpoint){
			return ((Bendpoint)control.get(0)).getLocation();
		}
		// Reached when the first constraint element is neither a Double nor a Bendpoint.
		return null;
	}
}
