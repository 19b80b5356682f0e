/*
 * Stores geometry, colors and line settings in the inherited property map, and each typed setter
 * fires a change event after writing. getPropertyValue and setPropertyValue translate between the
 * wrapper types used by property descriptors (LocationProperty, SizeProperty, a string line width)
 * and the raw draw2d and SWT values used by the typed accessors. Leader links are kept in both
 * directions: the follower stores leader proxies under the leaders key, and the leader keeps
 * follower proxies in m_Followers. With exactly one leader, the follower listens to it and
 * re-fires its events. Moving a leader fires a follow-leader event on each follower, and follow
 * places a follower at the leader's link point plus its stored offset.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.factories.PropertyRefFactory;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.ILocatableWithSize;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * An abstract superclass for map items with location, size, colors and line
 * settings. Changes of these properties are fired as PropertyChange events.
 * An item may follow a single leader, keeping a fixed offset to it.
 */
public abstract class GraphicalItem extends AbstractMapItem implements
	                                                      PropertyChangeListener,
	                                                      ILocatableWithSize {


	static final long serialVersionUID = 1l;
	/**
	 * A grid created for each item; isSnapToGrid reads its snap flag.
	 */
	protected IGrid grid=new Grid(20,20);
	/**
	 * Proxies of items that follow this one. It stays null until the first follower is added, and
	 * getFollowers returns a fresh empty list in that case.
	 */
	protected ArrayList<IMapItemProxy> m_Followers;
	/**
	 * True while follow is moving this item, so the resulting setLocation does not recompute the
	 * offset it is applying.
	 */
	protected boolean         m_InFollow;


	public GraphicalItem(String id, Map properties,IMapItemProxy proxy) {
		super(id, properties,proxy);
	}

	public GraphicalItem() {super();
	}
	
	public Object getPropertyValue(Object id) {
		Object rc = null;
		if ("com.obvino.location".equals(id)) {
			Point tmp = getLocation();
			if (tmp != null) {
				// Wraps the raw point in the descriptor's type; a missing location yields null
				// rather than an empty wrapper.
				rc = new LocationProperty(tmp);
			}
		} else if ("com.obvino.backgroundColor".equals(id)) {
			rc = getBackgroundColor();
		} else if ("com.obvino.foregroundColor".equals(id)) {
			rc = getForegroundColor();
		} else if ("com.obvino.size".equals(id)) {

			/*
			 * return the expected type - not the actual type since
			 * getPropertyValue is expected to return one of the types defined
			 * in property descriptors
			 */
			rc = new SizeProperty(getSize());
		} else if ("com.obvino.lineStyle".equals(id)) {
			rc = getLineStyle();
		} else if ("com.obvino.lineWidth".equals(id)) {
			rc = getLineWidth().toString();
		} else if ("prop reference".equals(id)) {
			// A property reference is created on first request and stored in the map, so later
			// calls return the same object. A stored reference without a parent is reattached to
			// this item.
			Map props = (Map)getEditableValue();
			if (!props.containsKey(id)) {
				rc = PropertyRefFactory.createPropertyRef(this);
				props.put(id,rc);
			} else {
				rc = props.get(id);
				if (rc != null && ((PropertyRefProperty)rc).getParent() == null) {
					((PropertyRefProperty)rc).setParent(this);
				}
			}
		} else {
			rc = super.getPropertyValue(id);
		}

		return rc;
	}

	/**
	 * Sets a property on the object being modelled. This is the corollary to
	 * the get Property Value method.
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object,
	 *           Object)
	 */
	public void setPropertyValue(Object id, Object value) {

		// A null location skips this branch and falls through to the generic store at the end, so
		// setLocation is not called.
		if ("com.obvino.location".equals(id) && (value != null)) {
			Assert.isLegal(value instanceof Point
					|| value instanceof LocationProperty, value.toString());
			LocationProperty locPS;
			if (value instanceof LocationProperty)
				locPS = (LocationProperty) value;
			else
				locPS = new LocationProperty((Point) value);

			// A copy of the point is stored, so later changes to the caller's object do not move
			// this item.
			setLocation((locPS.getValue() == null) ? null : new Point(locPS
					.getValue()));
		} else if ("com.obvino.backgroundColor".equals(id)) {
			setBackgroundColor((RGB) value);
		} else if ("com.obvino.foregroundColor".equals(id)) {
			setForegroundColor((RGB) value);
		} else if ("com.obvino.size".equals(id)) {
			Assert.isTrue(value instanceof SizeProperty
					|| value instanceof Dimension, "Wrong value class: "
					+ value.getClass().getName());

			/*
             * both the actual type (Dimension) and the property type
             * (SizeProperty) are accepted
             */
			if (value instanceof Dimension) {
				setSize((Dimension) value);
			} else {
				SizeProperty szPS = (SizeProperty) value;
				setSize(new Dimension(szPS.getValue()));
			}
		} else if ("com.obvino.lineStyle".equals(id)) {
			setLineStyle((Integer) value);
		} else if ("com.obvino.lineWidth".equals(id)) {
			// Accepts an Integer or its string form such as "2", which Integer.valueOf parses;
			// other text throws NumberFormatException.
			setLineWidth(value instanceof Integer?
					(Integer) value:Integer.valueOf((String)value));
		//Process leaders.
		} else if ("com.obvino.leaders".equals(id)) {
			// The leaders are copied so that iteration does not depend on the list addLeader
			// modifies. Each proxy whose item is an ILeader goes through addLeader, so follower
			// links and listeners are set up, and the method returns without storing the list
			// itself.
			List wrkList = new ArrayList();
			if (value != null) {
				wrkList.addAll((List)value);
			}
			for (int i = 0; i < wrkList.size(); i++) {
				IMapItemProxy leader = (IMapItemProxy)wrkList.get(i);
				if (leader.getMapItem() instanceof ILeader) {
					addLeader((IMapItemProxy)leader);
				}else {
					System.out.println("Leader for " + this + " is " + leader +
							"(" + leader.getClass().getName() + ")");
				}
			}
			return;
		} else if ("com.obvino.leaders direct".equals(id)) {
			// Stores the leader list as given, with none of the follower or listener wiring; clone
			// relies on this.
			super.setPropertyValue("com.obvino.leaders",value);
		}else if ("prop reference".equals(id)) {
			super.setPropertyValue(id,value);
		} else {
			super.setPropertyValue(id, value);
		}
	}

	public RGB getForegroundColor() {
		return (RGB) super.getPropertyValue("com.obvino.foregroundColor");
	}

	public RGB getBackgroundColor() {
		return (RGB) super.getPropertyValue("com.obvino.backgroundColor");
	}
	
	/**
	 * Reads both the raw Point written by setLocation and a LocationProperty wrapper. Any other
	 * stored type is rejected.
	 */
	public Point getLocation() {
		Object result = super.getPropertyValue("com.obvino.location");
		if (result == null) {
			return null;
		} else if (result instanceof Point) {
			return (Point) result;
		} else if (result instanceof LocationProperty) {
			return ((LocationProperty) result).getValue();
		} else {
			throw new IllegalArgumentException("Wrong location object class "
					+ result.getClass());
		}
	}
	public Dimension getSize() {
		Object result = super.getPropertyValue("com.obvino.size");
		if (result == null) {
			return null;
		} else if (result instanceof Dimension) {
			// A stored Dimension is copied, so callers cannot resize the item in place.
			return ((Dimension) result).getCopy();
		} else if (result instanceof SizeProperty) {
			return ((SizeProperty) result).getValue();
		} else {
			throw new IllegalArgumentException("Wrong location object class "
					+ result.getClass());
		}
	}
	public boolean isSnapToGrid() {
		if (grid != null && grid.getSnap())
			return true;
		return false;
	}
	public void setForegroundColor(RGB color) {
		super.setPropertyValue("com.obvino.foregroundColor",color);
		firePropertyChange("com.obvino.foregroundColor", null, color);
	}
	public void setBackgroundColor(RGB color) {
		super.setPropertyValue("com.obvino.backgroundColor", color);
		firePropertyChange("com.obvino.backgroundColor", null, color);
	}

	/**
	 * Writes and fires only when the location actually changes, but always notifies followers. The
	 * leader offset is recomputed after a direct move, though not in background mode or while
	 * follow is applying the offset.
	 */
	public void setLocation(Point location) {
		Point loc = getLocation();
		if (loc == null || !loc.equals(location)) {
			super.setPropertyValue("com.obvino.location",location);
			firePropertyChange("com.obvino.location", null, location);
			if ((!ModelPlugin.getDefault().isBGMode()) && 
				(!m_InFollow) ) {
				refreshOffset();
			}
		}
		sendFollowLeader();
	}	
	/**
	 * With exactly one leader, stores the difference between this location and the leader's link
	 * point. For example, a location of (50,30) with a link point of (40,10) gives an offset of 10
	 * by 20. Events fire only when the offset changes, an item without a location clears it, and a
	 * null link point leaves it unchanged.
	 */
	public void refreshOffset() {
		if (this.getLeaders().size() == 1) {
			ILeader leader = getSingleLeader();
			Point loc = leader.getLeaderLinkPoint(this);
			if (loc != null) {
				if (getLocation() != null) {
					Dimension offset = getLocation().getDifference(loc);
					if (getOffset() == null || !getOffset().equals(offset)) {
						setOffset(offset);
						firePropertyChange("com.obvino.follow leader",
								null,null);
					}
				} else {
					setOffset(null);
					firePropertyChange("com.obvino.follow leader",
							null,null);
				}
			}
		}
		
	}	
	/**
	 * Followers are not moved here; each receives an event to react to.
	 */
	protected void sendFollowLeader() {
		if (m_Followers != null) {
			Iterator I = m_Followers.iterator();
			while(I.hasNext()) {
				IMapItemProxy follower = (IMapItemProxy)I.next();
				follower.getMapItem().firePropertyChange(
						"com.obvino.follow leader",null,null);
			}
		}
	}
	/**
	 * Inverse of refreshOffset: places this item at the leader's link point translated by the
	 * stored offset, so (40,10) plus 10 by 20 gives (50,30). A missing offset clears the location.
	 * The flag is reset in finally, so an exception cannot leave offset refreshing disabled.
	 */
	public void follow() {
		m_InFollow = true;
		try {
			if (this.getLeaders().size() != 1) {
				return;
			} 
			ILeader leader = getSingleLeader();
			Point loc = leader.getLeaderLinkPoint(this);
			if (loc != null) {			
				Dimension offset = getOffset();
				if (offset != null) {
					loc.translate(offset);
					setLocation(loc);
				}else {
					setLocation(null);
				}
			}
		}finally {
			m_InFollow = false;
		}
	}	
	/**
	 * Returns the first leader's item, or null when there are no leaders; with several leaders it
	 * is still the first.
	 */
	public ILeader getSingleLeader() {
		if (getLeaders().size() == 0) {
			return null;
		}
		return (ILeader)((IMapItemProxy) getLeaders().get(0)).getMapItem();
	}
	/**
	 * Writes and fires only when the size differs from the stored one.
	 */
	public void setSize(Dimension size) {
		Dimension tmpSize = getSize();
		if (tmpSize == null || !tmpSize.equals(size)) {
			if (new Dimension(-1, -1).equals(size)) {
				tmpSize = size;
			} else {
				tmpSize = size;
			}				
			super.setPropertyValue("com.obvino.size",tmpSize);
			firePropertyChange("com.obvino.size", null, tmpSize);
		}
	}
	
	public Rectangle getBounds() {
		return new Rectangle(getLocation(), getSize());
	}
	
	/**
	 * Adds locations up the parent chain until a MapDiagram parent is reached. For example, (5,5)
	 * inside a parent at (100,40) on the diagram gives (105,45). Every parent other than the
	 * diagram must be a GraphicalItem, and null is returned when there is no parent.
	 */
	public Point getAbsoluteLocation()
	{
		Point locationCopy = getLocation().getCopy();
		
		if(getParent() == null)
			return null;
		
		if(getParent() instanceof MapDiagram) {
			return locationCopy;
		}
		else {
			return locationCopy.getTranslated(((GraphicalItem)getParent()).getAbsoluteLocation());
		}
	}
	/**
	 * Subclasses provide their own icon.
	 * 
	 * @return the icon
	 */
	public abstract Image getIcon();

	public Integer getLineStyle() {
		return (Integer)super.getPropertyValue("com.obvino.lineStyle");
	}

	public void setLineStyle(Integer lineStyle) {
		super.setPropertyValue("com.obvino.lineStyle",lineStyle);
		firePropertyChange("com.obvino.lineStyle", null, lineStyle);
	}

	/**
	 * The stored width may be an Integer or a numeric string, and a string is parsed on each read.
	 */
	public Integer getLineWidth() {
		Object result = super.getPropertyValue("com.obvino.lineWidth");
		if (result instanceof Integer)
			return (Integer)result;
		else if (result instanceof String)
			return new Integer((String)result);
		else {
			throw new IllegalArgumentException("Wrong lineWidth object class "
					+ result.getClass());
		}
	}

	public void setLineWidth(Integer lineWidth) {
		super.setPropertyValue("com.obvino.lineWidth",lineWidth);
		firePropertyChange("com.obvino.lineWidth", null, lineWidth);
	}

	/**
	 * Bottom-right corner of the leader: its location shifted by its size.
	 */
	protected Point leaderBottomRightPoint(GraphicalItem leader) {
		Point loc = leader.getLocation().getCopy();
		Dimension leaderSize = leader.getSize();
		loc.translate(leaderSize);
		return loc;
	}
	/**
	 * An existing entry is removed first, so a repeated leader moves to the end instead of
	 * appearing twice, and the leader then records this item as a follower. Outside background
	 * mode, with one leader this item starts listening to it, and it calls follow when nothing
	 * listens to this item yet. On gaining a second leader it stops listening to the first.
	 */
	public void addLeader(IMapItemProxy leader) {
		ArrayList leaders = getLeaders();
		if (leaders.indexOf(leader) != -1) {
			removeLeader(leader);
		}
		leaders.add(leader);
		super.setPropertyValue("com.obvino.leaders",leaders);
		((GraphicalItem)leader.getMapItem()).addFollower(getProxy());
		firePropertyChange("com.obvino.leaders", null,leader);
		if (!ModelPlugin.getDefault().isBGMode()) {
			refreshOffset();
			if (leaders.size() == 1) {
				leader.getMapItem().addPropertyChangeListener(this);
				firePropertyChange("com.obvino.text", null,null);
				if (listeners.getPropertyChangeListeners().length == 0)
					follow();
			}else {
				((AbstractMapItem)this.getSingleLeader()).
						removePropertyChangeListener(this);
			}
		}
	}
	/**
	 * Undoes the two-way link and the listener. When exactly one leader remains, that leader is
	 * listened to again.
	 */
	public void removeLeader(IMapItemProxy leader) {
		ArrayList leaders = getLeaders();
		leaders.remove(leader);
		((GraphicalItem)leader.getMapItem()).removeFollower(getProxy());
		((AbstractMapItem)leader.getMapItem()).removePropertyChangeListener(this);
		firePropertyChange("com.obvino.leaders", null,leader);
		if (leaders.size() == 1) {
			((AbstractMapItem)this.getSingleLeader()).
				addPropertyChangeListener(this);
		}
	}
	/**
	 * Re-adding the sole current leader only fires a follow-leader event. Otherwise the old leader
	 * is unlinked and the new one linked unless it is already present. The listener moves to the
	 * remaining leader when exactly one is left, and the two events report first the swap, then
	 * the changed list.
	 */
	public void replaceLeader(IMapItemProxy oldLeader,IMapItemProxy newLeader) {
		if ((oldLeader == newLeader) && this.getLeaders().size() == 1) {
			firePropertyChange("com.obvino.follow leader", null,null);
			return;
		}
		ArrayList leaders = getLeaders();
		leaders.remove(oldLeader);
		((GraphicalItem)oldLeader.getMapItem()).removeFollower(getProxy());
		((AbstractMapItem)oldLeader.getMapItem()).removePropertyChangeListener(this);
		if (leaders.indexOf(newLeader) == -1) {
			leaders.add(newLeader);
			((GraphicalItem)newLeader.getMapItem()).addFollower(getProxy());
		}
		if (leaders.size() == 1) {
			((AbstractMapItem)this.getSingleLeader()).
				addPropertyChangeListener(this);
		}
		super.setPropertyValue("com.obvino.leaders",leaders);
		firePropertyChange("com.obvino.leader replace", oldLeader,newLeader);
		firePropertyChange("com.obvino.leaders", null,null);
		refreshOffset();
	}
	/**
	 * Keeps each follower at most once, moving a re-added one to the end, and fires a structure
	 * change on the children key.
	 */
	public void addFollower(IMapItemProxy follower) {
		if (m_Followers == null) {
			m_Followers = new ArrayList<IMapItemProxy>();
		}else {
			m_Followers.remove(follower);
		}
		m_Followers.add(follower);
		this.fireStructureChange("com.obvino.children",follower);
	}
	protected void removeFollower(IMapItemProxy follower) {
		if (m_Followers == null) {
			return;
		}
		m_Followers.remove(follower);
		this.fireStructureChange("com.obvino.children",follower);
	}
	public ArrayList<IMapItemProxy> getFollowers() {
		if (m_Followers == null) {
			return new ArrayList<IMapItemProxy>();
		}
		return m_Followers;
	}
	public void setFollowers(ArrayList list) {
		m_Followers = list;
	}
	/**
	 * Returns the stored list itself, so addLeader and removeLeader change it in place. When
	 * nothing is stored, a new list is returned that has not been saved.
	 */
	public ArrayList  getLeaders() {
		ArrayList leaders = (ArrayList)this.getPropertyValue(
				"com.obvino.leaders");
		if (leaders == null) {
			leaders = new ArrayList<IMapItemProxy>();
		}
		return leaders;
	}
	/**
	 * Stored as a SizeProperty whose width and height are the x and y distances from the leader's
	 * link point.
	 */
	public Dimension getOffset() {
		
		SizeProperty tmp = (SizeProperty)getPropertyValue(
				"com.obvino.follow offset");
		Dimension offset = tmp == null ? null:tmp.getValue();
		return offset;
	}
	public void setOffset(Dimension offset) {
		
		// Goes through this class's setPropertyValue, which passes this key to the parent store.
		setPropertyValue("com.obvino.follow offset", offset == null?null:new SizeProperty(offset));
		firePropertyChange("com.obvino.follow offset", null,offset);
	}
	public void setAdditionalData(Object data) {

	}
	public void beforeCreation(IContainer parent) {
		//do nothing
		
	}
	public Object getAdditionalData() {
		return null;

	}	
	public IGrid getGrid() {
		return grid;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy starts without followers and receives the same leader proxies through the
		// direct key. As a result, no leader records the copy as a follower and no listener is
		// attached.
		GraphicalItem rc = (GraphicalItem)super.clone();
		rc.m_Followers = new ArrayList<IMapItemProxy>();
		List newLeaders = new ArrayList();
		newLeaders.addAll(this.getLeaders());
		rc.setPropertyValue("com.obvino.leaders direct",newLeaders);
		return rc;
	}	
	public void propertyChange(PropertyChangeEvent evt) {
		// Re-fires each event from the single leader under a "leader." prefix, so
		// "com.obvino.location" becomes "leader.com.obvino.location".
		this.firePropertyChange("leader." + evt.getPropertyName(),
				evt.getOldValue(),
				evt.getNewValue()
		);
		
	}
	public List<IMapItemProxy> getChildren() {
		return new ArrayList<IMapItemProxy>();
	}
	public String getObjectType() {
		return getProxy().getObjectType();
	}
}
