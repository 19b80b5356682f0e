/*
 * Gives connection feedback an end point when it is called without an anchor. A 1×1 rectangle
 * figure in the owner's content pane is moved to the point, and an ellipse anchor on it becomes
 * the anchor. dispose removes that figure again.
 */
package com.obvino.editor.editpolicies;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.FeedbackHelper;

public class LegFeedbackHelper extends FeedbackHelper
{
	
	private GraphicalEditPart owner;
	RectangleFigure anchorOwner;
	
	public LegFeedbackHelper(GraphicalEditPart owner)
	{
		this.owner = owner;
		anchorOwner = new RectangleFigure();
		owner.getContentPane().add(anchorOwner);
	}
	
	public void update(ConnectionAnchor anchor, Point p)
	{
		if (anchorOwner != null && anchorOwner.getLocation().x !=0 )
			System.out.println("p="+p);
		if (anchor != null)
			super.update(anchor, p);
		else
		{
			// The point is changed in place: it is made relative to the owner figure and then
			// shifted by the owner's origin, e.g. (120,80) with the owner at (100,50) becomes
			// (20,30).
			owner.getFigure().translateToRelative(p);
			p.translate(owner.getFigure().getBounds().getLocation().getNegated());
			owner.setLayoutConstraint(
					owner, anchorOwner, new Rectangle(p, new Dimension(1, 1)));
			EllipseAnchor realAnchor = new EllipseAnchor(anchorOwner);
			setAnchor(realAnchor);
		}
	}
	
	public void dispose()
	{
		owner.getContentPane().remove(anchorOwner);
	}

}
