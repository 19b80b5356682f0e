/*
 * Draws a map Link as a rounded polyline connection in a GEF editor and keeps the figure in step
 * with the link's model properties through property-change events. The model is an IMapItemProxy
 * wrapping the Link. The router is chosen from an integer property, and model bendpoints become
 * RelativeSnappedBendpoint routing constraints that match that router. The link also serves as a
 * connection source through its LinkAnchor. Follower items sit at fractional offsets along its
 * polyline, and those positions are recomputed whenever the figure's points change. The link also
 * adds itself as an edge to a DirectedGraph for automatic layout.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.common.Constants;
import com.obvino.editor.ReactionLegConnectionRouter;
import com.obvino.editor.commands.ChangeLeaderCommand;
import com.obvino.editor.editpolicies.LegBendpointEditPolicy;
import com.obvino.editor.editpolicies.LinkBendpointEditPolicy;
import com.obvino.editor.editpolicies.LinkComponentEditPolicy;
import com.obvino.editor.editpolicies.LinkLayoutEditPolicy;
import com.obvino.editor.editpolicies.LinkNodeEditPolicy;
import com.obvino.editor.figures.LinkAnchor;
import com.obvino.editor.figures.RoundedPolylineConnection;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.LinkBendpoint;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RelativeSnappedBendpoint;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AutomaticRouter;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;
import org.eclipse.gef.handles.ConnectionHandle;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gef.tools.ConnectionEndpointTracker;

/**
 * Other connections may start on this link through getSourceConnectionAnchor, but both
 * target-anchor methods return null, so no connection can end on it.
 */
