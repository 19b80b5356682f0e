/*
 * Gives the reference point for a locator on a leg: the router's control point, made absolute,
 * when a ReactionLegConnectionRouter routes the connection, else the target anchor's reference
 * point.
 */
package com.obvino.editor.edit;

import com.obvino.editor.ReactionLegConnectionRouter;

import org.eclipse.draw2d.AbstractLocator;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.geometry.Point;

public class LegBendpointLocator extends AbstractLocator { 

	Connection conn;
	public LegBendpointLocator(Connection c) {
		conn = c;
	}
	@Override
	protected Point getReferencePoint() {
		ConnectionRouter cr = conn.getConnectionRouter();
		if (cr instanceof ReactionLegConnectionRouter ) {
			ReactionLegConnectionRouter  rlcr = (ReactionLegConnectionRouter) cr;
			// Copied because translateToAbsolute changes the point it is given.
			Point rc = rlcr.getControlPoint(conn).getCopy();
			conn.translateToAbsolute(rc);
			return rc;
		} else {
			Point rc = conn.getTargetAnchor().getReferencePoint().getCopy();
			return rc ;
		}
	}

}
