package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.AbstractMapItem;

import java.util.Collection;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property-source proxy that wraps a map item and gives access to its typed attributes.
 */
public interface IMapItemProxy extends IPropertySource {
	//Auto copying modes
	//Only allow auto copying
	public static final int ALL_AUTO_COPY = 1;
	//Validate and create enforced properties (as well as auto)
    public static final int FORCE_AUTO_COPY = 2;
	
	public AbstractMapItem getMapItem();
	
	public void setMapItem(AbstractMapItem target);
	
	/**
	 * Builds a child proxy from a class name given as a string.
	 */
	public IMapItemProxy createChild(String childClass);
	
	public Object clone() throws CloneNotSupportedException;
	
	/**
	 * @param map_object
	 * 				Simple object or container
	 * @return true if object can be added to this one
	 */
	public boolean isCanBeChild(IMapItemProxy map_object);
	
	/**
	 * Returns the link proxy that joins this item to the target.
	 */
	public IMapItemProxy getLinkInstance(final IMapItemProxy target);
	
	public String getObjectType();
	
	/**
	 * Names of the properties to be copied into node; mode is ALL_AUTO_COPY or FORCE_AUTO_COPY.
	 */
	public Set getAutoCopyingPropsNames(IMapItemProxy node, int mode);
	
	public Collection getAttributeNames();
	
	public Object getAttributeValue(String attrName);
	
	public void setAttributeValue(String attrName, Object value);

}
