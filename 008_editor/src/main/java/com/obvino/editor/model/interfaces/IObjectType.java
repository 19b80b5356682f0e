/*
 * Declares an object type edited through a property sheet, with an Integer id and a separate
 * untyped true ID. It has attributes, a visual object class, an icon, palette and editable flags,
 * linked types and an IMapContext. It also tracks a status, a dirty flag and removal, and creates
 * attributes and finds them by name.
 */
package com.obvino.editor.model.interfaces;

import java.util.Set;

import org.eclipse.ui.views.properties.IPropertySource;

public interface IObjectType extends IPropertySource{
	
	public Integer getId();
	
	/**
	 * @param id
	 */
	public void setId(Integer id);
	    
    public Object getTrueID();
	
	public Set getAttributes();
	
	public void setAttributes(Set attributes);
	
	public String getVisualObjectClass();
	
	public void setVisualObjectClass(String visualObjectClass);
	
	public String getObjectTypeName();

	public void setObjectTypeName(String objectTypeName);
	
	public String getIconPath();
	
	/**
	 * @param iconPath
	 */	
	public void setIconPath(String iconPath);
	
	public boolean isPaletteEntry();
	
	/**
	 * @param paletteEntry
	 */
	public void setPaletteEntry(boolean paletteEntry);
	
	
	public boolean isEditable();
	
	/**
	 * @param is
	 */
	public void setEditable(boolean is);
	
	public IMapContext getMapContext();
	
	public void delete();
	
    public Set getLinkedObjectTypes();
    
    /**
     * Returns the isRemoved.
     * @return boolean
     */
    public boolean isRemoved();
	
	public IObjectTypeAttribute createAttribute();
	
	public String getBaseTypeName();
	
	public void setLinkedObjectTypes(Set linkedObjectTypes);
	
	public IObjectTypeAttribute getAttributeByName(String attrName);

    public Integer getStatus();

    public void setStatus(Integer status);

    public boolean isDirty();

    /**
     * Returns a boolean even though it is a setter; implementations define what that result means.
     */
    public boolean setDirty(boolean isDirty);
}
