/*
 * Shows and manages the connection between a follower map item and the items it follows, called
 * leaders. While the part is selected, it draws one square handle and one leader link per leader,
 * and the user can drag a handle onto another part to re-attach it. Per-leader state is created
 * lazily by getLeaderInfo and kept in m_LeaderToInfoMap; every selection change clears it, so
 * handles and link models are rebuilt. During a drag, showSourceFeedback moves the handle and the
 * end of the link, getCommand asks the part under the pointer for an "accept leader handle"
 * command, and eraseSourceFeedback puts the handle back where it was.
 */
package com.obvino.editor.edit;

import com.obvino.editor.MapScrollingGraphicalViewer;
import com.obvino.editor.editpolicies.LabelNodeEditPolicy;
import com.obvino.editor.editpolicies.LeaderHandleDragTracker;
import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LeaderLink;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.handles.SquareHandle;

public abstract class FollowingEditPart extends BaseEditPart {
	/**
	 * Side of each leader handle in pixels; locators shift by half (4) so the handle is centred on
	 * its point.
	 */
	protected static final int LEADER_HANDLE_SIZE = 8;

	/**
	 * Keys are leader proxies and values are LeaderInfo; the selection listener clears it, so a
	 * reselection starts with new handles and new LeaderLink models.
	 */
	protected HashMap m_LeaderToInfoMap = new HashMap();
	/**
	 * Handle location saved on the first drag feedback and restored, then reset to null, when
	 * feedback is erased; one field is shared by all leaders.
	 */
	protected Point m_SavedLeaderHandleLocation;

	/**
	 * Selection handle for one leader; every getDragTracker call builds a new
	 * LeaderHandleDragTracker bound to that leader and this edit part.
	 */
	protected final class LeaderHandle extends SquareHandle {
		private IMapItemProxy m_Leader;

		protected LeaderHandle(GraphicalEditPart owner, Locator loc) {
			super(owner, loc);
		}

		protected DragTracker createDragTracker() {
			return new LeaderHandleDragTracker(m_Leader, FollowingEditPart.this);
		}

		public DragTracker getDragTracker() {
			return createDragTracker();
		}

		public void setLeader(IMapItemProxy proxy) {
			m_Leader = proxy;
		}
	}

	/**
	 * m_Location holds handle-relative coordinates stored by relocateHandleRelative, and
	 * m_Dragging is true between showSourceFeedback and eraseSourceFeedback for that leader.
	 */
	protected final class LeaderInfo {
		IMapItemProxy m_Leader;
		LeaderHandle m_Handle;
		LeaderHandleLocator m_Locator;
		Point m_Location;
		LeaderLink m_LeaderLink;
		boolean m_Dragging;
	}

	protected final class LeaderHandleLocator implements Locator {
		private IMapItemProxy m_Leader;

		/**
		 * If the leader's edit part is an ILeaderLinkTarget and no drag is running, the handle
		 * follows the point that part reports; otherwise it uses the stored m_Location.
		 */
		public void relocate(IFigure target) {
			Point p;
			Point location;
			Dimension d = new Dimension(LEADER_HANDLE_SIZE, LEADER_HANDLE_SIZE);
			LeaderInfo info = getLeaderInfo(m_Leader);

			if (!info.m_Dragging && getLeaderEditPart(info.m_Leader) instanceof ILeaderLinkTarget) {
				ILeaderLinkTarget linkTarget = (ILeaderLinkTarget)getLeaderEditPart(info.m_Leader);
				p = linkTarget.getLeaderLinkPoint((IMapItemProxy)getModel());
				// The reported point goes through translateToRelative, so it is taken as absolute;
				// for example (100,50) gives handle bounds (96,46,8,8) when no translation
				// applies.
				target.translateToRelative(p);
				p.translate(-(LEADER_HANDLE_SIZE / 2), -(LEADER_HANDLE_SIZE / 2));
				target.setBounds(new Rectangle(p, d));
				return;
			}

			location = info.m_Location;
			// With no stored location, the handle keeps its current bounds.
			if (location == null)
				return;

			// Copied so that translating does not change the location stored in LeaderInfo.
			p = location.getCopy();
			p.translate(-(LEADER_HANDLE_SIZE / 2), -(LEADER_HANDLE_SIZE / 2));
			target.setBounds(new Rectangle(p, d));
		}

