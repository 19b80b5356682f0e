/*
 * Models a diagram symbol built from two port children, top and bottom, each reached by a leg link
 * whose source is the symbol. beforeCreation builds the ports and legs and places them, either
 * from stored absolute node positions or in a standard grid-sized layout. It then records each
 * port's offset from the geometric center in a SymbolLayout, lays the ports out and fits the
 * bounds around them. The geometric center is a property relative to the symbol's location; anchor
 * moves, child layout and the axis angle all work from it. Writes to the direction and port type
 * properties update the legs' arrow decorators and the types of the ports on each side.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class Symbol extends AbstractContainer implements
		IConnectionTarget, ILeader {
	
	public static final String ICON_PATH = "icons/Sym.gif";

	/**
	 * Loaded once, when the class initializes, from a resource next to the class, with no device
	 * given.
	 */
	public static Image SYMBOL_ICON = 
		new Image(null, Symbol.class.getResourceAsStream(ICON_PATH)); 
	
	public static final int GEOM_CENTER = 0;
	public static final int LEFT_LINE_CENTER = 1;
	public static final int RIGHT_LINE_CENTER = 2;
	public static final int LEFT_ORTHOGONAL_LEG_CENTER = 3;
	public static final int RIGHT_ORTHOGONAL_LEG_CENTER = 4;

	/**
	 * Keys of the node position map given through setAdditionalData and read by layoutCustom.
	 */
	public static final String TOP = "top";
	public static final String CENTER = "center";
	public static final String BOTTOM = "bottom";
	public static final String TOPLINK = "toplink";
	public static final String BOTTOMLINK = "bottomlink";

	/**
	 * Child kinds passed to the proxy's createChild.
	 */
	public static final String PORT_ALIAS = "port";
	public static final String LEG_ALIAS = "process arrow";
	public static final String CENTRAL_LEG_ALIAS = "process central arrow";

	/**
	 * Keeps children at fixed offsets from the geometric center; it is rebuilt for each clone so
	 * that it refers to its own symbol.
	 */
	protected SymbolLayout layout;	
	
	/**
	 * Legs to the top and bottom ports; they are replaced together with top and bottom whenever
	 * the top or bottom link property is set.
	 */
	private Link link1;
	private Link link2;
	private IMapItemProxy top;
	private IMapItemProxy bottom;

	/**
	 * Absolute positions keyed by TOP, CENTER and BOTTOM; when non-null, beforeCreation uses them
	 * instead of the standard layout.
	 */
	protected Map nodes = null;

	/**
	 * Set while a child port type change is being spread, so nested calls skip the spreading loop.
	 */
	private boolean settingType = false;

	/**
	 * Values of the Direction property, used to choose which legs get arrow heads.
	 */
	public final static int FORWARD = 0;
	public final static int BACK = 1;
	public final static int REVERSIBLE = 2;
	
	
	/**
	 * One array shared by every instance and returned as is by both descriptor getters.
	 */
	private static IPropertyDescriptor[] symbolDescriptors = 
		new IPropertyDescriptor[] {
	             new LocationPropertyDescriptor("com.obvino.location", "Location"),
	             new SizePropertyDescriptor("com.obvino.size", "Size"),
				 new ColorPropertyDescriptor("com.obvino.foregroundColor", "Foreground Color"),
				 PropertyDescriptors.HOVER_TEXT,
				 PropertyDescriptors.HELP_TEXT,
				 PropertyDescriptors.REGEXP,
				 PropertyDescriptors.SEARCHEABLE,
				 PropertyDescriptors.PORT_PROP_NAME,
				 PropertyDescriptors.TEXT,
				 PropertyDescriptors.COPY_EXPRESSION,
				 PropertyDescriptors.EXP_SEPARATOR
	};
	

	public Symbol() {
		super();

		layout = new SymbolLayout(this);
		
	}
	
	public Symbol(String id, Map properties, IMapItemProxy proxy) {
		super(id, properties, proxy);		
		
		layout = new SymbolLayout(this);
		
		// Calls the superclass version directly, so this class's child creation and layout do not
		// run here.
		super.beforeCreation((IContainer)getParent());
	}
	
	/**
	 * Order matters: ports and legs must exist before they are placed, addChildren takes the
	 * constraints from the placed positions, the grid comes from the parent, and adjustSize runs
	 * last on the laid-out children.
	 */
	public void beforeCreation(IContainer parent) {
		super.beforeCreation(parent);
		
		createChildren();
		
		if (getAdditionalData() != null) {
			layoutCustom();
		}
		else {
			layoutStandard();
		}
		
		addChildren();
		
		setParent((AbstractMapItem)parent);
		
		layoutChildren();

		adjustSize();
	}						
	

	/**
	 * Each leg is created as a child of the proxy, aimed at its port with the symbol as source,
	 * and given an arrow head. It is then stored under its link property, which sets link1/link2
	 * and top/bottom again from the link.
	 */
	protected void createChildren() {
		top = getProxy().createChild(PORT_ALIAS);
		bottom = getProxy().createChild(PORT_ALIAS);
		
		link1 = (Link)getProxy().createChild(LEG_ALIAS).getMapItem();

		link1.setTarget((IConnectionTarget)top.getMapItem());
		link1.setSource(this);
		link1.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_ARROW);
		
		setPropertyValue("com.obvino.top link", link1);
		
		link2 = (Link)getProxy().createChild(LEG_ALIAS).getMapItem();
		link2.setTarget((IConnectionTarget)bottom.getMapItem());
		link2.setSource(this);
		link2.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_ARROW);
		
		setPropertyValue("com.obvino.bottom link", link2); 
	}
	

	// Places the center and ports from the stored absolute node positions, made relative to this symbol
	protected void layoutCustom() {
		// For example, location (100,50) and a stored center of (110,70) give a relative center of
		// (10,20); all three keys must be present.
		Point delta = getLocation().getNegated();
		
		setGeomCenter(((Point)nodes.get(CENTER)).getTranslated(delta));

		((GraphicalItem)top.getMapItem()).setLocation(((Point)nodes.get(TOP)).getTranslated(delta));
		top.getMapItem().setPropertyValue("com.obvino.port type", Constants.PORT_SOURCE);

		((GraphicalItem)bottom.getMapItem()).setLocation(((Point)nodes.get(BOTTOM)).getTranslated(delta));
		bottom.getMapItem().setPropertyValue("com.obvino.port type", Constants.PORT_PRODUCT);
		
		// Only the top leg loses its arrow head; the bottom leg keeps the one set in
		// createChildren.
		link1.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_NONE);
	}

	protected void layoutStandard() {
		// With a 10 by 10 grid the body is 20 by 40, the center is (10,20), the top port (10,0)
		// and the bottom port (10,40).
		setSize(new Dimension(getGrid().getGx() * 2, getGrid().getGy() * 4));
		setGeomCenter(new Rectangle(new Point(0, 0), getSize()).getCenter());

		((GraphicalItem)top.getMapItem()).setLocation(new Point(getSize().width / 2, 0));
		top.getMapItem().setPropertyValue("com.obvino.port type", Constants.PORT_SOURCE);

		((GraphicalItem)bottom.getMapItem()).setLocation(new Point(getSize().width / 2, getSize().height));
		bottom.getMapItem().setPropertyValue("com.obvino.port type", Constants.PORT_PRODUCT);

		// Shifts the symbol by the top port's offset, so the top port lands where the symbol's
		// location was; in the example the location moves 10 to the left.
		Point loc = getLocation().getTranslated(((GraphicalItem)top.getMapItem()).getLocation().getNegated());
		setLocation(loc);
		setPropertyValue("com.obvino.Direction", new Integer(REVERSIBLE));
	}
	
	/**
	 * addChild records each port's offset from the center, (0,-20) and (0,20) for the standard
	 * layout; the legs' angles are then taken from the port positions.
	 */
	protected void addChildren() {
		addChild((AbstractMapItem)top);
		addChild((AbstractMapItem)bottom);
		setStraightLink(link1, getGeomCenter());
		setStraightLink(link2, getGeomCenter());
	}

	/**
	 * Children arrive as proxies; the layout constraint is taken from the wrapped item's current
	 * location, so the child must be placed before it is added.
	 */
	public void addChild(AbstractMapItem child) {
		super.addChild(child);
		
		addLayoutConstraint((GraphicalItem)((IMapItemProxy)child).getMapItem());
		
		fireStructureChange("com.obvino.children", child);
	}

	public void removeChild(AbstractMapItem child) {
		super.removeChild(child);
		fireStructureChange("com.obvino.children", child);
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return symbolDescriptors;
	}

	public void layoutChildren() {
		if (layout != null)
			layout.layout();
	}
	
	public IGrid getGrid() {
		return grid;
	}			

	/**
	 * Skipped while layout() runs, so the positions it assigns are not recorded back as new
	 * offsets; otherwise the child's current offset replaces the old one.
	 */
	protected void changeLayoutConstraint(GraphicalItem i) {
		if (!layout.isActive()) {
			layout.removeConstraint(i);
			addLayoutConstraint(i);
		}
	}	
	
	/**
	 * Geometric center in the parent's coordinates, that is, the relative center plus the
	 * location.
	 */
	public Point getCenter() {
		return getGeomCenter().getTranslated(getLocation());
	}

	// Constraint is the child's offset from the geometric center
	private void addLayoutConstraint(GraphicalItem item) {
		Dimension constraint = item.getLocation().getDifference(getGeomCenter());
		layout.addConstraint(item, constraint);
	}
	
	/**
	 * Created lazily and stored as a property, so later calls return the same list; it holds link
	 * proxies, not links.
	 */
	public List getTargetConnections() {
		
		List inputConnections = (List) super.getPropertyValue("com.obvino.inputConnections");
		if (inputConnections == null) {
			inputConnections = new ArrayList();
			setTargetConnections(inputConnections);
		}
		return inputConnections;
	}	

	public List getSourceConnections() {
		List outputConnections = (List) super.getPropertyValue("com.obvino.outputConnections");
		if (outputConnections == null) {
			outputConnections = new ArrayList();
			setSourceConnections(outputConnections);
		}
		return outputConnections;
	}

	public void setTargetConnections(List connections) {
		super.setPropertyValue("com.obvino.inputConnections", connections);
	}

	public void setSourceConnections(List connections) {
		super.setPropertyValue("com.obvino.outputConnections", connections);
	}

	public void addInput(Link connection) {
		getTargetConnections().add(connection.getProxy());
		fireStructureChange("com.obvino.inputConnections", connection.getProxy());
	}

	public void addOutput(Link connection) {
		getSourceConnections().add(connection.getProxy());
		fireStructureChange("com.obvino.outputConnections", connection.getProxy());
	}

	public void removeInput(Link connection) {
		getTargetConnections().remove(connection.getProxy());
		fireStructureChange("com.obvino.inputConnections", connection.getProxy());
	}

	public void removeOutput(Link connection) {
		getSourceConnections().remove(connection.getProxy());
		fireStructureChange("com.obvino.outputConnections", connection.getProxy());
	}

	public boolean containsTerminal(IConnectionTarget term, Link link) {
		return false;
	}	
	
	
	/**
	 * Keeps the geometric center at the same place in the parent while the location changes from
	 * oldLocation to newLocation. Moving from (100,100) to (90,100) gives a delta of (10,0), so a
	 * center of (10,20) becomes (20,20) and still sits at (110,120).
	 */
	public void updateAnchors(Point oldLocation, Point newLocation) {
		Dimension delta = oldLocation.getDifference(newLocation);
		Point newCenter = getGeomCenter().getTranslated(delta);
		
		// When snapping is on, the correction made by getChildLocation is added to delta, so the
		// new value that is fired includes it.
		if (isSnapToGrid()) {
			Point oldNewLocation = newCenter.getCopy();
			newCenter = getChildLocation(newCenter);
			delta.expand(newCenter.getDifference(oldNewLocation));
		}
		
		setGeomCenter(newCenter);
		
		// Children follow the new center at their stored offsets.
		layoutChildren();

		firePropertyChange("com.obvino.symbol anchors", oldLocation, oldLocation.getTranslated(delta));
		
	}
	
	
	public static IPropertyDescriptor[] getSymbolDescriptors() {
		return symbolDescriptors;
	}
	

	/**
	 * A missing property reads as (0,0).
	 */
	public Point getGeomCenter() {
		LocationProperty prop = (LocationProperty)getPropertyValue("com.obvino.geom center");
		return prop==null ? new Point(0, 0) : prop.getValue();
	}
	
	public void setGeomCenter(Point center) {
		setPropertyValue("com.obvino.geom center", new LocationProperty(center));
	}

	/**
	 * Computed on read by getPropertyValue as a point half a grid step from the center, across the
	 * axis.
	 */
	public Point getLeftOrthCenter() {
		LocationProperty prop = (LocationProperty)getPropertyValue("com.obvino.left orthogonal center");
		return prop.getValue();
	}
			
	public Point getRightOrthCenter() {
		LocationProperty prop = (LocationProperty)getPropertyValue("com.obvino.right orthogonal center");
		return prop.getValue();
	}


	public Image getIcon() {
			return SYMBOL_ICON;
	}

	public String toString() {
		return "Reaction";
	}
	


	/**
	 * A square reaching one grid step past the geometric center on each side: center (10,20) with
	 * a 10 by 10 grid gives (0,10) to (20,30).
	 */
	public Rectangle getMinSize() {
		return new Rectangle(getGeomCenter().getTranslated(-getGrid().getGx(), -getGrid().getGy()), 
								getGeomCenter().getTranslated(getGrid().getGx(), getGrid().getGy()));
	}

		
	/**
	 * Compares identity with the stored port proxies.
	 */
	public boolean isCoreItem(IMapItemProxy node) {
		if (node == top || node == bottom)
			return true;
		else
			return false;
	}
	
	public Object getAdditionalData() {
		return nodes;
	}

	public void setAdditionalData(Object transientData) {
		nodes = (Map)transientData;
	}	
	
	
	// Rotation of the top-to-bottom port axis from the vertical
	public double getAngle() {
		// Before createChildren has run there is no axis, so 0 is returned.
		if(link1 == null || link2 == null) {
			return 0;
		}
		else {
			GraphicalItem bottomTarget = (GraphicalItem)link2.getTarget();
			GraphicalItem topTarget = (GraphicalItem)link1.getTarget();
			if (topTarget == null || bottomTarget == null) {
				return 0;
			}
			Point link1Center = topTarget.getLocation();							
			Point link2Center = bottomTarget.getLocation();
			// Measured from the top port to the bottom port: straight down gives 0, and a bottom
			// port level with the top port and to its right gives -pi/2.
			return -Math.atan2(link2Center.x-link1Center.x, link2Center.y-link1Center.y);
		}
	}
	
	public Link getLink1() {
		return link1;
	}
	
	public Link getLink2() {
		return link2;
	}
	
	public Point getLeaderLinkPoint(GraphicalItem follower) {
		return getGeomCenter().getTranslated(getLocation());
	}

	/**
	 * The copy gets its own layout with no constraints; they are filled in as cloneChildren adds
	 * children through addChild.
	 */
	public Object clone() throws CloneNotSupportedException {
		Symbol rc = (Symbol)super.clone();
		rc.layout = new SymbolLayout(rc);
		
		return rc;
	}

	/**
	 * Called on the original with its clone; the copied ports are added to rc and become rc's top
	 * and bottom.
	 */
	public void cloneChildren(Symbol rc) throws CloneNotSupportedException {
		for (int i = 0; i < children.size(); i++) {
			AbstractMapItem child = (AbstractMapItem)children.get(i);
			IMapItemProxy newChildProxy = (IMapItemProxy)child.clone();
			rc.addChild((AbstractMapItem)newChildProxy);
			
			if (child.equals(top))
				rc.top = newChildProxy;
			else if (child.equals(bottom))
				rc.bottom = newChildProxy;
				
			// Clone the legs leading from this symbol to the child and reattach them to the copies
			List inputConnections = ((ConnectionTargetItem)((IMapItemProxy)child).getMapItem()).getTargetConnections();
			for (int j = 0; j < inputConnections.size(); j++) {
				
				IMapItemProxy linkProxy = (IMapItemProxy)inputConnections.get(j);
				Link link = (Link)linkProxy.getMapItem();
				// Only legs whose source is this symbol are copied; other links into the port are
				// left out.
				if (link.getSource().equals(this)) {
					IMapItemProxy newLinkProxy = (IMapItemProxy)linkProxy.clone();
					Link newLink = (Link)newLinkProxy.getMapItem();
					
					newLink.setSource(rc);
					newLink.setTarget((IConnectionTarget)newChildProxy.getMapItem());
					
					if (link.equals(link1)) {
						rc.link1 = newLink; 
						rc.setPropertyValue("com.obvino.top link", newLink);
					}
					else if (link.equals(link2)) {
						rc.link2 = newLink;
						rc.setPropertyValue("com.obvino.bottom link", newLink); 
					}
				}
			}
		}		
	}
	
	// Unrotates the snapped point around the center and checks whether it lies above it
	private boolean isTop(Point locationPoint) {
		// The point first goes through getChildLocation, so it is tested where it would be placed.
		Point location = getChildLocation(locationPoint.getCopy());
		
		double[] fp = new double[] {location.x, location.y};
	    AffineTransform at = new AffineTransform();
	    at.rotate(-getAngle(), getGeomCenter().x, getGeomCenter().y);
	    at.transform(fp, 0, fp, 0, 1);

	    boolean isTop = true;
	    // A point exactly level with the center counts as bottom.
	    if (fp[1] < getGeomCenter().y)
	    	isTop = true;
	    else
	    	isTop = false;

	    return isTop;	
	}
		
	
	/**
	 * Returns the arrow head of the leg on the same side as the point.
	 */
	public Integer getDecoratorForLocation(Point locationPoint) {
		if (isTop(locationPoint)) {
			return (Integer)link1.getPropertyValue("com.obvino.targetDecorator");
		}
		else
			return (Integer)link2.getPropertyValue("com.obvino.targetDecorator");
	}		


	public Integer getPortType(Point locationPoint) {
		if (isTop(locationPoint)) {
			return (Integer)top.getMapItem().getPropertyValue("com.obvino.port type");
		}
		else
			return (Integer)bottom.getMapItem().getPropertyValue("com.obvino.port type");
	}
	

	/**
	 * Position of the top port relative to the symbol.
	 */
	public  Point getDefaultOffset() {
		return ((GraphicalItem)top.getMapItem()).getLocation();
		}


	// Puts the label beside the symbol axis, on the side where its initial center lies
	public Point getDefaultLabelLocation(GraphicalItem label, Point initialLoc, Dimension prefSize) {

		// The label's center is unrotated about the absolute center and then moved beside the axis
		// on its own side. It goes half the label's width plus one grid step from the axis, level
		// with the center, and is rotated back. With angle 0, center (100,100), width 40 and grid
		// 10, a label centered right of the axis goes to (130,100).
		Point newTopLoc = initialLoc.getTranslated(prefSize.getScaled(0.5));
		double[] fp = new double[] {newTopLoc.x, newTopLoc.y};
		Point absCenter = getGeomCenter().getTranslated(getLocation());
		
	    AffineTransform at = new AffineTransform();
	    at.rotate(-getAngle(), absCenter.x, absCenter.y);
	    at.transform(fp, 0, fp, 0, 1);

	    if (fp[0] > absCenter.x) { 
	    	fp[0] = absCenter.x + prefSize.width/2 + getGrid().getGx();
		}
	    else {
	    	fp[0] = absCenter.x - prefSize.width/2	- getGrid().getGx();
		}
	    fp[1] = absCenter.y;
	    
	    at = new AffineTransform();
	    at.rotate(getAngle(), absCenter.x, absCenter.y);
	    at.transform(fp, 0, fp, 0, 1);
	    
	    Point topLabelPoint = new Point(fp[0], fp[1]);
	    
		// The label keeps its offset from the absolute center as well as its location.
		label.setOffset(topLabelPoint.getDifference(absCenter));
		label.setLocation(topLabelPoint);
	    
		return topLabelPoint;
	}
	

	protected void setStraightLink(Link connection, Point center) {
		
		Point target = ((GraphicalItem)connection.getTarget()).getLocation();
		// Angle of the leg from the vertical: a target at (20,40) with center (10,20) gives
		// -atan(0.5), about -0.46.
		double angle = -Math.atan(((double)(target.x - center.x)) / ((double)(target.y - center.y)));
		connection.setPropertyValue("com.obvino.symbol angle", new Double(angle));
	}   

	// Point at the given distance from the source, perpendicular to the symbol axis
	protected Point getOrthogonal(Point point, double angle, int shift) {
		double[] fp = new double[] {point.x, point.y};
	    AffineTransform at = new AffineTransform();
	    at.rotate(Math.PI/2 + angle, point.x, point.y);
	    // The translation is applied before the rotation, so the offset (0,-shift) is turned by
	    // pi/2 plus angle. With angle 0 the result lies shift to the right of point, so center
	    // (10,20) with shift 5 gives (15,20).
	    at.translate(0, -shift);
	    at.transform(fp, 0, fp, 0, 1);
	    Point rc = new Point(fp[0], fp[1]);
	    return rc;
	}
	
	
	protected void adjustSize() {
		// Starts from the minimum area around the center and grows it to take in every child
		// location.
		Rectangle oldBounds = getMinSize();

		for ( int i = 0; i < children.size(); i++) {
			GraphicalItem child = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
			oldBounds.union(child.getLocation());
		}		
		
		setSize(oldBounds.getSize());
		
		// Shift the symbol so that its bounds start at the local origin
		if (oldBounds.x != 0 || oldBounds.y != 0) {
			// Location, center and children move by opposite amounts, so nothing moves in the
			// parent. After a standard layout the bounds already start at (0,0) and this step is
			// skipped.
			setLocation(getLocation().getTranslated(oldBounds.getLocation()));
			setGeomCenter(getGeomCenter().getTranslated(-oldBounds.x, -oldBounds.y));
			
			for ( int i = 0; i < children.size(); i++) {
				GraphicalItem child = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
				child.setLocation(child.getLocation().getTranslated(-oldBounds.x, -oldBounds.y));
			}
			
		}
	}	
	
	/**
	 * Takes the parent's grid, which every grid-based size and offset uses.
	 */
	public void setParent(AbstractMapItem parent) {
		super.setParent(parent);
		if (parent != null) {
			grid = ((IContainer)parent).getGrid();
		}
	}	
	
	/**
	 * A port type change arrives as the changed port under the child port type key. The Direction
	 * branch sets the leg arrows from the port types, and the link keys also reset link1/link2 and
	 * the matching port proxies.
	 */
	public void setPropertyValue(Object propName, Object val) {
		if ("com.obvino.child port type".equals(propName)) {
			// Ports on the same side get the new type, the opposite side the inverted one
			if (!settingType) {
				settingType = true;
				GraphicalItem p = (GraphicalItem)val;
				
				boolean isTop = isTop(p.getLocation());
				Integer newType = (Integer)p.getPropertyValue("com.obvino.port type");

				// A type other than source or product leaves this null, so the ports on the
				// opposite side get a null type.
				Integer revertedType = null;
				if (newType.equals(Constants.PORT_SOURCE))
					revertedType = Constants.PORT_PRODUCT;
				else if (newType.equals(Constants.PORT_PRODUCT))
					revertedType = Constants.PORT_SOURCE;
				
				for (int i = 0; i < children.size(); i++) {
					GraphicalItem port = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
					if (port != p) {
						if ( isTop(port.getLocation()) == isTop) 
							port.setPropertyValue("com.obvino.port type", newType);
						else
							port.setPropertyValue("com.obvino.port type", revertedType);
					}
				}
				settingType = false;
			}
			
			// Reapplies the current direction, so the leg arrows match the new port types.
			setPropertyValue("com.obvino.Direction", getPropertyValue("com.obvino.Direction"));
		}
		else if ("com.obvino.Direction".equals(propName) && val != null) {
			
			int type = ((Integer)val).intValue();
			
			// Arrow heads only on legs pointing in the reaction's direction
			for (int i = 0; i < getSourceConnections().size(); i++) {
				IMapItemProxy nodeProxy = (IMapItemProxy)getSourceConnections().get(i);
				Link link = (Link)nodeProxy.getMapItem();
				IConnectionTarget connTarget = link.getTarget();
				Object connTargetType = ((AbstractMapItem)connTarget).getPropertyValue("com.obvino.port type");

				Object dec = Constants.DECORATION_NONE;
				// FORWARD puts arrows only on legs ending at product ports, BACK only on legs
				// ending at source ports, and REVERSIBLE on all of them.
				if (type == REVERSIBLE || 
						(type == FORWARD && Constants.PORT_PRODUCT.equals(connTargetType)) ||
						(type == BACK && Constants.PORT_SOURCE.equals(connTargetType))) 
					dec = Constants.DECORATION_ARROW;
				
				link.setPropertyValue("com.obvino.targetDecorator", dec);
			}
			
			super.setPropertyValue(propName, val);
		}
		else if ("com.obvino.top link".equals(propName) && val != null) {
			// link1 and top are derived from the link, so the link's target must already be set.
			link1 = (Link)val;
			this.top = ((AbstractMapItem)link1.getTarget()).getProxy();
			super.setPropertyValue(propName, val);
		}
		else if ("com.obvino.bottom link".equals(propName) && val != null) {
			link2 = (Link)val;
			this.bottom = ((AbstractMapItem)link2.getTarget()).getProxy();
			super.setPropertyValue(propName, val);
		}
		else {
			super.setPropertyValue(propName, val);
		}
		
	}
	
	public Object getPropertyValue(Object id) {
		// Returns a new list of links, not proxies; the target of every leg is cast to Port.
		if ("com.obvino.source links".equals(id) || "com.obvino.target links".equals(id)) {
			Integer sublType = null;
			if ("com.obvino.source links".equals(id))
				sublType = Constants.PORT_SOURCE;
			else
				sublType = Constants.PORT_PRODUCT;
			
			// Legs ending at ports of the requested type, the core legs first
			List rc = new ArrayList();		
			for (int i = 0; i < getSourceConnections().size(); i++) {
				Link link = (Link)((IMapItemProxy)getSourceConnections().get(i)).getMapItem();
				Port target = (Port)link.getTarget();
				if (target != null) {
					Integer type = (Integer)target.getPropertyValue("com.obvino.port type");
					if (sublType.equals(type)) {
						// Core legs are inserted at the front, so if both match, the one found
						// later comes first.
						if (link != link1 && link != link2)
							rc.add(link);
						else
							rc.add(0, link);
					}
				}
			}
			return rc;
		}
		else if ("com.obvino.left orthogonal center".equals(id)) {
			// At angle 0 these lie half a grid step left and right of the center, (5,20) and
			// (15,20) for center (10,20) and grid 10.
			return new LocationProperty(getOrthogonal(getGeomCenter(), getAngle(), -getGrid().getGx() / 2));		
		}
		else if ("com.obvino.right orthogonal center".equals(id)) {
			return new LocationProperty(getOrthogonal(getGeomCenter(), getAngle(), getGrid().getGx() / 2));
		}
		else
			return super.getPropertyValue(id);
	}

	/**
	 * No properties are copied automatically or enforced for any proxy.
	 */
	public Collection getAutoCopiedProps(IMapItemProxy proxy) {
		return new ArrayList();
	}

	public boolean isAutoCopyProperty(Object propId, IMapItemProxy proxy) {
		return false;
	}

	public boolean isEnforcedProperty(Object propId, IMapItemProxy proxy) {
		return false;
	}

}
