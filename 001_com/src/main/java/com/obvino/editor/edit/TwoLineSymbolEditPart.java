/*
 * Specialises the symbol edit part for a two-line symbol. The figure gets anchor 0 midway between
 * the two line centres, anchors 1 and 2 at the left and right line centres, and side anchors 3 and
 * 4 as in the base class. Links to core items use the fixed centre that the model reports for that
 * item; any other link takes the nearer line centre, or a side anchor when it lies on that
 * centre's horizontal line. No target anchors are offered. Left and right anchor events move only
 * anchors 1 and 2.
 */
package com.obvino.editor.edit;

import com.obvino.common.Constants;
import com.obvino.editor.figures.SymbolFigure;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateConnectionRequest;

public class TwoLineSymbolEditPart extends SymbolEditPart {

	/**
	 * places anchor 0 between both line centers and adds anchors 1 and 2 at
	 * the left and right line centers
	 * 
	 * @see com.obvino.editor.edit.SymbolEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		SymbolFigure rc = new SymbolFigure();
		// The rectangle spanned by the two centres gives their midpoint; for example, centres
		// (10,20) and (50,20) give (30,20).
		Point centerLocation = new Rectangle(getTwoLineSymbol().getLeftCenter(), getTwoLineSymbol().getRightCenter()).getCenter();
		rc.setSourceAnchor(0, getInnerLocation(centerLocation));
		rc.setSourceAnchor(1, getInnerLocation(getTwoLineSymbol().getLeftCenter()));
		rc.setSourceAnchor(2, getInnerLocation(getTwoLineSymbol().getRightCenter()));
		rc.setSourceAnchor(3, getInnerLocation(getSymbol().getLeftOrthCenter()));
		rc.setSourceAnchor(4, getInnerLocation(getSymbol().getRightOrthCenter()));
		return rc;
	}

	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		Link connectionModel = (Link) ((IMapItemProxy) connection.getModel()).getMapItem();
		Port target = (Port) connectionModel.getTarget();
		if (target != null) {
			// A core item is tied to a fixed anchor index from the model, so its link does not
			// depend on where the item is.
			if (getSymbol().isCoreItem(target.getProxy())) {
				return getSymbolFigure().getSourceAnchor(getTwoLineSymbol().getCenterForItem(target.getProxy()));
			} else {
				return getSourceAnchorForLocation(target.getLocation());
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		Point location = ((CreateConnectionRequest) request).getLocation().getTranslated(getSymbol().getLocation().getNegated());
		// Unlike the base class, only snapping with getChildLocation is applied; the figure's
		// relative translation is not.
		location = getSymbol().getChildLocation(location);
		return getSourceAnchorForLocation(location);
	}

	private ConnectionAnchor getSourceAnchorForLocation(Point location) {
		Point nearestCenter;
		int nearestAnchor;
		// The nearer line centre wins, and a tie goes to the left centre, anchor 1.
		if (location.getDistance(getTwoLineSymbol().getLeftCenter()) > location.getDistance(getTwoLineSymbol().getRightCenter())) {
			nearestCenter = getTwoLineSymbol().getRightCenter();
			nearestAnchor = 2;
		} else {
			nearestCenter = getTwoLineSymbol().getLeftCenter();
			nearestAnchor = 1;
		}
		double[] fp = new double[] { location.x, location.y };
		AffineTransform at = new AffineTransform();
		// Rotation is around the chosen line centre, not the geometric centre used by the base
		// class.
		at.rotate(-getSymbol().getAngle(), nearestCenter.x, nearestCenter.y);
		at.transform(fp, 0, fp, 0, 1);
		// Points within 2.0 of the line centre's horizontal line use a side anchor, which is
		// picked by comparing the rotated x with the geometric centre's x.
		if (Math.abs(fp[1] - nearestCenter.y) < 2.0) {
			if (fp[0] > getSymbol().getGeomCenter().x)
				return getSymbolFigure().getSourceAnchor(4);
			else
				return getSymbolFigure().getSourceAnchor(3);
		}
		return getSymbolFigure().getSourceAnchor(nearestAnchor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		// Both target anchor methods return null, so no anchor is offered for incoming links.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}

	public Symbol getSymbol() {
		// The model must be a TwoLineSymbol; any other symbol fails this cast.
		return (TwoLineSymbol) ((IMapItemProxy) getModel()).getMapItem();
	}

	private TwoLineSymbol getTwoLineSymbol() {
		return (TwoLineSymbol) ((IMapItemProxy) getModel()).getMapItem();
	}

	public void activate() {
		super.activate();
		refreshSourceConnections();
		refreshTargetConnections();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();

		if (Constants.SYMBOL_LEFT_ANCHOR.equals(prop)) {
			// Moves only anchor 1 by the difference between the new and old points; right anchor
			// events move only anchor 2.
			getSymbolFigure().updateAnchor(((Point) evt.getNewValue()).getDifference((Point) evt.getOldValue()), 1);
		} else if (Constants.SYMBOL_RIGHT_ANCHOR.equals(prop)) {
			getSymbolFigure().updateAnchor(((Point) evt.getNewValue()).getDifference((Point) evt.getOldValue()), 2);
		} else {
			super.propertyChange(evt);
		}
	}
}
