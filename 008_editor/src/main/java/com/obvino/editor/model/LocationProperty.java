package com.obvino.editor.model;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property that stores a draw2d Point.
 *  
 */
public class LocationProperty extends AbstractProperty {
	
	/**
	 * Descriptors for the Coordinate property values.
	 */
	public static final IPropertyDescriptor[] COORDINATE_DESCRIPTORS = {
		new TextPropertyDescriptor("X", "X position"), //$NON-NLS-1$ //$NON-NLS-2$
		new TextPropertyDescriptor("Y", "Y position")}; //$NON-NLS-1$ //$NON-NLS-2$	

	private Point point = null;
	
	/**
	 * Construct a property holding a copy of the given point.
	 */
	public LocationProperty(Point point) {
		descriptors = COORDINATE_DESCRIPTORS;			
		// The point is copied in the constructor and in getValue, so callers never share the
		// stored instance.
		this.point = (point == null ? null : new Point(point));
	}
	
	/**
	 * @see com.obvino.editor.model.AbstractProperty#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object propName) {
		String rc = null;
		if ("X".equals(propName)) //$NON-NLS-1$
			rc = new Integer(point.x).toString();
		else if ("Y".equals(propName)) //$NON-NLS-1$
			rc = new Integer(point.y).toString();
		return rc;
	}
	
	/**
	 * Returns a copy of the stored point.
	 */
	public Point getValue() {
		return (point == null ? null : new Point(point));
	}
	
	public boolean isPropertySet(Object property) {
		if (("X".equals(property)) || ("Y".equals(property))) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		return false;
	}
	
	/**
	 * @see com.obvino.editor.model.AbstractProperty#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object propName, Object value) {
		if ("X".equals(propName))    //$NON-NLS-1$
			point.x = Integer.valueOf((String)value).intValue(); 
		if ("Y".equals(propName))    //$NON-NLS-1$
			point.y = Integer.valueOf((String)value).intValue();		
	}
	
	public String toString() {
		return (point == null ? "NULL" : "[" + point.x + "," + point.y + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

}
