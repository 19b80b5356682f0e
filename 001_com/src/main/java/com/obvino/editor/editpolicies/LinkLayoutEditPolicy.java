package com.obvino.editor.editpolicies;

import com.obvino.editor.commands.LinkLabelToItemCommand;
import com.obvino.editor.edit.LinkEditPart;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Attached to a LinkEditPart to enable the creation of a leader.
 */
public class LinkLayoutEditPolicy extends XYLayoutEditPolicy
{

	/**
	 * Layout policy on a link that only allows dropping a new label as one led by the link;
	 * moving, adding and orphaning children all return null.
	 */
	protected Command createAddCommand(EditPart child, Object constraint)
	{
		return null;
	}

	protected Command createChangeConstraintCommand(EditPart child,
			Object constraint)
	{
		return null;
	}

	protected Command getOrphanChildrenCommand(Request request)
	{
		return null;
	}

	protected EditPolicy createChildEditPolicy(EditPart child)
	{
		return null;
	}

	/**
	 * Returns a Command to add the given <code>CreateRequest.getNewObject()</code>
	 * as a label led by this link, if the new object is a RichTextLabel
	 * and this editpart's model is not a ReactionLeg.
	 * 
	 * @return The Command to perform or null otherwise.
	 * @param request
	 *            the Request to add the object
	 */
	protected Command getCreateCommand(CreateRequest request)
	{
		IMapItemProxy proxy = (IMapItemProxy) request.getNewObject();
		GraphicalItem child = (GraphicalItem) proxy.getMapItem();
		
		if (child instanceof RichTextLabel)
		{
			IMapItemProxy myModel = (IMapItemProxy) getHost().getModel();
			if (myModel.getMapItem() instanceof ReactionLeg)
				return null;
			
			// A copy is taken so the request's own location is not converted to relative
			// coordinates.
			Point loc = request.getLocation().getCopy();
			((LinkEditPart)getHost()).getFigure().translateToRelative(loc);
			LinkLabelToItemCommand cmd = new LinkLabelToItemCommand();
			IMapItemProxy parentProxy = (IMapItemProxy) getHost().getModel();
			// The label goes into the diagram's top layer, not into the link.
			cmd.setParent(getRootModel().getTopLayer());
			cmd.setLeader(parentProxy);
			cmd.setChild(proxy);
			// The label is placed 50 units left of the drop point; a -1,-1 size lets the figure
			// use its preferred size.
			Rectangle target = new Rectangle(
					loc.getTranslated(-50, 0),
					new Dimension(-1, -1));
			cmd.setLocation(target);
			
			PointList points = ((PolylineConnection)getHostFigure()).getPoints();
			// Records how far along the polyline the nearest point to the drop lies, and the point
			// at that offset, so the label's leader stays attached to that place on the link.
			double offset = LinkEditPart.getOffsetToNearestPoint(points, loc);
			cmd.setOffset(offset);
			cmd.setLeaderLinkPoint(LinkEditPart.getOffsetPoint(points, offset));
			
			cmd.setLabel("Create");
			return cmd;
		}
		return null;
	}
	
	/**
	 * There are no children, so nothing can be deleted.
	 */
	protected Command getDeleteDependantCommand(Request request)
	{
		return null;
	}
	
	private MapDiagram getRootModel()
	{
		IMapItemProxy proxy = (IMapItemProxy) getHost().getRoot().getContents().getModel();
		return (MapDiagram) proxy.getMapItem(); 
	}

}
