package com.obvino.editor.model;

/**
 * This class handles property context.
 */
public class PropertyContext {
    private Object contextID = null;
    private Object parentID = null;
    /**
     * Both IDs are kept as given; null is accepted and nothing checks them.
     */
    public PropertyContext(Object contextID, Object parentID){
        this.contextID = contextID;
        this.parentID = parentID;
    }
    /**
     * Returns the contextID.
     * @return Object
     */
    public Object getContextID() {
        return contextID;
    }

    /**
     * Returns the parentID.
     * @return Object
     */
    public Object getParentID() {
        return parentID;
    }

}