public class LinkEditPart extends AbstractConnectionEditPart implements 
	PropertyChangeListener, NodeEditPart, ILeaderLinkTarget {

	/**
	 * Created in createFigure and bound to the connection figure; until then both source-anchor
	 * getters return null and setAnchorLocation throws NullPointerException.
	 */
	private LinkAnchor anchor = null;
	protected static final String TARGET = "target";
	protected static final String SOURCE = "source";
	/**
	 * Decoration templates in unit coordinates with the tip at the origin and the shape extending
	 * toward negative x; PolygonDecoration scales and rotates them onto the line end.
	 */
	static final PointList DIAMOND_TIP = new PointList();
	static final PointList DOUBLE_TRIANGLE_TIP;
	static final PointList DOUBLE_BAR_TIP;
	static final PointList BAR_TIP;
	static final PointList CLEAVAGE_TIP;
	static final PointList INVERTED_TRIANGLE_TIP;
	static {
		DIAMOND_TIP.addPoint(0, 0);
		DIAMOND_TIP.addPoint(-1, -1);
		DIAMOND_TIP.addPoint(-2 , 0);
		DIAMOND_TIP.addPoint(-1 , 1);

		// Traces two triangles joined at (-1,0) and returns to the tip, so the closed polygon
		// fills both.
		DOUBLE_TRIANGLE_TIP = new PointList();
		DOUBLE_TRIANGLE_TIP.addPoint(0, 0);
		DOUBLE_TRIANGLE_TIP.addPoint(-1, -1);
		DOUBLE_TRIANGLE_TIP.addPoint(-1 , 0);
		DOUBLE_TRIANGLE_TIP.addPoint(-2 , -1);
		DOUBLE_TRIANGLE_TIP.addPoint(-2, 1);		
		DOUBLE_TRIANGLE_TIP.addPoint(-1 , 0);
		DOUBLE_TRIANGLE_TIP.addPoint(-1, 1);
		DOUBLE_TRIANGLE_TIP.addPoint(0 , 0);

		// Goes out and back along the same path, so the polygon encloses no area and draws only a
		// stem with two crossbars at x=-1 and x=-2.
		DOUBLE_BAR_TIP = new PointList();
		DOUBLE_BAR_TIP.addPoint(0, 0);
		
		DOUBLE_BAR_TIP.addPoint(-1, 0);
		DOUBLE_BAR_TIP.addPoint(-1 , 1);
		DOUBLE_BAR_TIP.addPoint(-1 , 0);
		DOUBLE_BAR_TIP.addPoint(-2 , 0);		
		DOUBLE_BAR_TIP.addPoint(-2, 1);		
		DOUBLE_BAR_TIP.addPoint(-2 , -1);
		DOUBLE_BAR_TIP.addPoint(-2, 0);
		DOUBLE_BAR_TIP.addPoint(-1 , 0);
		DOUBLE_BAR_TIP.addPoint(-1, -1);
		DOUBLE_BAR_TIP.addPoint(-1 , 0);
		DOUBLE_BAR_TIP.addPoint(0 , 0);
		
		// A single crossbar segment at x=-1 spanning y from -1 to 1.
		BAR_TIP = new PointList();
		BAR_TIP.addPoint(-1 , 1);
		BAR_TIP.addPoint(-1, -1);
		
		// One slanted segment from (-1,1) to (-2,-1).
		CLEAVAGE_TIP = new PointList();
		CLEAVAGE_TIP.addPoint(-1 , 1);
		CLEAVAGE_TIP.addPoint(-2 , -1);

		// Base at x=-1 with the apex at x=-2, so the triangle points back along the line instead
		// of out from its end.
		INVERTED_TRIANGLE_TIP = new PointList();
		INVERTED_TRIANGLE_TIP.addPoint(-1 , 1);
		INVERTED_TRIANGLE_TIP.addPoint(-1, -1);
		INVERTED_TRIANGLE_TIP.addPoint(-2, 0);
	}
		
	/**
	 * Decorations are set before the line width; setDecorations reads the width from the model
	 * itself, so both end up using the same value.
	 */
	protected IFigure createFigure() {
		if(getModel() == null)
			return null;
		Link model = getLinkModel();

		PolylineConnection conn = new RoundedPolylineConnection();
		
		setDecorations(conn);
		
		conn.setLineWidth(model.getLineWidth());
		setLineStyle(conn);
		conn.setForegroundColor(ColorFactory.getColor(getLinkModel().getForegroundColor()));
		anchor = new LinkAnchor(conn); 
		return conn;
	}

	/**
	 * @see org.eclipse.gef.EditPart#activate()
	 */
	public void activate() {
		// Guards against registering this part as a model listener twice.
		if (isActive())
			return;
		super.activate();
		getLinkModel().addPropertyChangeListener(this);
	}

	/**
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */
	public void deactivate() {
		if (!isActive())
			return;
		getLinkModel().removePropertyChangeListener(this);
		super.deactivate();
	}
		
	/**
	 * The router must be set before refreshBendpoints, because the constraint list it builds
	 * depends on the router type. Listening to the figure's "points" property lets follower
	 * positions be recomputed whenever the route changes. The return value of
	 * getPropertyDescriptors is discarded.
	 */
	public void activateFigure() {
		super.activateFigure();
		// Register listener so that figure can show itself when model 
		// property value changes
		setRouter((Integer) getLinkModel().getPropertyValue("com.obvino.router"));
		getFigure().addPropertyChangeListener("points", this);
		refreshBendpoints();
		getLinkModel().getPropertyDescriptors();
	}

	/**
	 * Receives both model events and the figure's own "points" event, and dispatches on the
	 * property name.
	 */
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		if("com.obvino.bendpoints".equals(prop)){
			refreshBendpoints();
		} else if ("com.obvino.router".equals(prop)){
			// A new router invalidates the old constraint format, so the bendpoints are rebuilt
			// for it.
			setRouter((Integer)evt.getNewValue());
			refreshBendpoints();
			reinstallEditPolicies();
		} else if ("com.obvino.sourceDecorator".equals(prop) ||
				"com.obvino.targetDecorator".equals(prop)){
			setDecorations((PolylineConnection) getConnectionFigure());
		} else if ("points".equals(prop) || "com.obvino.link offers".equals(prop)){
			// For each follower whose map item is a GraphicalItem, the point at its stored offset
			// is computed in absolute coordinates and converted back to the figure's relative
			// ones. The point is stored on the link model, and both events are fired so the
			// follower's part relocates. Other followers are skipped.
			if (getLinkModel().getFollowers() != null) {
				Iterator iterator = getLinkModel().getFollowers().iterator();
				while (iterator.hasNext()) {
					IMapItemProxy proxy = (IMapItemProxy) iterator.next();
					if (proxy.getMapItem() instanceof GraphicalItem) {
						org.eclipse.draw2d.geometry.Point linkPoint = getLeaderLinkPoint(proxy);
						getFigure().translateToRelative(linkPoint);
						GraphicalItem follower = (GraphicalItem) proxy.getMapItem();
						getLinkModel().setLeaderLinkPoint(follower, linkPoint);
						follower.firePropertyChange("com.obvino.follow leader", null, null);
						follower.firePropertyChange("com.obvino.location", null, null);
					}
				}
			}
		} else if ("com.obvino.foregroundColor".equals(prop)){
			((PolylineConnection)getFigure()).setForegroundColor(ColorFactory.getColor(getLinkModel().getForegroundColor()));
		} else if ("com.obvino.lineStyle".equals(prop)){
			// Reapplies the model style through the same mapping used in createFigure.
			setLineStyle((PolylineConnection)getFigure());
		} else if ("com.obvino.lineWidth".equals(prop)){
			((PolylineConnection)getFigure()).setLineWidth(getLinkModel().getLineWidth());
			//default implementation does not take into account line width
			setDecorations((PolylineConnection) getConnectionFigure());
		} else if("com.obvino.children".equals(prop)){
			// Rebuilds child edit parts after the model's children change.
			refreshChildren();
		}
	}

	/**
	 * Codes are 0 for fan plus bendpoint, 1 for Manhattan and 2 for reaction leg. Any other value
	 * keeps the current router but still reinstalls the policies. A null value throws
	 * NullPointerException at intValue.
	 */
	private void setRouter(Integer router){
		if(router.intValue() == 0){
			// FanRouter spreads out connections that overlap and hands the actual routing to the
			// BendpointConnectionRouter set as its next router.
			AutomaticRouter ar = new FanRouter();
			ar.setNextRouter(new BendpointConnectionRouter());
			getConnectionFigure().setConnectionRouter(ar);
		}else if(router.intValue() == 1){
			getConnectionFigure().setConnectionRouter(
					new ManhattanConnectionRouter());
		}else if (router.intValue() == 2) {
			ReactionLegConnectionRouter rl = new ReactionLegConnectionRouter();
			getConnectionFigure().setConnectionRouter(rl);
		}
		reinstallEditPolicies();
	}
	
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new LinkNodeEditPolicy()); //Provides support for reorienting and changing the endpoints of a connection.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new LinkComponentEditPolicy()); //Provides support for deleting the Connection model.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new LinkLayoutEditPolicy());
		//Provides support for displaying handles during selection.
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new SelectionHandlesEditPolicy() {
					// Handles are added only at ends whose map item has size 0x0. The casts assume
					// each end's model is an IMapItemProxy wrapping a GraphicalItem.
					protected List createSelectionHandles() {
						List list = new ArrayList();
						if (getTarget() != null && 
								((GraphicalItem)((IMapItemProxy)getTarget().getModel()).getMapItem()).getSize().equals(new Dimension(0, 0)))
							list.add(new LinkHandle(LinkEditPart.this, TARGET));
						if (getSource() != null && 
								((GraphicalItem)((IMapItemProxy)getSource().getModel()).getMapItem()).getSize().equals(new Dimension(0, 0)))
							list.add(new LinkHandle(LinkEditPart.this, SOURCE));

						return list;
					}
				});
		// Sets the endpoint role to match whatever router the connection figure currently has.
		reinstallEditPolicies();
	}
	
	/**
	 * Under Manhattan routing the endpoint/bendpoint policy is removed by installing null, so no
	 * bendpoint handles appear. The reaction-leg router gets LegBendpointEditPolicy, and every
	 * other router gets LinkBendpointEditPolicy.
	 */
	private void reinstallEditPolicies() {
		if(getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter){
			installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, null);
		}else if (getConnectionFigure().getConnectionRouter() instanceof ReactionLegConnectionRouter) {
			installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new LegBendpointEditPolicy());			
		}	else{
			installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new LinkBendpointEditPolicy());
		}
	}
	
	/**
	 * Under Manhattan routing the existing constraint is left untouched. Otherwise each model
	 * LinkBendpoint becomes a RelativeSnappedBendpoint carrying its two relative dimensions, in
	 * the same order. Each also gets the source's diagram as grid holder, which is null when the
	 * link has no source.
	 */
	protected void refreshBendpoints(){
		
		List figureConstraint = new ArrayList();
		List modelConstraint; 
		if (getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter)
			return;
		else if(getConnectionFigure().getConnectionRouter() instanceof ReactionLegConnectionRouter) {
			if (getLinkModel().getBendpoints().size() != 0) {
				modelConstraint = getLinkModel().getBendpoints();
				for (int i = 0; i < modelConstraint.size(); i++) {
					LinkBendpoint bp = (LinkBendpoint) modelConstraint.get(i);
					RelativeSnappedBendpoint rbp = new RelativeSnappedBendpoint(getConnectionFigure());
					rbp.setRelativeDimensions(bp.getFirstRelativeDimension(), bp.getSecondRelativeDimension());			
					rbp.setGridHolder(getRootModel());
					figureConstraint.add(rbp);
				}
			}
			else {
				// With no model bendpoints, the reaction-leg router is given a one-element list
				// holding the Double 0.0 instead of bendpoint objects.
				Double angle = new Double(0.0); 
				figureConstraint.add(angle);
			}
		}
		else {
			modelConstraint = getLinkModel().getBendpoints();
			for (int i = 0; i < modelConstraint.size(); i++) {
				LinkBendpoint bp = (LinkBendpoint) modelConstraint.get(i);
				RelativeSnappedBendpoint rbp = new RelativeSnappedBendpoint(getConnectionFigure());
				rbp.setRelativeDimensions(bp.getFirstRelativeDimension(), bp.getSecondRelativeDimension());			
				rbp.setGridHolder(getRootModel());
				figureConstraint.add(rbp);
			}
		}
		getConnectionFigure().setRoutingConstraint(figureConstraint);
	}
	
	/**
	 * The LinkAnchor is returned whatever the connection or request is.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return anchor;
	}
	
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return anchor;
	}
	
	/**
	 * Null here means nothing can be connected to this link as a target.
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return null;
	}
	
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}

	public void setAnchorLocation(Point location) {
		anchor.setLocation(location);
	}
	
	private void setDecorations(PolylineConnection conn){
		conn.setSourceDecoration(getDecoration("com.obvino.sourceDecorator"));
		conn.setTargetDecoration(getDecoration("com.obvino.targetDecorator"));
	}
	
	/**
	 * A null or NONE type gives no decoration. ARROW is an open polyline head, TRIANGLE uses the
	 * default polygon, and the EMPTY and DOUBLE_ARROW variants fill with white. A type matching no
	 * branch leaves decoration null, and the setLineWidth cast then throws NullPointerException.
	 */
	private RotatableDecoration getDecoration(String property){
		Integer type = (Integer)getLinkModel().getPropertyValue(property);
		Object decoration =	null;
		if(type == null || type.equals(Constants.DECORATION_NONE)){
				return null;
		}else if(type.equals(Constants.DECORATION_ARROW))
			decoration = new PolylineDecoration();
		else if(type.equals(Constants.DECORATION_TRIANGLE))
			decoration = new PolygonDecoration();
		else if(type.equals(Constants.DECORATION_DIAMOND)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(DIAMOND_TIP);
		}else if(type.equals(Constants.DECORATION_EMPTY_DIAMOND)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(DIAMOND_TIP);
			((PolygonDecoration)decoration).setBackgroundColor(ColorConstants.white);
		}else if(type.equals(Constants.DECORATION_DOUBLE_TRIANGLE)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(DOUBLE_TRIANGLE_TIP);
		}else if(type.equals(Constants.DECORATION_DOUBLE_ARROW)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(DOUBLE_TRIANGLE_TIP);
			((PolygonDecoration)decoration).setBackgroundColor(ColorConstants.white);
		}
		else if(type.equals(Constants.DECORATION_DOUBLE_BAR)){
			// The 4 by 5 scale makes bars 4 long along the line and 5 across per template unit,
			// against PolygonDecoration's default scale.
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(DOUBLE_BAR_TIP);
		    ((PolygonDecoration)decoration).setScale(4, 5);
		}
		else if(type.equals(Constants.DECORATION_BAR)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(BAR_TIP);
		    ((PolygonDecoration)decoration).setScale(4, 5);
		}
		else if(type.equals(Constants.DECORATION_CLEAVAGE)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(CLEAVAGE_TIP);
		    ((PolygonDecoration)decoration).setScale(4, 5);
		}
		else if(type.equals(Constants.DECORATION_REVERSE_ARROW)){
			decoration = new PolygonDecoration();
			((PolygonDecoration)decoration).setTemplate(INVERTED_TRIANGLE_TIP);
		}
		((Shape)decoration).setLineWidth(getLinkModel().getLineWidth());
		return (RotatableDecoration)decoration;
	}
	
	/**
	 * Model codes are zero-based while SWT line styles start at 1, so model 0 becomes LINE_SOLID
	 * (1) and model 1 becomes LINE_DASH (2).
	 */
	private void setLineStyle(PolylineConnection connection){
		int modelStyle = getLinkModel().getLineStyle();
		// mapping for line style integer codes
		connection.setLineStyle(modelStyle+1);
	}

	/**
	 * Assumes the proxy's map item is a Link; anything else throws ClassCastException.
	 */
	protected Link getLinkModel(){
		return (Link)((IMapItemProxy)getModel()).getMapItem();
	}
	
	/**
	 * Children are refreshed once the part has a parent, so they are created inside the viewer's
	 * hierarchy.
	 */
	public void setParent(EditPart parent) {
		super.setParent(parent);
		refreshChildren();
	}

	/**
	 * Reaction legs return null for leader requests, so they cannot become leaders. Otherwise the
	 * command makes this link the leader. The link point comes from the follower's offset as
	 * currently stored on this link's model. The new offset is the fraction of the path nearest
	 * the handle's drop location.
	 */
	public Command getCommand(Request request) {
		if ("accept leader handle".equals(request.getType())) {
			if ((Object) getLinkModel() instanceof ReactionLeg)
				return null;
			LeaderHandleRequest req = (LeaderHandleRequest) request;
			IMapItemProxy follower = (IMapItemProxy) req.getFollower().getModel();
			ChangeLeaderCommand cmd = new ChangeLeaderCommand();
			cmd.setFollower(follower);
			cmd.setLeader((IMapItemProxy) getModel());
			cmd.setOldLeader(req.getLeader());
			Point leaderLinkPoint = getLeaderLinkPoint(follower);
			getFigure().translateToRelative(leaderLinkPoint);
			cmd.setLeaderLinkPoint(leaderLinkPoint);
			
			org.eclipse.draw2d.geometry.PointList points = ((PolylineConnection) getFigure()).getPoints();
			// Copied so that translateToRelative does not change the request's own location.
			Point handleLocation = req.getLocation().getCopy();
			getFigure().translateToRelative(handleLocation);
			double offset = getOffsetToNearestPoint(points, handleLocation);
			cmd.setOffset(offset);
			
			return cmd;
		}
		return super.getCommand(request);
	}
	
	
	
	/**
	 * The offset is a fraction of the total polyline length, 0 at the first point and 1 at the
	 * last. The result is absolute, so callers translate it back to relative.
	 */
	public Point getLeaderLinkPoint(IMapItemProxy follower) {
		org.eclipse.draw2d.geometry.PointList points = ((PolylineConnection) getFigure()).getPoints();
		double offset = getLinkModel().getFollowerOffset(follower);
		Point p = getOffsetPoint(points, offset);
		getFigure().translateToAbsolute(p);
		return p;
	}
	
	/**
	 * Each segment's nearest point is compared, and the strict < keeps the first of equally close
	 * ones. Example: points (0,0),(10,0),(10,10) and location (12,5) give (10,0) at 5.39 and then
	 * (10,5) at distance 2. The offset is 10+5=15 of 20, so 0.75. A single-point list skips the
	 * loop and returns 0/0, which is NaN.
	 */
	public static double getOffsetToNearestPoint(PointList points, Point location) {
		Point nearestPoint = null;
		double offset = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			Point p1 = points.getPoint(i);
			Point p = getNearestPoint(location, p1, points.getPoint(i + 1));
			if (nearestPoint == null || location.getDistance(p) < location.getDistance(nearestPoint)) {
				nearestPoint = p;
				offset = getLength(points, i + 1) + p1.getDistance(p);
			}
		}
		return offset / getLength(points, points.size());
	}
	
	/**
	 * Projects p onto the infinite line through p1 and p2 using y=ax+b, with vertical segments
	 * handled separately. It then clamps x and y independently to the segment's bounding box,
	 * which pulls projections beyond an end back to it. Point's double constructor truncates to
	 * int.
	 */
	private static Point getNearestPoint(Point p, Point p1, Point p2){
		double x = 0, y = 0;
		if (p1.x == p2.x) {
			x = p1.x;
			y = p.y;
		}
		else {
			double a = (double) (p2.y - p1.y)/(p2.x - p1.x);
			double b = p1.y - a * p1.x;
			x = (p.x + a * p.y - a * b)/(a*a+ 1);
			y = a * x + b;
		}
		
		x = Math.min(x, Math.max(p1.x, p2.x));
		x = Math.max(x, Math.min(p1.x, p2.x));
		y = Math.min(y, Math.max(p1.y, p2.y));
		y = Math.max(y, Math.min(p1.y, p2.y));
		
		return new Point(x, y);
	}

	/**
	 * Inverse of getOffsetToNearestPoint. Example with points (0,0),(10,0),(10,10) and offset
	 * 0.75: the target is 15, and the loop stops at 3 since getLength is 0, 10, then 20.
	 * Decrementing gives 2 and restLength 5, so the point is 5 along segment (10,0)-(10,10), which
	 * is (10,5). Offset 0 ends at 0 and returns a copy of the first point.
	 */
	public static Point getOffsetPoint(PointList points, double offset) {
		double fullLength = getLength(points, points.size());
		int postMiddlePoint = 1;
		while (getLength(points, postMiddlePoint) < fullLength * offset) postMiddlePoint++;
		postMiddlePoint--;
		double restLength = fullLength * offset - getLength(points, postMiddlePoint);
		Point rc;
		if (postMiddlePoint > 0) {
			Point p1 = points.getPoint(postMiddlePoint - 1);
			Point p2 = points.getPoint(postMiddlePoint);
			double x, y;
			if (p1.x != p2.x) {
				double k = (double) (p2.y - p1.y) /(p2.x - p1.x);
				// Moving a distance r along slope k shifts x by r divided by sqrt(1+k*k), signed
				// toward p2.
				x = p1.x + Math.sqrt(restLength * restLength / (1 + k * k)) * (p1.x < p2.x ? 1 : -1 );
				y = p1.y + k * (x - p1.x); 
			}
			else {
				x = p1.x;
				if (p1.y < p2.y)
					y = p1.y + restLength;
				else
					y = p1.y - restLength;
				
			}
			rc = new Point(x, y);
		}
		else
			rc = points.getPoint(0).getCopy();
		return rc;
}
	
	/**
	 * Sums the lengths of the segments through the first "to" points: to=1 gives 0, and to=size
	 * gives the whole polyline.
	 */
	private static double getLength(PointList points, int to) {
		double length = 0;
		Point lastPoint = null;
		for (int i = 0; i < to; i++) {
			if (lastPoint == null)
				lastPoint = points.getPoint(i);
			else {
				Point p = points.getPoint(i);
				length += lastPoint.getDistance(p);
				lastPoint = p ;
			}
		}
		
		return length;
	}
	
	/**
	 * The grid holder for snapped bendpoints, taken from the link's source, which is assumed to be
	 * an AbstractMapItem.
	 */
	private MapDiagram getRootModel() {
		AbstractMapItem src = (AbstractMapItem) getLinkModel().getSource();
		if (src != null)
			return src.getDiagram();
		else
			return null;
	}
	
	/**
	 * Adds an edge for this connection to the graph used for layout.
	 * 
	 * @param graph
	 *            The DirectedGraph being populated
	 * @param map
	 *            Map of edit part to GraphNode or GraphEdge
	 */
    public void contributeToGraph(DirectedGraph graph, Map map) {
        // an end not placed directly on the diagram is represented by its parent's node
    	Node source;
    	// Both ends must already have nodes in the map; a missing node on either end makes the
    	// method add no edge.
    	if (getSource().getParent() instanceof MapEditPart)
    		source = (Node) map.get(getSource());
    	else
    		source = (Node) map.get(getSource().getParent());
    	Node target;
    	if (getTarget().getParent() instanceof MapEditPart)
    		target = (Node) map.get(getTarget());
    	else
    		target = (Node) map.get(getTarget().getParent());
        if (source != null && target != null) {
            Edge e = new Edge(this, source, target);
            graph.edges.add(e);
            // Records the edge under this part so the layout result can be applied back to it.
            map.put(this, e);
        }
    }

	/**
	 * The type string picks both the connection end the handle sits on and the reconnect request
	 * type its drag sends. A string other than TARGET or SOURCE leaves the locator and command
	 * name null.
	 */
	protected final class LinkHandle extends ConnectionHandle {
		private String commandName;

		public LinkHandle(ConnectionEditPart owner, String type) {
			setOwner(owner);
			Locator loc = null;
			if (TARGET.equals(type)) {
				loc = new ConnectionLocator((Connection) owner.getFigure(), ConnectionLocator.TARGET);
				commandName = RequestConstants.REQ_RECONNECT_TARGET;
			} else if (SOURCE.equals(type)) {
				loc = new ConnectionLocator((Connection) owner.getFigure(), ConnectionLocator.SOURCE);
				commandName = RequestConstants.REQ_RECONNECT_SOURCE;
			}
			setLocator(loc);
		}

		/**
		 * The command name makes the tracker send a reconnect-source or reconnect-target request.
		 */
		protected DragTracker createDragTracker() {
			ConnectionEndpointTracker rc = new LinkDragTracker((ConnectionEditPart) getOwner());
			rc.setCommandName(commandName);
			return rc;
		}
	}

	protected final class LinkDragTracker extends ConnectionEndpointTracker {
		public LinkDragTracker(ConnectionEditPart cep) {
			super(cep);
		}
		
		// after the drag, select the part at the reconnected end instead of the link
		protected boolean handleButtonUp(int button) {			
			// Only the left button changes the selection. The flush applies the deselection before
			// the end part is appended. The end is read from the connection edit part before
			// super.handleButtonUp runs.
			if (button == 1) {
				EditPartViewer viewer = getCurrentViewer();
				viewer.deselectAll();
				viewer.flush();
				EditPart target = null;
				if (getTargetRequest().getType().equals(RequestConstants.REQ_RECONNECT_TARGET)) {
					target = ((ReconnectRequest)getTargetRequest()).getConnectionEditPart().getTarget();
				} else if (getTargetRequest().getType().equals(RequestConstants.REQ_RECONNECT_SOURCE)) {
					target = ((ReconnectRequest)getTargetRequest()).getConnectionEditPart().getSource();
				}
				viewer.appendSelection(target);
			}
			return super.handleButtonUp(button);
		}
	}
}
