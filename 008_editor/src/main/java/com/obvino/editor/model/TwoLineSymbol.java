/*
 * Models a two-sided reaction symbol with four port children, two on the left and two on the
 * right, each reached by a link whose source is the symbol itself. createChildren builds the ports
 * and links and stores each link as a property; the setPropertyValue override keeps the link and
 * port fields in step with those properties, which is what cloning relies on. Ports are placed
 * either by a grid-based standard shape or from saved node points, while left and right anchors
 * live as location properties moved by updateAnchors and adjustSize. A location is sorted into one
 * of four quadrants after undoing the symbol's tilt, which picks the port or link whose type or
 * decorator is returned.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class TwoLineSymbol extends Symbol {
	
	/**
	 * Keys into the nodes map read by layoutCustom, and the values getTypeForLocation returns.
	 */
	public static final String LEFTTOP = "leftTop" ;
	public static final String LEFTCENTER = "leftCenter" ;
	public static final String LEFTBOTTOM = "leftBottom" ;
	public static final String RIGHTTOP = "rightTop" ;
	public static final String RIGHTCENTER = "rightCenter" ;
	public static final String RIGHTBOTTOM = "rightBottom" ;

	public static final String ICON_PATH = "icons/BiSym.gif" ;
	/**
	 * Loaded once at class initialisation, with a null device, from a resource found relative to
	 * this class.
	 */
	public static Image BISYM_ICON = new Image( null, TwoLineSymbol.class.getResourceAsStream( ICON_PATH ) ) ;
	
	private IMapItemProxy topLeft ;
	private IMapItemProxy bottomLeft ;
	private IMapItemProxy topRight ;
	private IMapItemProxy bottomRight ;
	
	private Link linkTopLeft ;
	private Link linkBottomLeft ;
	private Link linkTopRight ;
	private Link linkBottomRight ;
	
	/**
	 * Checked only by getCenterForItem, which maps them to 3 and 4.
	 */
	private Link leftLeg ;
	private Link rightLeg ;
	
	/**
	 * Unlike the no-argument constructor, this one sets no layout itself.
	 */
	public TwoLineSymbol( String id, Map properties, IMapItemProxy proxy ) {
		super( id, properties, proxy ) ;
	}
	
	public TwoLineSymbol() {
		super() ;
		layout = new SymbolLayout( this ) ;
	}
	
	@Override
	protected void createChildren() {
		// Each link's source is this symbol and its target one of the ports, so every link runs
		// from the symbol out to a port.
		topLeft = getProxy().createChild( "port" ) ;
		topRight = getProxy().createChild( "port" ) ;
		bottomLeft = getProxy().createChild( "port" ) ;
		bottomRight = getProxy().createChild( "port" ) ;
		linkTopLeft = ( Link )getProxy().createChild( "process arrow" ).getMapItem() ;
		linkTopLeft.setTarget( ( IConnectionTarget )topLeft.getMapItem() ) ;
		linkTopLeft.setSource( this ) ;
		// Only the top-left and bottom-right links get an arrow decorator here; the other two keep
		// whatever the link has by default.
		linkTopLeft.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_ARROW);
		// Storing the link as a property also runs the setPropertyValue override, which reassigns
		// this field and the port from the link's target, here the same objects.
		setPropertyValue( "com.obvino.topleftlnk", linkTopLeft ) ;
		linkBottomLeft = ( Link )getProxy().createChild( "process arrow" ).getMapItem() ;
		linkBottomLeft.setTarget( ( IConnectionTarget )bottomLeft.getMapItem() ) ;
		linkBottomLeft.setSource( this ) ;
		setPropertyValue( "com.obvino.bottomleftlnk", linkBottomLeft ) ;
		linkTopRight = ( Link )getProxy().createChild( "process arrow" ).getMapItem() ;
		linkTopRight.setTarget( ( IConnectionTarget )topRight.getMapItem() ) ;
		linkTopRight.setSource( this ) ;
		setPropertyValue( "com.obvino.toprightlnk", linkTopRight ) ;
		linkBottomRight = ( Link )getProxy().createChild( "process arrow" ).getMapItem() ;
		linkBottomRight.setTarget( ( IConnectionTarget )bottomRight.getMapItem() ) ;
		linkBottomRight.setSource( this ) ;
		linkBottomRight.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_ARROW);
		setPropertyValue( "com.obvino.bottomrightlnk", linkBottomRight ) ;
	}
	
	@Override
	protected void layoutStandard() {
		// Standard shape is 3 grid units wide and 4 high. With gx = gy = 10: size 30x40, centre
		// (15,20), left centre (10,20), right centre (20,20), ports at (10,0), (20,0), (10,40) and
		// (20,40).
		setSize( new Dimension( getGrid().getGx()*3, getGrid().getGy()*4 ) ) ;
		setGeomCenter( new Rectangle( new Point(0, 0), getSize() ).getCenter() ) ;
		setLeftCenter( getGeomCenter().getTranslated( -getGrid().getGx()/2, 0 ) );
		setRightCenter( getGeomCenter().getTranslated( getGrid().getGx()/2, 0 ) ) ;
		( ( GraphicalItem )topLeft.getMapItem() ).setLocation( new Point( ( getSize().width - getGrid().getGx() )/2, 0 ) ) ;
		( ( GraphicalItem )topRight.getMapItem() ).setLocation( new Point( ( getSize().width + getGrid().getGx() )/2, 0 ) ) ;
		( ( GraphicalItem )bottomLeft.getMapItem() ).setLocation( new Point( ( getSize().width - getGrid().getGx() )/2, getSize().height ) ) ;
		( ( GraphicalItem )bottomRight.getMapItem() ).setLocation( new Point( ( getSize().width + getGrid().getGx() )/2, getSize().height ) ) ;
		// Diagonal ports share a type: top-left and bottom-right are product ports, the other two
		// source ports.
		topLeft.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_PRODUCT ) ;
		topRight.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_SOURCE ) ;
		bottomLeft.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_SOURCE ) ;
		bottomRight.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_PRODUCT ) ;
		
		// Shifts the symbol by minus the top-left port's local offset; in the example a symbol at
		// (100,100) moves to (90,100), so the top-left port ends up where the symbol's location
		// was.
		Point newLoc = getLocation().getTranslated( ( ( GraphicalItem )topLeft.getMapItem() ).getLocation().getNegated() ) ;
		setLocation( newLoc ) ;
	}
	
	@Override
	protected void layoutCustom() {
		// Node points are absolute, so subtracting the symbol location makes them local: location
		// (100,100) and a node at (110,120) give (10,20).
		Point negatedLocation = getLocation().getNegated() ;
		
		// nodes must hold a Point under each of the six keys used below.
		setLeftCenter( ( ( Point )nodes.get( LEFTCENTER ) ).getTranslated( negatedLocation ) ) ;
		setRightCenter( ( ( Point )nodes.get( RIGHTCENTER ) ).getTranslated( negatedLocation ) ) ;
		// The geometric centre is the midpoint of the two anchors.
		setGeomCenter( new Rectangle( getLeftCenter(), getRightCenter() ).getCenter() ) ;
		
		( ( GraphicalItem )topLeft.getMapItem() ).setLocation( ( ( Point )nodes.get( LEFTTOP ) ).getTranslated( negatedLocation ) ) ;
		( ( GraphicalItem )bottomLeft.getMapItem() ).setLocation( ( ( Point )nodes.get( LEFTBOTTOM ) ).getTranslated( negatedLocation ) ) ;
		( ( GraphicalItem )topRight.getMapItem() ).setLocation( ( ( Point )nodes.get( RIGHTTOP ) ).getTranslated( negatedLocation ) ) ;
		( ( GraphicalItem )bottomRight.getMapItem() ).setLocation( ( ( Point )nodes.get( RIGHTBOTTOM ) ).getTranslated( negatedLocation ) ) ;

		topLeft.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_PRODUCT ) ;
		topRight.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_SOURCE ) ;
		bottomLeft.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_SOURCE ) ;
		bottomRight.getMapItem().setPropertyValue( "com.obvino.port type", Constants.PORT_PRODUCT ) ;
	}
	
	@Override
	protected void addChildren() {
		// Ports are added before the links are straightened; links to left ports are set against
		// the left centre, links to right ports against the right centre.
		addChild( ( AbstractMapItem )topLeft ) ;
		addChild( ( AbstractMapItem )topRight ) ;
		addChild( ( AbstractMapItem )bottomLeft ) ;
		addChild( ( AbstractMapItem )bottomRight ) ;
		setStraightLink( linkTopLeft, getLeftCenter() ) ;
		setStraightLink( linkBottomLeft, getLeftCenter() ) ;
		setStraightLink( linkTopRight, getRightCenter() ) ;
		setStraightLink( linkBottomRight, getRightCenter() ) ;
	}
	
	@Override
	protected void adjustSize() {
		// Starts from the box around the anchors and widens it to cover every child's location.
		Rectangle newSize = getMinSize() ;
		
		for( int i = 0 ; i < children.size() ; i++ ) {
			GraphicalItem childItem = ( GraphicalItem )( ( IMapItemProxy )children.get( i ) ).getMapItem() ;
			newSize.union( childItem.getLocation() ) ;
		}
		setSize( newSize.getSize() ) ;
		
		// If the box does not start at the local origin, the symbol moves by that offset and every
		// local point moves back by it; a box at (-5,0) moves the symbol 5 left and each local
		// point 5 right.
		if( newSize.x != 0 || newSize.y != 0 ) {
			setLocation( getLocation().getTranslated( newSize.getLocation() ) ) ;
			setGeomCenter( getGeomCenter().getTranslated( -newSize.x, -newSize.y ) ) ;
			setLeftCenter( getLeftCenter().getTranslated( -newSize.x, -newSize.y ) ) ;
			setRightCenter( getRightCenter().getTranslated( -newSize.x, -newSize.y ) ) ;
			
			for( int i = 0 ; i < children.size() ; i++ ) {
				GraphicalItem childItem = ( GraphicalItem )( ( IMapItemProxy )children.get( i ) ).getMapItem() ;
				childItem.setLocation( childItem.getLocation().getTranslated( -newSize.x, -newSize.y ) ) ;
			}
		}
	}
	
	@Override
	public String toString() {
		return "Bidirectional reaction" ;
	}
	
	@Override
	public Image getIcon() {
		return BISYM_ICON ;
	}
	
	@Override
	public void updateAnchors( Point oldPos, Point newPos ) {
		// Local anchors move by oldPos minus newPos; moving from (0,0) to (10,0) shifts them by
		// (-10,0).
		Dimension delta = oldPos.getDifference( newPos ) ;
		setGeomCenter( getGeomCenter().getTranslated( delta ) ) ;
		setLeftCenter( getLeftCenter().getTranslated( delta ) ) ;
		setRightCenter( getRightCenter().getTranslated( delta ) ) ;
		// When snapping, each anchor snaps on its own and the centre is recomputed as their
		// midpoint, and listeners get the old and new anchor values.
		if( isSnapToGrid() ) {
			Point oldLeftCenter = getLeftCenter().getCopy() ;
			setLeftCenter( grid.snap( getLeftCenter() ) ) ;
			Point oldRightCenter = getRightCenter().getCopy() ;
			setRightCenter( grid.snap( getRightCenter() ) ) ;
			setGeomCenter( new Rectangle( getLeftCenter(), getRightCenter() ).getCenter() ) ;
			firePropertyChange( Constants.SYMBOL_LEFT_ANCHOR, oldLeftCenter, getLeftCenter() ) ;
			firePropertyChange( Constants.SYMBOL_RIGHT_ANCHOR, oldRightCenter, getRightCenter() ) ;
		}
		layoutChildren() ;
		// The new value sent is oldPos plus delta, not newPos; in the example that is (-10,0).
		firePropertyChange( "com.obvino.symbol anchors", oldPos, oldPos.getTranslated( delta ) ) ;
	}

	public Point getLeftCenter() {
		// Anchors are kept as LocationProperty values; each setter wraps the point in a new
		// LocationProperty.
		return( ( LocationProperty )getPropertyValue( "com.obvino.left center" ) ).getValue() ;
	}
	
	public void setLeftCenter( Point leftCenter ) {
		setPropertyValue( "com.obvino.left center" , new LocationProperty( leftCenter ) ) ;
	}
	
	public Point getRightCenter() {
		return( ( LocationProperty )getPropertyValue( "com.obvino.right center" ) ).getValue() ;
	}
	
	public void setRightCenter( Point rightCenter ) {
		setPropertyValue( "com.obvino.right center" , new LocationProperty( rightCenter ) ) ;
	}
	
	@Override
	public boolean isCoreItem( IMapItemProxy item ) {
		// Only the four ports count as core items.
		if( item == topLeft || item == topRight || item == bottomLeft || item == bottomRight ) {
			return true ;
		}
		return false ;
	}
	
	/**
	 * 1 for left ports, 2 for right ports, 3 and 4 for the legs, -1 for anything else.
	 */
	public int getCenterForItem( IMapItemProxy item ) {
		if( item == topLeft || item == bottomLeft ) {
			return 1 ;
		}
		if( item == topRight || item == bottomRight ) {
			return 2 ;
		}
		if( item == leftLeg ) {
			return 3 ;
		}
		if( item == rightLeg ) {
			return 4 ;
		}
		return-1 ;
	}

	@Override
	public Rectangle getMinSize() {
		// Box reaches one grid unit beyond each anchor in every direction. With gx = gy = 10 and
		// anchors (10,20) and (20,20), it spans (0,10) to (30,30).
		Rectangle minSize = new Rectangle( getLeftCenter().getTranslated( -getGrid().getGx(), -getGrid().getGy() ), getRightCenter().getTranslated( getGrid().getGx(), getGrid().getGy() ) ) ;
		minSize.union( getLeftCenter().getTranslated( getGrid().getGx(), getGrid().getGy() ) ) ;
		minSize.union( getRightCenter().getTranslated( -getGrid().getGx(), -getGrid().getGy() ) ) ;
		return minSize ;
	}
	
	@Override
	public double getAngle() {
		// Angle of the line from the top-left port to the bottom-left port, atan2 taken with x and
		// y swapped and negated, so a straight-down line gives 0; in the standard layout (10,0) to
		// (10,40) gives atan2(0,40) = 0.
		Point symbolSource = ( ( GraphicalItem )linkTopLeft.getTarget() ).getLocation() ;
		Point symbolTarget = ( ( GraphicalItem )linkBottomLeft.getTarget() ).getLocation() ;
		return -Math.atan2( symbolTarget.x - symbolSource.x, symbolTarget.y - symbolSource.y ) ;
	}
		
	public String getTypeForLocation(Point location) {
		String rc="";
		// The point is turned into child coordinates and rotated by the negated angle about the
		// geometric centre to undo the tilt; above the centre means top, left of it means left,
		// and points on a centre line fall to bottom or right.
		Point snappedLoc = getChildLocation(location.getCopy());
		double[] fp = {snappedLoc.x,snappedLoc.y};
		AffineTransform at = new AffineTransform();
		at.rotate(-getAngle(), getGeomCenter().x, getGeomCenter().y);
		at.transform(fp,0,fp,0,1);
		if (fp[1]<getGeomCenter().y)
			if (fp[0]<getGeomCenter().x)
				rc=LEFTTOP;
			else rc=RIGHTTOP;
		else
			if (fp[0]<getGeomCenter().x)
				rc=LEFTBOTTOM;
		else rc=RIGHTBOTTOM;
		return rc;
	}

	@Override
	public Integer getDecoratorForLocation(Point location) {
		String type = getTypeForLocation(location);
		Link source=null;
		// getTypeForLocation always returns one of the four keys, so one branch always matches.
		if (type.equals(LEFTTOP))
			source = linkTopLeft;
		else if (type.equals(RIGHTTOP)) 
			source = linkTopRight;
		else if (type.equals(LEFTBOTTOM))
			source = linkBottomLeft;
		else if (type.equals(RIGHTBOTTOM))
			source = linkBottomRight;
		// The top-right and bottom-left links get no decorator in createChildren.
		return (Integer)source.getPropertyValue("com.obvino.targetDecorator");
	}

	@Override
	public Integer getPortType(Point location) {
		String type = getTypeForLocation(location);
		IMapItemProxy source=null;
		if (type.equals(LEFTTOP))
			source = topLeft;
		else if (type.equals(RIGHTTOP)) 
			source = topRight;
		else if (type.equals(LEFTBOTTOM))
			source = bottomLeft;
		else if (type.equals(RIGHTBOTTOM))
			source = bottomRight;
		// Both layout methods set the port type on every port.
		return (Integer)source.getMapItem().getPropertyValue("com.obvino.port type");
	}

	@Override
	public void cloneChildren(Symbol rcT) throws CloneNotSupportedException {
		// Each child's clone is added to rc and, when it matches one of the four ports, stored in
		// rc's matching field.
		TwoLineSymbol rc = (TwoLineSymbol)rcT;
		for( int i = 0 ; i < children.size() ; i++ ) {
			AbstractMapItem child = ( AbstractMapItem )children.get( i ) ;
			IMapItemProxy newChild = (IMapItemProxy)child.clone();
			rc.addChild((AbstractMapItem)newChild);
			if (child.equals(topLeft))
				rc.topLeft = newChild;
			else if (child.equals(topRight))
				rc.topRight = newChild;
			else if (child.equals(bottomLeft))
				rc.bottomLeft = newChild;
			else if (child.equals(bottomRight))
				rc.bottomRight = newChild;
			// Every link into this child whose source is this symbol is cloned and rewired from rc
			// to the cloned port; storing it under its link key makes rc's setPropertyValue set
			// rc's link and port fields from the new link's target.
			List connections = ((ConnectionTargetItem)((IMapItemProxy)child).getMapItem()).getTargetConnections();
			for (int j=0;j<connections.size();j++) {
				IMapItemProxy linkProxy = (IMapItemProxy)connections.get(j);
				Link link = (Link)linkProxy.getMapItem();
				if (link.getSource().equals(this)) {
					IMapItemProxy newLinkProxy = (IMapItemProxy)linkProxy.clone();
					Link newLink = (Link)newLinkProxy.getMapItem();
					newLink.setSource(rc);
					newLink.setTarget((IConnectionTarget)newChild.getMapItem());
					if (link.equals(linkTopLeft))
						rc.setPropertyValue("com.obvino.topleftlnk",newLink);
					else if (link.equals(linkTopRight))
						rc.setPropertyValue("com.obvino.toprightlnk",newLink);
					else if (link.equals(linkBottomLeft))
						rc.setPropertyValue("com.obvino.bottomleftlnk",newLink);
					else if (link.equals(linkBottomRight))
						rc.setPropertyValue("com.obvino.bottomrightlnk",newLink);
				}
			}
		}
	}
	
	@Override
	public void setPropertyValue(Object id, Object value) {
		// A non-null link under one of the four keys replaces both the link field and the port
		// field, the port being the proxy of the link's target; the value still goes on to the
		// superclass.
		if ( "com.obvino.topleftlnk".equals( id ) && value != null ) {
			linkTopLeft = ( Link )value ;
			topLeft = ( ( AbstractMapItem )linkTopLeft.getTarget() ).getProxy() ;
		}
		else if ( "com.obvino.toprightlnk".equals( id ) && value != null ) {
			linkTopRight = ( Link )value ;
			topRight = ( ( AbstractMapItem )linkTopRight.getTarget() ).getProxy() ;
		}
		else if ( "com.obvino.bottomleftlnk".equals( id ) && value != null ) {
			linkBottomLeft = ( Link )value ;
			bottomLeft = ( ( AbstractMapItem )linkBottomLeft.getTarget() ).getProxy() ;
		}
		else if ( "com.obvino.bottomrightlnk".equals( id ) && value != null ) {
			linkBottomRight = ( Link )value ;
			bottomRight = ( ( AbstractMapItem )linkBottomRight.getTarget() ).getProxy() ;
		}
		super.setPropertyValue(id, value);
	}
	@Override
	public Object getPropertyValue(Object id) {
		// Computed on each call from the anchor, the angle and half a grid unit, with opposite
		// offsets for the left and right side; nothing is stored.
		if ( "com.obvino.left orthogonal center".equals( id ) ) {
			return new LocationProperty( getOrthogonal( getLeftCenter(), getAngle(), -getGrid().getGx()/2 ) ) ;
		}
		if ( "com.obvino.right orthogonal center".equals( id ) ) {
			return new LocationProperty( getOrthogonal( getRightCenter(), getAngle(), getGrid().getGx()/2 ) ) ;
		}
		return super.getPropertyValue(id);
	}
}
