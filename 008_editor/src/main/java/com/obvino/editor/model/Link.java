/*
 * Models a connection from a source to a target IConnectionTarget, stored under the
 * "com.obvino.source" and "com.obvino.target" properties. Setting an end registers this link as an
 * output or input of that end, and unsetting removes that registration. Bendpoints are a list
 * property, and each change to it fires a bendpoints change with null values. Property lookups
 * that find nothing fall back to a ProxyProperty that getPropertyDescriptors builds. The class
 * also keeps per-follower offsets along the link, which default to 0.5, and cached leader link
 * points that are used to place follower labels.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IFormulaSource;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Model of a link.
 * 
 */
public class Link extends GraphicalItem	implements ILeader, IFormulaSource {

	public static final String ICON_PATH = "icons/Link.gif"; //$NON-NLS-1$

	/**
	 * Loaded once, when the class is initialised, from a resource beside this class, and shared by
	 * every link.
	 */
	public static Image LINK_ICON = new Image(null, Link.class.getResourceAsStream(ICON_PATH)); 		

	private Boolean forksAllowed=false;
	
	/**
	 * Maps a follower item to its cached Point. It is not a stored property, and clone gives the
	 * copy a new empty map.
	 */
	private Map linkPoints = new HashMap();
	
	/**
	 * Re-entrancy guard for the child port type case: while one update runs, a nested set with the
	 * same id does nothing.
	 */
	private boolean settingType = false;
	
	/**
	 * Stays null until getPropertyDescriptors first runs, and until then getPropertyValue has no
	 * fallback.
	 */
	private ProxyProperty proxyProp;
	
	private boolean noProxy = false;
	
	private static PropertyDescriptor proxyDescriptor = new PropertyDescriptor("com.obvino.proxy", "Children's properties");
		
	private static IPropertyDescriptor[] linkDescriptors = {
	  PropertyDescriptors.ROUTER,
	  PropertyDescriptors.SOURCE_DECORATOR,
	  PropertyDescriptors.TARGET_DECORATOR,
	  PropertyDescriptors.SEARCHEABLE,
	  PropertyDescriptors.FOREGROUND_COLOR,
	  PropertyDescriptors.LINE_STYLE,
	  PropertyDescriptors.LINE_WIDTH,
	  PropertyDescriptors.TEXT, 
	  PropertyDescriptors.COPY_EXPRESSION 
	};	
	
	/**
	 * Construct a link from the given type, properties and proxy.
	 */
	public Link(String type, Map properties, IMapItemProxy proxy) {
		super(type, properties, proxy);
	}
	
