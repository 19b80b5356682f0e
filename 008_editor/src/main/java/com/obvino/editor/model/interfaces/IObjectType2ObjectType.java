package com.obvino.editor.model.interfaces;

/**
 * Dependency between two object types, giving the property on each side that maps them.
 */
public interface IObjectType2ObjectType {
	public String getName();
	
	public IObjectType getDependent();
	
    public String getMappedPropID();
    
    public String getMappingPropID();
    
	public void setMappedPropID(String mappedAttrID);
	  
	public void setMappingPropID(String mappingAttrID);
	
	//default type of linked objects
	public IObjectType getLinkType();
	
	//flag indicating if this object type can create child
	//objects type automatically
	public Boolean getAutoCreateFlg();
	
	public void setAutoCreateFlg(Boolean value);
	
	/**
	 * Names of the attributes copied automatically, all held in a single string.
	 */
	public String getAutoCopyingAttrNames();
	
	public void setAutoCopyingAttrNames(String autoCopyingAttrNames);
}
