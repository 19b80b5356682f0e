/*
 * Presents a symbol as a GEF node whose children and connections come from the Symbol model.
 * createFigure places source anchors 0, 3 and 4 at the geometric centre and the left and right
 * orthogonal centres, each shifted inward by the landing area. For a new or existing link, the
 * source anchor is picked by rotating the relevant point into the symbol's unrotated frame: points
 * near the horizontal centre line get side anchor 3 or 4, and all other points get anchor 0.
 * Target anchors are always the figure's target anchor 0. Property events refresh visuals,
 * children or connections, shift anchors, or forward coefficient changes to the matching legs.
 */
package com.obvino.editor.edit;

import com.obvino.editor.commands.ChangeLeaderCommand;
import com.obvino.editor.editpolicies.BoxLayoutEditPolicy;
import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.editpolicies.SymbolNodeEditPolicy;
import com.obvino.editor.figures.SymbolFigure;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;

public class SymbolEditPart extends BaseEditPart implements NodeEditPart, ILeaderLinkTarget {

	/**
	 * Creates the figure for this part
	 * 
	 * @return the newly created figure
	 */
	protected IFigure createFigure() {
		SymbolFigure rc = new SymbolFigure();
		// Anchor positions are computed once here; later moves arrive as "symbol anchors" events,
		// which shift them.
		rc.setSourceAnchor(0, getInnerLocation(getSymbol().getGeomCenter()));
		rc.setSourceAnchor(3, getInnerLocation(getSymbol().getLeftOrthCenter()));
		rc.setSourceAnchor(4, getInnerLocation(getSymbol().getRightOrthCenter()));
		return rc;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new SymbolNodeEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new MapComponentEditPolicy());
		// Leaves the node role without a policy while the other three roles get policies.
		installEditPolicy(EditPolicy.NODE_ROLE, null);
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new BoxLayoutEditPolicy());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("com.obvino.location".equals(prop) || "com.obvino.size".equals(prop) || "com.obvino.backgroundColor".equals(prop)) {
			// Children are refreshed and the content pane revalidated as well, so child figures
			// are laid out again inside the new bounds.
			refreshVisuals();
			refreshChildren();
			getContentPane().revalidate();
		} else if ("com.obvino.children".equals(prop)) {
			refreshChildren();
		} else if ("com.obvino.outputConnections".equals(prop)) {
			refreshSourceConnections();
		} else if ("com.obvino.inputConnections".equals(prop)) {
			refreshTargetConnections();
		} else if ("com.obvino.symbol anchors".equals(prop)) {
			// Shifts every anchor by the new location minus the old one; for example, (30,40)
			// after (20,40) moves the anchors by (10,0).
			getSymbolFigure().updateAnchors(((Point) evt.getNewValue()).getDifference((Point) evt.getOldValue()));
		} else if ("com.obvino.stoichiometric coefficient".equals(prop)) {
			// forward to the legs whose target sent the event
			for (int i = 0; i < sourceConnections.size(); i++) {
				// Only leg connections are checked, and only those whose target is the object that
				// fired the event receive it.
				if (sourceConnections.get(i) instanceof LegEditPart) {
					ReactionLeg model = (ReactionLeg) ((IMapItemProxy) ((LegEditPart) sourceConnections.get(i)).getModel()).getMapItem();
					if (((Object) model.getTarget()).equals(evt.getSource()))
						((LegEditPart) sourceConnections.get(i)).propertyChange(evt);
				}
			}
		} else {
			super.propertyChange(evt);
		}
	}

	@Override
	protected void refreshVisuals() {
		Rectangle r = getOuterBounds(getSymbol().getBounds());

		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
	}

	@Override
	protected List getModelChildren() {
		return ((Symbol) ((IMapItemProxy) getModel()).getMapItem()).getChildren();
	}

	@Override
	public IFigure getContentPane() {
		return ((SymbolFigure) getFigure()).getContent();
	}

	@Override
	protected List getModelSourceConnections() {
		return getSymbol().getSourceConnections();
	}

	@Override
	protected List getModelTargetConnections() {
		return getSymbol().getTargetConnections();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		Link connectionModel = (Link) ((IMapItemProxy) connection.getModel()).getMapItem();
		// The link's target must be a Port. With no target yet, null is returned.
		Port target = (Port) connectionModel.getTarget();
		if (target != null) {
			return getSourceAnchorForLocation(target.getLocation());
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		// Makes the request point relative to the symbol by subtracting the symbol's location,
		// then lets the figure convert it to relative coordinates.
		Point location = ((CreateConnectionRequest) request).getLocation().getTranslated(getSymbol().getLocation().getNegated());
		getSymbolFigure().translateToRelative(location);
		return getSourceAnchorForLocation(location);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		// Every incoming link lands on target anchor 0, whatever the request.
		return getSymbolFigure().getTargetAnchor(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getSymbolFigure().getTargetAnchor(0);
	}

	public Symbol getSymbol() {
		return (Symbol) ((IMapItemProxy) getModel()).getMapItem();
	}

	protected SymbolFigure getSymbolFigure() {
		return (SymbolFigure) getFigure();
	}

	public void activate() {
		super.activate();
		refreshSourceConnections();
		refreshTargetConnections();
	}

	/** returns in-element's location */
	public Point getInnerLocation(Point location) {
		// The landing area offsets all four conversions; with an offset of 5, the location (10,10)
		// becomes (15,15) and a 40x30 size becomes 30x20 in getInnerSize.
		int offset = calculateLandingArea();
		return location.getTranslated(offset, offset);
	}

	/** returns on-element's location */
	public Point getOuterLocation(Point location) {
		int offset = calculateLandingArea();
		return location.getTranslated(-offset, -offset);
	}

	/** returns in-element's size */
	public Dimension getInnerSize(Dimension size) {
		int offset = calculateLandingArea();
		return size.getExpanded(-offset * 2, -offset * 2);
	}

	/** returns outside of the element dimension */
	public Dimension getOuterSize(Dimension size) {
		int offset = calculateLandingArea();
		return size.getExpanded(offset * 2, offset * 2);
	}

	public int getAnchorType(ConnectionAnchor anchor) {
		return getSymbolFigure().getSourceAnchorType(anchor);
	}

	private ConnectionAnchor getSourceAnchorForLocation(Point location) {
		// Snaps the point with getChildLocation, then rotates it by the negative symbol angle
		// around the geometric centre, so the symbol is tested as if it were unrotated.
		Point snappedLoc = getSymbol().getChildLocation(location.getCopy());
		Point center = getSymbol().getGeomCenter();
		double[] fp = new double[] { snappedLoc.x, snappedLoc.y };
		AffineTransform at = new AffineTransform();
		at.rotate(-getSymbol().getAngle(), center.x, center.y);
		at.transform(fp, 0, fp, 0, 1);
		// Near the centre line means closer than a quarter of the summed grid steps; with an 8x8
		// grid, a rotated point 2 below the centre and 10 to its right gets right anchor 4.
		if (Math.abs(fp[1] - center.y) < (getSymbol().getGrid().getGx() + getSymbol().getGrid().getGy()) / 4) {
			// When the snapped point lies exactly on the centre's x, the unsnapped location
			// decides the side.
			if (fp[0] > center.x || (fp[0] == center.x && location.x > center.x))
				return getSymbolFigure().getSourceAnchor(4);
			else
				return getSymbolFigure().getSourceAnchor(3);
		}
		return getSymbolFigure().getSourceAnchor(0);
	}

	/**
	 * @see com.obvino.editor.edit.ILeaderLinkTarget#getLeaderLinkPoint(com.obvino.editor.model.interfaces.IMapItemProxy)
	 */
	public Point getLeaderLinkPoint(IMapItemProxy follower) {
		Point location = ((GraphicalItem) follower.getMapItem()).getLocation();
		// A follower without a location is aimed from the symbol's geometric centre.
		if (location == null) {
			location = getSymbol().getGeomCenter();
		}
		// Anchor 0 returns where a line from the follower's location meets the symbol.
		return getSymbolFigure().getSourceAnchor(0).getLocation(location);

	}

	public Command getCommand(Request request) {
		if ("accept leader handle".equals(request.getType())) {
			LeaderHandleRequest req = (LeaderHandleRequest) request;
			ChangeLeaderCommand cmd = new ChangeLeaderCommand();
			cmd.setFollower((IMapItemProxy) req.getFollower().getModel());
			cmd.setLeader((IMapItemProxy) getModel());
			cmd.setOldLeader(req.getLeader());
			return cmd;
		}
		return super.getCommand(request);
	}

	public void setModel(Object model) {
		if (model == null)
			System.out.println("fuck");
		super.setModel(model);
	}

}
