/*
 * Resolves a property reference against a single leader item taken from the parent's
 * "com.obvino.leaders" list rather than against the parent itself, and listens to that leader for
 * changes. When the leader's referenced property or its "com.obvino.proxy" property changes, the
 * parent fires a "prop reference" change with this object as the new value. Reattaching through
 * setParent rewires the listener, and detaching with null drops it.
 */
package com.obvino.editor.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * @see PropertyRefProperty 
 */
public class PropertyExternRefProperty extends PropertyRefProperty implements PropertyChangeListener{

    private AbstractMapItem leader;
    public PropertyExternRefProperty(AbstractMapItem parent) {
        super(parent);
        if (parent != null)
        	setLeader();
    }
    public AbstractMapItem getLeader(){
        return leader;
    }
    public void setLeader(AbstractMapItem newLeader){
        leader = newLeader;
    }
    /**
     * A leader is picked only when the list holds exactly one item; with no list or several items
     * the current leader stays. The listener is removed from the old leader before switching, so
     * this object listens to one leader at a time.
     */
    private  void setLeader(){
        List leaders = (List)getParent().getPropertyValue("com.obvino.leaders");
        if (leaders == null )return;
        if (leaders.size() != 1)return;
        if (leader != null)leader.removePropertyChangeListener(this);
        leader = (AbstractMapItem) leaders.get(0);
        leader.addPropertyChangeListener(this);
    }
    /**
     * Returns the targetProperty.
     * @return Object
     */
    public Object getTargetProperty() {
        if (leader == null || targetPropertyID == null )return null;
        return leader.getPropertyValue(targetPropertyID);
    }
    /*
     * @see PropertyRefProperty#setParent(AbstractMapItem)
     */
    public void setParent(AbstractMapItem parent){ 
        super.setParent(parent);
        if (parent == null){
            if (leader != null)leader.removePropertyChangeListener(this);
            leader = null;
            return;
        }
        setLeader();
    }
    /*
     *  @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt){
        if (evt.getPropertyName().equals(getTargetPropertyID())
            ||
            evt.getPropertyName().equals("com.obvino.proxy")
        ) {
            getParent().firePropertyChange(
                "prop reference",
                null,
                this
            );
        }
    }
}