	/** Convenience constructor.
	 */
	public Link() {
	}	
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The proxy property is rebuilt on every call. When it offers descriptors, the 9 link
		// descriptors are copied into a new array of 10 with the proxy descriptor last; otherwise
		// the shared static array is returned.
		proxyProp = new ProxyProperty(this);
		if(proxyProp.getPropertyDescriptors().length > 0){
			IPropertyDescriptor[] tmp = new IPropertyDescriptor[linkDescriptors.length+1];
			for(int cont = 0; cont < linkDescriptors.length; cont++)
				tmp[cont] = linkDescriptors[cont];
			tmp[linkDescriptors.length] = proxyDescriptor;
			return tmp;
		}
		return linkDescriptors;
	}
	
	/**
	 * Get source of link if set.
	 * 
	 * @return source
	 */

	public IConnectionTarget getSource() {
		
		Object rc = getPropertyValue("com.obvino.source");
		// A stored proxy is turned into its map item, so callers get the item and not its proxy.
		if(rc instanceof IMapItemProxy){
			rc = ((IMapItemProxy)rc).getMapItem();
		}
		
		return (IConnectionTarget)rc;
	}

	/**
	 * Set source of link and register this link as one of its outputs.
	 * 
	 * @param source
	 */

	public void setSource(IConnectionTarget source) {
		if (source != null) {
			// A proxy that has a map item is replaced by that item before it is stored. A null
			// source does nothing, so clearing the source needs unsetSource.
			if((source instanceof IMapItemProxy)&&(((IMapItemProxy)source).getMapItem() != null)){
				source = ((IConnectionTarget)((IMapItemProxy)source).getMapItem());
			}
		    super.setPropertyValue("com.obvino.source", source);
			source.addOutput(this);
		}
	}

	public void unsetSource() {
		if (getSource() != null) {
			getSource().removeOutput(this);
			super.setPropertyValue("com.obvino.source", null);
		}
	}

	/**
	 * Get the target of link if set.
	 * 
	 * @return target
	 */

	public IConnectionTarget getTarget() {
		Object result = (Object)getPropertyValue("com.obvino.target");
		
		// Verify if we have a proxy and we change to the mapItem. We use only mapitems in the diagram
		if(result instanceof IMapItemProxy){
			result = ((IMapItemProxy)result).getMapItem();
		}		
		
		return (IConnectionTarget)result;
	}

	/**
	 * Set target of link and register this link as one of its inputs.
	 * 
	 * @param target
	 */

	public void setTarget(IConnectionTarget target) {
		// Unlike setSource, the target is stored as given, including null and unresolved proxies;
		// getTarget resolves a proxy when it reads it.
		super.setPropertyValue("com.obvino.target", target);		
		if (target != null) {
			target.addInput(this);
		}
	}

	public void unsetTarget() {
		if (getTarget() != null) {
			getTarget().removeInput(this);
			super.setPropertyValue("com.obvino.target", null);
		}
	}
	
	// Returns list of ConnectionBendPoints

	public List getBendpoints() {
		// This reads the superclass store directly; going through this class's getPropertyValue
		// would land back in this method for the bendpoints id and never return.
		return (List) super.getPropertyValue("com.obvino.bendpoints");
	}

	// Sets list of ConnectionBendPoints

	public void setBendpoints(List bendpoints) {
		super.setPropertyValue("com.obvino.bendpoints", bendpoints);
		firePropertyChange("com.obvino.bendpoints", null, null);
	}

	// Inserts a BendPoint at position index

	public void insertBendpoint(int index, Bendpoint point) {
		// The list is changed in place, so this needs a bendpoints list to have been stored
		// already.
		getBendpoints().add(index, point);
		firePropertyChange("com.obvino.bendpoints", null, null);
	}

	// Returns BendPoint at position index

	public LinkBendpoint getBendpoint(int index) {
		return (LinkBendpoint) getBendpoints().get(index);
	}

	// Sets BendPoint at position index

	public void setBendpoint(int index, Bendpoint point) {
		getBendpoints().set(index, point);
		firePropertyChange("com.obvino.bendpoints", null, null);
	}

	// Removes BendPoint at position index

	public void removeBendpoint(int index) {
		try {
			// An index out of range is caught and printed, and no change event is fired.
			getBendpoints().remove(index);
			firePropertyChange("com.obvino.bendpoints", null, null);
		} catch (IndexOutOfBoundsException e) {
			System.out.println("iob excep"); //$NON-NLS-1$
		} catch (Exception ex) {
			System.out.println("other exception " + ex.getMessage()); //$NON-NLS-1$
		}
	}

	public boolean containsTerminal(IConnectionTarget terminal) {
		if ( (getSource() != null && getSource().containsTerminal(terminal, this)) ||
			 (getTarget() != null && getTarget().containsTerminal(terminal, this)) )
			return true;
		return false;		
	}

	public boolean containsTerminal(IConnectionTarget terminal, IConnectionTarget fork) {
		// Ends equal to the fork are skipped, so the search does not go back into the item it came
		// from.
		if ( (getSource() != null && getSource() != fork && getSource().containsTerminal(terminal, this)) ||
			 (getTarget() != null && getTarget() != fork && getTarget().containsTerminal(terminal, this)) )
			return true;
		return false;		
	}
	
 	public Object getPropertyValue(Object id) {
 		Object rc;
 		if ("com.obvino.bendpoints".equals(id))
 			rc =  getBendpoints();
 		else if("com.obvino.proxy".equals(id))
 			rc = proxyProp;
 		else
 			rc =  super.getPropertyValue(id);
 		
 		// The proxy fallback is used only when no value was found, the proxy property exists, the
 		// id is neither source nor target, and noProxy is false.
 		if(rc == null && proxyProp != null && !id.equals("com.obvino.source") && !id.equals("com.obvino.target") && !noProxy){ 
 			rc = proxyProp.getPropertyValue(id);
 		}
 		
 		return rc; 			
	}

	public void setPropertyValue(Object id, Object value) {
		value = getItem(value);
		if ("com.obvino.bendpoints".equals(id)) {
			// The given list is copied into a new ArrayList, so later edits to the caller's list
			// do not reach this link; null gives an empty list.
			if(value != null){
				List tmp = new ArrayList();
				tmp.addAll((List)value);
				setBendpoints(tmp);	
			}else
				setBendpoints(new ArrayList());
		}else if ("com.obvino.target".equals(id))
			setTarget((IConnectionTarget) value);
		else if ("com.obvino.source".equals(id))
			setSource((IConnectionTarget) value);
		else if("com.obvino.child port type".equals(id)) {
			// The value here is a port, not a type, and this id is never stored. A source port of
			// type PORT_SOURCE sets the port at the other end to PORT_PRODUCT, and PORT_PRODUCT
			// gives PORT_SOURCE; any other type leaves invertedPortType null, so nothing changes.
			if(!settingType) {
				settingType = true;
				GraphicalItem port = (GraphicalItem)value;				
				Integer portType = (Integer)port.getPropertyValue("com.obvino.port type");
				Integer invertedPortType = null;
				if(portType.equals(Constants.PORT_SOURCE)) {
					invertedPortType = Constants.PORT_PRODUCT;
				} else if(portType.equals(Constants.PORT_PRODUCT)) {
					invertedPortType = Constants.PORT_SOURCE;
				}
				GraphicalItem opposite = null;
				if(port == getSource()) {
					opposite = (GraphicalItem)getTarget();
				} else if(port == getTarget()) {
					opposite = (GraphicalItem)getSource();
				}	
				// Only update the opposite port when its parent exists and is not a Symbol
				if( (invertedPortType != null) && 
					(opposite != null) && 
					(opposite.getParent() != null) && 
					!(opposite.getParent() instanceof Symbol)) {
					opposite.setPropertyValue("com.obvino.port type", invertedPortType);
				}			
				settingType = false;
			}
		}else
			super.setPropertyValue(id, value);
	}
	
	public void hide() {
		// hide and restore need both ends to be set. They only remove or re-add this link's
		// registration; the stored ends stay as they are, so restore reattaches to the same ends.
		getTarget().removeInput(this);
		getSource().removeOutput(this);
	}
	
	public void restore() {
		getTarget().addInput(this);
		getSource().addOutput(this);
	}

	public Boolean getForksAllowed() {
		return forksAllowed;
	}

	public void setForksAllowed(Boolean forksAllowed) {
		this.forksAllowed = forksAllowed;
	}

	/**
	 * @return Returns the linkDescriptors.
	 */
	public static IPropertyDescriptor[] getLinkDescriptors() {
		return linkDescriptors;
		
	}
	
	public Image getIcon() {
		return LINK_ICON;
	}
	
	public IGrid getGrid(){
		AbstractMapItem parent = getParent();
		if(parent instanceof IContainer){
			return ((IContainer)parent).getGrid();
		}
		return null;
	}

	public double getFollowerOffset(IMapItemProxy follower) {
		// Offsets are keyed by follower proxy, and the default is 0.5 when there is no map or no
		// entry for that follower.
		HashMap map = (HashMap)(getPropertyValue("com.obvino.link offers"));
		if(map == null) return 0.5;
		if(!map.containsKey(follower)) {
			return 0.5;
		} else {
			return ((Double)map.get(follower)).doubleValue();
		}
		
	}

	public void setFollowerOffset(IMapItemProxy follower, double offset) {
		HashMap map = (HashMap)(getPropertyValue("com.obvino.link offers"));
		if(map == null)
			map = new HashMap();
		// The map is stored before the put, but since it is the same object the new entry is still
		// seen through the property. Listeners on both the link and the follower's item are told.
		setPropertyValue("com.obvino.link offers", map);
		map.put(follower, new Double(offset));
		firePropertyChange("com.obvino.link offers", null, null);
		follower.getMapItem().firePropertyChange("com.obvino.link offers", null, null);
	}

	public void setLeaderLinkPoint(GraphicalItem follower, Point point) {
		linkPoints.put((GraphicalItem)follower, point);		
	}

	public Point getLeaderLinkPoint(GraphicalItem follower) {
		Point rc;
		// A copy is returned, so callers such as getDefaultLabelLocation can translate it without
		// moving the cached point.
		if((rc=(Point)linkPoints.get(follower))==null) return null;
		return rc.getCopy();
	}

	public Object clone() throws CloneNotSupportedException {
		Link rc = (Link)super.clone();
		// The copy gets its own empty link point cache, so it does not share cached points with
		// the original.
		rc.linkPoints =  new HashMap();
		return rc;
	}
	
	public Map getLinkPoints() {
		return linkPoints;
	}
	
	public Point getDefaultLabelLocation(GraphicalItem follower, Point initialLocation, Dimension initialSize) {
		// For example, a cached point of (100,50) and a follower offset of (10,-5) give (110,45).
		// If no point is cached, the result is null.
		Point loc = getLeaderLinkPoint(follower);
		if(loc != null) {
			Dimension offset = follower.getOffset();
			if(offset != null) {
				loc.translate(offset);
			}
		}
		return loc;
	}
	
	protected void removeFollower(IMapItemProxy follower) {
		// The follower's offset entry is dropped as well. If there is no offset map at all,
		// nothing more is done after the superclass call.
		super.removeFollower(follower);
		//remove offset
		HashMap map = (HashMap)(getPropertyValue("com.obvino.link offers"));
		if(map == null) return;
		map.remove(follower);
		setPropertyValue("com.obvino.link offers", map);
		firePropertyChange("com.obvino.link offers", null, null);
		follower.getMapItem().firePropertyChange("com.obvino.link offers", null, null);
	}

	public TextProperty getFormula() {
		return null;
	}


	/**
	 * @param noProxy whether property lookups may fall back to the proxy property
	 */
	public void setNoProxy(boolean noProxy) {
		// When this is true, getPropertyValue never falls back to the proxy property.
		this.noProxy = noProxy;
	}
}
