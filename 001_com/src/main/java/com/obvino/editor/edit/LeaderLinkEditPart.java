/*
 * Draws the link between a follower and its leader as a PolylineConnection, finding both edit
 * parts through the viewer's registry by the proxies held in the LeaderLink model. The source
 * anchor is a chopbox on the follower figure. The target is either a fixed point supplied by an
 * ILeaderLinkTarget leader, or an ellipse or chopbox anchor on the leader figure that asks a
 * FollowingEditPart follower to relocate its handle each time the location is computed. Primary
 * selection thickens the line, and a delete request becomes a RemoveLeaderCommand for the same
 * leader and follower.
 */
package com.obvino.editor.edit;

import com.obvino.common.Constants;
import com.obvino.editor.MapEditor;
import com.obvino.editor.MapScrollingGraphicalViewer;
import com.obvino.editor.commands.RemoveLeaderCommand;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.LeaderLink;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class LeaderLinkEditPart extends BaseEditPart {
	
	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection(){
			public void paint( Graphics g ){
				// Painting is skipped entirely while the static flag MapEditor.m_isNotLabelLisk is
				// true.
				if (!MapEditor.m_isNotLabelLisk)
					super.paint(g);
			}
		};
		return connection;
	}
	public void refreshLeaderFollower(){
		PolylineConnection connection = (PolylineConnection)getFigure();
		refreshLeaderFollower(connection);
	}
	/**
	 * Sets the target anchor for feedback.
	 * 
	 * @param p
	 *            The target point
	 */
	public void setTargetAnchorForFeedback(Point p) {
		PolylineConnection connection = (PolylineConnection) getFigure();
		connection.setTargetAnchor(new XYAnchor(p));
	}
	/**
	 * Sets Source and Target anchors for Leader and Follower.
	 * 
	 * @param connection
	 *            The Connection
	 */
	private void refreshLeaderFollower(PolylineConnection connection) {
		// Without a registered follower edit part, both anchors are left unchanged.
		if (getFollowerFigure() == null)	return;	 
		connection.setSourceAnchor(new ChopboxAnchor(getFollowerFigure()));
		refreshLeaderAnchor();
	}


	private void refreshLeaderAnchor() {
		PolylineConnection connection = (PolylineConnection) getFigure();
		if (getLeaderEditPart() instanceof ILeaderLinkTarget){
			updateConnectionForLinkLeader();
		}
		else{
			final IMapItemProxy leaderProxy = getLinkModel().getLeader();
			if (leaderProxy.getMapItem() instanceof CustomShape && 
				Constants.SHAPE_TYPE_ELLIPSE.equals(((CustomShape)leaderProxy.getMapItem()).getPropertyValue("com.obvino.shape type"))){
				connection.setTargetAnchor(new EllipseAnchor(getLeaderFigure()){
					public Point getLocation(Point reference){
						Point p =  super.getLocation(reference);
						if (getFollowerEditPart() instanceof FollowingEditPart){
							// The handle gets a copy, so the point returned to the connection does
							// not depend on what relocateHandle does with it.
							Point p2 = p.getCopy();
							((FollowingEditPart) getFollowerEditPart()).relocateHandle(p2, leaderProxy);
						}
						return p;
					}
				});
			}
			else{
				connection.setTargetAnchor(new ChopboxAnchor(getLeaderFigure()){
					public Point getLocation(Point reference){
						Point p =  super.getLocation(reference);
						if (getFollowerEditPart() instanceof FollowingEditPart){
							Point p2 = p.getCopy();
							((FollowingEditPart) getFollowerEditPart()).relocateHandle(p2, leaderProxy);
						}
						return p;
					}
				});
			}
		}
		
	}
	public void updateConnectionForLinkLeader(){
		PolylineConnection connection = (PolylineConnection)getFigure();
		ILeaderLinkTarget linkTarget = (ILeaderLinkTarget)getLeaderEditPart();
		// An XYAnchor is fixed, so the end does not follow the leader until this method runs
		// again.
		Point p = linkTarget.getLeaderLinkPoint(getLinkModel().getFollower());
		connection.setTargetAnchor(new XYAnchor(p));
	}

	LeaderLink getLinkModel() {
		return (LeaderLink) getModel();
	}

	/**
	 * Returns the leader EditPart's figure.
	 * 
	 * @return the leader EditPart's figure
	 */
	private IFigure getLeaderFigure() {
		return getLeaderEditPart().getFigure();
	}
	GraphicalEditPart getLeaderEditPart(){
		// The registry returns null when no edit part is registered for the leader proxy.
		return (GraphicalEditPart)getViewer().getEditPartRegistry().get(getLinkModel().getLeader());
	}
	/**
	 * Returns the figure corresponding to the follower EditPart.
	 * 
	 * @return the follower EditPart's figure
	 */
	private IFigure getFollowerFigure() {
		GraphicalEditPart part = getFollowerEditPart();
		if (part == null) return null;
		return part.getFigure();
	}
	GraphicalEditPart getFollowerEditPart(){
		GraphicalEditPart part = (GraphicalEditPart)
				getViewer().getEditPartRegistry().get(getLinkModel().getFollower());
		return part;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		//Add the handler for the leader link 
		addEditPartListener(new EditPartListener.Stub(){
			public void selectedStateChanged(EditPart part) {
				// Only primary selection counts; a secondary selection draws the line at width 1.
				boolean isSelected = getSelected() == EditPart.SELECTED_PRIMARY;
				PolylineConnection connection = (PolylineConnection)getFigure();
				//If it is selected then paint it thicker (width=3)
				if (isSelected)
					connection.setLineWidth(3);
				else{
					if (getParent() != null){
						EditPart selectingPart = ((MapScrollingGraphicalViewer)getViewer()).getSelectingEditPart();
						// On deselection the follower is refreshed, unless the selection moved to
						// the follower itself or to another leader link.
						if (selectingPart != getFollowerEditPart() &&
								!(selectingPart instanceof LeaderLinkEditPart))
							getFollowerEditPart().refresh();	
					}
					connection.setLineWidth(1);										
				}
			}
		});
		//Add the removal policy for the leader link
		installEditPolicy(EditPolicy.COMPONENT_ROLE, 
				new ComponentEditPolicy(){
			protected Command createDeleteCommand(GroupRequest deleteRequest){
				// The delete command needs the model's leader and follower, so a part without a
				// model offers no command.
				if (getLinkModel() != null){
					RemoveLeaderCommand cmd = new RemoveLeaderCommand();
					cmd.setLeader(getLinkModel().getLeader());
					cmd.setFollower(getLinkModel().getFollower());
					return cmd;
				}
				else return null;
			}
		});
	}
}
