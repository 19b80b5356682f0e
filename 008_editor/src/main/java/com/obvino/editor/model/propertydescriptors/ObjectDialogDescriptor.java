package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.interfaces.IObjectType;

import java.util.Map;

/**
 * Holds the name, id and type of an object, together with its auto-created types and link
 * descriptors.
 */
public class ObjectDialogDescriptor {

	private String objectName;
	private String objectBaseName;
	private Object id;
	private IObjectType objectType;	
	private IObjectType [] autoCreatedObjects;
	
	/** <String, LinkedObjectDescriptor>*/
	public Map objName2Descriptor;
    
	
	public ObjectDialogDescriptor(String objectName, String objectBaseName) {		
		this.objectName = objectName;
		this.objectBaseName = objectBaseName;
	}
	
	public ObjectDialogDescriptor(Object id, String objectName, String objectBaseName) {		
		this.id = id;
		this.objectName = objectName;
		this.objectBaseName = objectBaseName;
	} 


    /**
     * Identity equality, the same as Object.equals.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

	/**
	 * objectType must be non-null; the id is taken from its getTrueID.
	 */
	public ObjectDialogDescriptor(IObjectType objectType, String objectName, String objectBaseName) {		
		this.objectType = objectType;
		this.id = objectType.getTrueID();
		this.objectName = objectName;
		this.objectBaseName = objectBaseName;
	} 

	/**
	 * @return Returns the autoCreatedObjects.
	 */
	public IObjectType[] getAutoCreatedObjects() {
		return autoCreatedObjects;
	}
	
	/**
	 * @param autoCreatedObjects The autoCreatedObjects to set.
	 */
	public void setAutoCreatedObjects(IObjectType [] autoCreatedObjects) {
		// Arrays are compared by identity, so a different array with the same contents still
		// counts as a change.
		if(this.autoCreatedObjects == null || !this.autoCreatedObjects.equals(autoCreatedObjects)){
		    this.autoCreatedObjects = autoCreatedObjects;
		    // Requires objectType to be set, or this throws a NullPointerException.
		    objectType.setDirty(true);
		}
	}

	
	/**
	 * @param objName2Descriptor The objName2Descriptor to set.
	 */
	public void setObjName2Descriptor(Map objName2Descriptor) {
		this.objName2Descriptor = objName2Descriptor;
	}

	/**
	 * @return Returns the objName2Descriptor.
	 */
	public Map getObjName2Descriptor() {
		return objName2Descriptor;
	}

	/**
	 * @return Returns the id.
	 */
	public Object getId() {
		return id;
	}
	/**
	 * @return Returns the objectBaseName.
	 */
	public String getObjectBaseName() {
		return objectBaseName;
	}
	/**
	 * @return Returns the objectName.
	 */
	public String getObjectName() {
		return objectName;
	}
    
    public IObjectType getObjectType(){
        return objectType;
    }
	/**
	 * @param descriptionID The id to set.
	 */
	public void setId(Object descriptionID) {
		this.id = descriptionID;
	}
	/**
	 * @param objectBaseName The objectBaseName to set.
	 */
	public void setObjectBaseName(String objectBaseName) {
		this.objectBaseName = objectBaseName;
	}
	/**
	 * @param objectName The objectName to set.
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	/**
	 * @param objectType The objectType to set.
	 */
	public void setObjectType(IObjectType objectType) {
		this.objectType = objectType;
	}	
}