		public void setLeader(IMapItemProxy proxy) {
			m_Leader = proxy;
		}
	}

	public FollowingEditPart() {
		super();
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		String prop = evt.getPropertyName();
		
		// A leader replacement makes the label model recompute its offset.
		if (prop.equals("com.obvino.leader replace")) {
			getLabelModel().refreshOffset();
		} else if (prop.equals("com.obvino.leaders") || prop.equals("com.obvino.link offers")) {
			// Deselecting everything and then selecting this part changes its selection state, so
			// the listener from createEditPolicies rebuilds the leader info and link children for
			// the new leader list.
			if (isSelected() || isLeaderLinkSelecting() || isLeaderLinkSelected()) {
				getViewer().deselectAll();
				getViewer().select(this);
			}
		}
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new LabelNodeEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new MapComponentEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new NonResizableEditPolicy() {
			/**
			 * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#createSelectionHandles()
			 */
			protected List createSelectionHandles() {
				// One LeaderHandle per leader is added after the standard non-resizable handles.
				List list = super.createSelectionHandles();
				PolylineConnection conn;
				ChopboxAnchor anchor;
				Iterator iterator = getLeaders().iterator();
		
				while (iterator.hasNext()) {
					IMapItemProxy leader = (IMapItemProxy)iterator.next();
					LeaderHandle handle = (LeaderHandle)createHandle(leader);
					list.add(handle);
					// Called for its side effect: the LeaderLink model is cached in LeaderInfo, so
					// getModelChildren and registry lookups see the same object.
					getLeaderLink(leader);
					
					// For Link or Symbol leaders, the leader link figure is anchored to the
					// handle, so the connection ends at the handle box.
					if (leader.getMapItem() instanceof Link || leader.getMapItem() instanceof Symbol) {
						LeaderLinkEditPart link = getLeaderLinkEditPart(leader);
							
						anchor = new ChopboxAnchor(handle);
						conn = (PolylineConnection)link.getFigure();
						conn.setTargetAnchor(anchor);
					}
				}
		
				return list;
			}
		});

