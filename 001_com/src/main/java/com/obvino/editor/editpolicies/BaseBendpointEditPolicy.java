/*
 * Builds bendpoint create/move commands for a link's connection. The drop location is snapped
 * toward the connection points on either side of the bendpoint, made relative to the connection,
 * then passed through the root diagram's getChildLocation. It is stored in a BendpointCommand
 * together with its offsets from the source and target anchor reference points. setReferencePoints
 * fills the shared ref1/ref2 fields that the getters hand to getCreateOrMoveBendpointCommand, so
 * it must succeed first or the snap uses stale or zero points.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.BendpointCommand;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

public abstract class BaseBendpointEditPolicy extends BendpointEditPolicy {

    /**
     * The two relative dimensions are the final location minus each anchor's reference point; for
     * example, a location of (120,80) with a source reference at (100,50) gives a first dimension
     * of (20,30). Mode and index pass through to the command unchanged.
     */
    protected Command getCreateOrMoveBendpointCommand(BendpointRequest request, int mode) {
        Connection conn = getConnection();
        BendpointCommand cmd = new BendpointCommand();

        Point location = request.getLocation().getCopy();
        Point p1 = getFirstReferencePoint();
        Point p2 = getSecondReferencePoint();
        // Snapping compares against ref1/ref2, which setReferencePoints stored in absolute
        // coordinates, so it happens before the location is made relative.
        location = getFixedPoint(location, p1, p2);
        conn.translateToRelative(location);
        location = getRootModel().getChildLocation(location);
        cmd.setLocation(location);

        Point ref1 = getConnection().getSourceAnchor().getReferencePoint().getCopy();
        Point ref2 = getConnection().getTargetAnchor().getReferencePoint().getCopy();
        conn.translateToRelative(ref1);
        conn.translateToRelative(ref2);
        cmd.setFirstRelativeDimension(location.getDifference(ref1));
        cmd.setSecondRelativeDimension(location.getDifference(ref2));
        // The request's source model must be an IMapItemProxy wrapping a Link, or these casts
        // throw ClassCastException.
        cmd.setLink((Link)((IMapItemProxy)request.getSource().getModel()).getMapItem());
        cmd.setIndex(request.getIndex());
        cmd.setMode(mode);
        return cmd;
    }

    /**
     * Shared by setReferencePoints and the two getters; they stay at (0,0) until a call to
     * setReferencePoints succeeds.
     */
    private Point ref = new Point();
    private Point ref1 = new Point();
    private Point ref2 = new Point();

    protected boolean setReferencePoints(BendpointRequest request) {
        PointList points = getConnection().getPoints();
        int index = request.getIndex();
        // For bendpoint index i the neighbours are connection points i and i+2. With 4 points and
        // index 2, the check 4 >= 4 returns false and leaves the previous references in place.
        if (index + 2 >= points.size())
            return false;
        ref = request.getLocation().getCopy();
        getConnection().translateToAbsolute(ref);
        points.getPoint(ref1, index);
        getConnection().translateToAbsolute(ref1);
        points.getPoint(ref2, index + 2);
        getConnection().translateToAbsolute(ref2);
        return true;
    }

    protected Point getFirstReferencePoint() {
        return ref1;
    }

    protected Point getSecondReferencePoint() {
        return ref2;
    }

    // Snaps the point to the reference points' coordinates when it is within 10 pixels of them
    protected Point getFixedPoint(Point p, Point p1, Point p2) {
        // p is changed in place and returned. p2 is tested after p1 for x, so p2 wins when both
        // are within range; for y, p1 is tested last and wins. Example: p.x=105, p1.x=100,
        // p2.x=108 gives 100 and then 108.
        if (Math.abs(p.x - p1.x) < 10)
            p.x = p1.x;
        if (Math.abs(p.x - p2.x) < 10)
            p.x = p2.x;
        if (Math.abs(p.y - p2.y) < 10)
            p.y = p2.y;
        if (Math.abs(p.y - p1.y) < 10)
            p.y = p1.y;
        return p;
    }

    protected MapDiagram getRootModel() {
        // The root contents' model must be a proxy whose item is a MapDiagram.
        return (MapDiagram)((IMapItemProxy)getHost().getRoot().getContents().getModel()).getMapItem();
    }

    protected Link getLink() {
        return (Link)((IMapItemProxy)getHost().getModel()).getMapItem();
    }
}