		addEditPartListener(new EditPartListener.Stub() {
			public void selectedStateChanged(EditPart part) {
				// Any selection change throws away all handles, locations and link models before
				// the children are refreshed.
				m_LeaderToInfoMap.clear();
				refreshLinkChildren();
			}
		});
	}

	/**
	 * Returns the cached handle when there is one; otherwise it builds a locator and a handle
	 * bound to the same leader and caches both, so repeated calls return one handle.
	 */
	protected Handle createHandle(IMapItemProxy leader) {
		if (getLeaderInfo(leader).m_Handle != null)
			return (getLeaderInfo(leader).m_Handle);
			
		LeaderHandleLocator locator = new LeaderHandleLocator();
		locator.setLeader(leader);
		LeaderHandle handle = new LeaderHandle(this, locator);
		handle.setLeader(leader);
		getLeaderInfo(leader).m_Locator = locator;
		getLeaderInfo(leader).m_Handle = handle;
		return (handle);
	}

	/**
	 * p is absolute; it is copied before translation so the caller's point is unchanged. Nothing
	 * happens if no handle exists yet.
	 */
	protected void relocateHandle(Point p, IMapItemProxy leader) {
		SquareHandle handle = getLeaderInfo(leader).m_Handle;
		
		if (handle == null)
			return;
		
		Point point = p.getCopy();
		handle.translateToRelative(point);
		relocateHandleRelative(point, leader);
	}

	protected void relocateHandleRelative(Point p, IMapItemProxy leader) {
		SquareHandle handle = getLeaderInfo(leader).m_Handle;
		
		if (handle == null)
			return;

		// The point itself is stored, not a copy; invalidate followed by validate makes the
		// handle's locator run again with it.
		getLeaderInfo(leader).m_Location = p;
		handle.invalidate();
		handle.validate();
	}

	/**
	 * Never returns null; an unknown leader gets a new, empty LeaderInfo that is registered at
	 * once.
	 */
	protected LeaderInfo getLeaderInfo(IMapItemProxy leader) {
		if (m_LeaderToInfoMap.containsKey(leader))
			return ((LeaderInfo)m_LeaderToInfoMap.get(leader));

		LeaderInfo info = new LeaderInfo();
		info.m_Leader = leader;
		m_LeaderToInfoMap.put(leader, info);
		return (info);
	}

	public Point getHandleLocation() {
		Point p;
		// Only the first leader is used, so at least one leader is needed, and on the first branch
		// a stored location is needed too.
		IMapItemProxy leader = (IMapItemProxy)getLeaders().get(0);
		LeaderInfo info = getLeaderInfo(leader);
		
		if (info.m_Dragging || !(getLeaderEditPart(info.m_Leader) instanceof ILeaderLinkTarget)) {
			p = info.m_Location.getCopy();
		} else {
			ILeaderLinkTarget linkTarget = (ILeaderLinkTarget)getLeaderEditPart(info.m_Leader);
			p = linkTarget.getLeaderLinkPoint((IMapItemProxy)getModel()).getCopy();
		}

		return(p);
	}

	protected void refreshLinkChildren() {
		// Children are not rebuilt while a leader link edit part is the one being selected.
		if (!isLeaderLinkSelecting())
			refreshChildren();
	}

	public ArrayList getLeaders() {
		return (getGraphicalItem().getLeaders());
	}

	public Command getCommand(Request request) {
		// For "move leader handle" the part under the pointer decides: the handle cursor shows a
		// plug if that part returns a command and NO otherwise. With no part under the pointer it
		// returns null and leaves the cursor as it is.
		if ("move leader handle".equals(request.getType())) {
			LeaderHandleRequest req = (LeaderHandleRequest)request;
			LeaderInfo info = getLeaderInfo(req.getLeader());
			GraphicalEditPart part = findEditPartAt(req.getLocation());
			LeaderHandleRequest acceptReq = createAcceptLeaderHandleRequest(req);	
			
			if (part == null)
				return null;
			
			Command cmd = part.getCommand(acceptReq);
			
			if(cmd == null) {
				info.m_Handle.setCursor(SharedCursors.NO);		
				return null;
			} else {
				info.m_Handle.setCursor(SharedCursors.CURSOR_PLUG);
				return(cmd);
			}
		}

		return super.getCommand(request);
	}
	
	protected LeaderHandleRequest createAcceptLeaderHandleRequest(LeaderHandleRequest req) {
		LeaderHandleRequest acceptReq = new LeaderHandleRequest();
		acceptReq.setType("accept leader handle");
		acceptReq.setLeader(req.getLeader());
		acceptReq.setFollower(req.getFollower());
		acceptReq.setLocation(req.getLocation());
		return acceptReq;
	}
	
	protected GraphicalEditPart findEditPartAt(Point p) {
		IFigure f = findFigureAt(p);
		
		if (f == null)
			return null;
		else
			return (GraphicalEditPart)getViewer().getVisualPartMap().get(f);
	}
	
	/**
	 * The connection layer is searched first, so a link wins over a node beneath it; otherwise the
	 * search climbs to the root figure and walks the whole tree.
	 */
	protected IFigure findFigureAt(Point p) {
		IFigure figure = findFigureAt(getLayer(LayerConstants.CONNECTION_LAYER), p);
		
		if(figure != null)
			return figure;
		else {
			
			IFigure rootFigure = this.getFigure();
			
			while(rootFigure.getParent() != null)
				rootFigure = rootFigure.getParent();
			
			figure = findFigureAt(rootFigure, p);
					
			return figure;
		}
	}
	
	/**
	 * Depth-first, with earlier children tried first. The deepest figure that contains the point
	 * and is in the visual part map wins; a figure with neither such a descendant nor its own edit
	 * part yields null.
	 */
	protected IFigure findFigureAt(IFigure figure, Point p) {
		IFigure child = null;
		Point relativePoint = p.getCopy();
		figure.translateToRelative(relativePoint);
		
		if (!figure.containsPoint(relativePoint))
			return null;
		
		Iterator iterator = figure.getChildren().iterator();
		
		while (iterator.hasNext()) {
			child = (IFigure)iterator.next();
			IFigure result = findFigureAt(child, p);
			
			if (result != null)
				return result;
		}
		
		if(getViewer().getVisualPartMap().containsKey(figure))
			return figure;
		else
			return null;
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	protected List getModelChildren() {
		ArrayList list = new ArrayList();
		
		// Leader links are model children only while this part is selected or a leader link is
		// being selected; otherwise the list is empty.
		if (!(isSelected() || isLeaderLinkSelecting()))
			return list;
		
		Iterator iterator = getLeaders().iterator();
		
		while (iterator.hasNext()) {
			IMapItemProxy leader = (IMapItemProxy)iterator.next();
			LeaderLink link = getLeaderLink(leader);
			list.add(link);
		}
	
		return list;
	}

	protected boolean isSelected() {
		// Primary and secondary selection both count.
		boolean isSelected = ((getSelected() == EditPart.SELECTED_PRIMARY) || (getSelected() == EditPart.SELECTED));
		return (isSelected);
	}

	protected boolean isLeaderLinkSelecting() {
		// Assumes the viewer is a MapScrollingGraphicalViewer; any other viewer fails the cast.
		EditPart selectingPart = ((MapScrollingGraphicalViewer)getViewer()).getSelectingEditPart();
		return (selectingPart instanceof LeaderLinkEditPart);
	}

	protected boolean isLeaderLinkSelected() {
		List list = getViewer().getSelectedEditParts();
		Iterator iterator = list.iterator();		

		while (iterator.hasNext()) {
			EditPart part = (EditPart)iterator.next();
			
			if (part instanceof LeaderLinkEditPart)
				return (true);
		}

		return (false);
	}

	protected LeaderLinkEditPart getLeaderLinkEditPart(IMapItemProxy leader) {
		LeaderLink link = getLeaderLink(leader);
		// Null when no edit part has been registered yet for the cached LeaderLink model.
		LeaderLinkEditPart part = (LeaderLinkEditPart)getViewer().getEditPartRegistry().get(link);
		return (part);
	}

	protected LeaderLink getLeaderLink(IMapItemProxy leader) {
		LeaderInfo info = getLeaderInfo(leader);
		
		if (info.m_LeaderLink != null)
			return (info.m_LeaderLink);

		// Created at most once per LeaderInfo, from the leader to this part's model; because the
		// map is cleared, each selection change yields a new LeaderLink.
		LeaderLink link = new LeaderLink(leader, (IMapItemProxy)getModel());
		info.m_LeaderLink = link;
		return (link);
	}

	protected GraphicalEditPart getLeaderEditPart(IMapItemProxy leader) {
		GraphicalEditPart part;
		part = (GraphicalEditPart)getViewer().getEditPartRegistry().get(leader);

		return part;
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#addChildVisual(org.eclipse.gef.EditPart, int)
	 */
	protected void addChildVisual(EditPart childEditPart, int index) {
		// A leader link figure goes into the root part's content pane rather than into this
		// figure, then its leader and follower ends are refreshed.
		if (childEditPart instanceof LeaderLinkEditPart) {
			IFigure child = ((GraphicalEditPart)childEditPart).getFigure();
			AbstractGraphicalEditPart map = (AbstractGraphicalEditPart)getRoot();
			map.getContentPane().add(child);
			((LeaderLinkEditPart)childEditPart).refreshLeaderFollower();
		} else {
			int idx = index;
			
			// While selected, the index given to super is one lower, e.g. 2 becomes 1.
			if (isSelected())
				idx--;
		
			super.addChildVisual(childEditPart, idx);
		}
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#removeChildVisual(org.eclipse.gef.EditPart)
	 */
	protected void removeChildVisual(EditPart childEditPart) {
		// Mirrors addChildVisual: a leader link figure is removed from the root part's content
		// pane.
		if (childEditPart instanceof LeaderLinkEditPart) {
			IFigure child = ((GraphicalEditPart)childEditPart).getFigure();
			AbstractGraphicalEditPart map = (AbstractGraphicalEditPart)getRoot();
			map.getContentPane().remove(child);
		} else {
			super.removeChildVisual(childEditPart);
		}
	}
	public void showSourceFeedback(Request request) {
		super.showSourceFeedback(request);
		System.out.println(request.getType());
		
		if ("move leader handle".equals(request.getType())) {
			LeaderHandleRequest req = (LeaderHandleRequest)request;
			LeaderInfo info = getLeaderInfo(req.getLeader());
			// Setting the flag makes the locator use m_Location instead of the leader's link
			// point.
			info.m_Dragging = true;

			// Only the first feedback call saves the location from before the drag; later calls
			// find the field set and keep it.
			if (m_SavedLeaderHandleLocation == null)
				m_SavedLeaderHandleLocation = info.m_Location;

			Point handleLocation = req.getLocation().getCopy();
			relocateHandle(handleLocation, req.getLeader());
			// The end of the link follows the same absolute pointer location as the handle.
			getLeaderLinkEditPart(info.m_Leader).setTargetAnchorForFeedback(handleLocation);
		}
	}

	public void eraseSourceFeedback(Request request) {
		super.eraseSourceFeedback(request);
		
		if ("move leader handle".equals(request.getType())) {
			LeaderHandleRequest req = (LeaderHandleRequest)request;
			LeaderInfo info = getLeaderInfo(req.getLeader());
			info.m_Dragging = false;

			// The pre-drag location is restored and the field is cleared, so the next drag saves a
			// fresh one.
			if (m_SavedLeaderHandleLocation != null) {
				relocateHandleRelative(m_SavedLeaderHandleLocation, req.getLeader());
				getLeaderLinkEditPart(info.m_Leader).setTargetAnchorForFeedback(m_SavedLeaderHandleLocation);
				m_SavedLeaderHandleLocation = null;
			}

			info.m_Handle.setCursor(null);
		}
	}
	private GraphicalItem getLabelModel() {
		// The proxied map item, cast to GraphicalItem.
		return (GraphicalItem)((IMapItemProxy)getModel()).getMapItem();
	}

	protected Rectangle getLabelBounds() {
		Rectangle bounds = new Rectangle();

		Point location = getLabelModel().getLocation();
		
		// With no stored location, a label that has leaders asks its single leader for a default
		// location from the figure's current position and preferred size; if none is found, the
		// bounds stay at (0,0).
		if (location == null) {
			if (getLabelModel().getLeaders().size() != 0) {
				ILeader leader = getLabelModel().getSingleLeader();
				location = leader.getDefaultLabelLocation(getLabelModel(), getFigure().getBounds().getLocation(), getFigure().getPreferredSize());

				if (location != null)
					bounds.setLocation(location);
			}
		} else {
			bounds.setLocation(location);
		}

		// A -1 by -1 size in a draw2d XYLayout constraint means the figure's preferred size.
		bounds.setSize(new Dimension(-1, -1));
		return bounds;
	}
}
