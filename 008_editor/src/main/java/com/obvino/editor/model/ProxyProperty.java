/*
 * Exposes, for a link, only those properties that both ends enforce through their proxies and that
 * currently hold equal values on both ends. Values are read from the link's source item, and
 * writes also go to the source. getPropertyDescriptors collects the enforced descriptors from
 * source and target, then keeps the ones whose values match.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IConnectionTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ProxyProperty extends com.obvino.editor.model.AbstractProperty{
    
    private Link link;
    public ProxyProperty(Link link){
        this.link = link;
    }
    
    /**
     * @see IPropertySource2#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // Target descriptors are added after source ones, so when both ends enforce the same id,
        // the target's descriptor object is kept; each id appears once.
        Map enforcedProps = new HashMap();
        if (link.getSource() == null||link.getTarget() == null)return new IPropertyDescriptor[0];
        enforcedProps.putAll(getEnforcedProps(link.getSource()));
        enforcedProps.putAll(getEnforcedProps(link.getTarget()));
        Iterator it = enforcedProps.keySet().iterator();    
        List equalProps = new ArrayList();
        while(it.hasNext()){
            Object id = it.next();
            Object v2 = null;
            if(link.getTarget() != null)
                v2 = ((AbstractMapItem)link.getTarget()).getPropertyValue(id);
            Object v1 = null;
            if(link.getSource() != null)    
                v1 = ((AbstractMapItem)link.getSource()).getPropertyValue(id);
                
            // Values match when they are the same reference, both null included, or equal by
            // equals. For example, a source value of 2 and a target value of 3 drop that
            // descriptor.
            if(v2 == v1 || (v2 != null && v2.equals(v1))){
                equalProps.add(enforcedProps.get(id));
            }
        }
        IPropertyDescriptor[] rc = new IPropertyDescriptor[equalProps.size()];
        for(int i =0;i<rc.length; i++)rc[i] = (IPropertyDescriptor)equalProps.get(i);
        return rc; 
    }
    /**
     * Returns an empty map for an item that is not a ConnectionTargetItem or has no proxy.
     * Otherwise it keeps each proxy descriptor that the item reports as enforced for this link's
     * proxy, keyed by descriptor id.
     */
    private Map getEnforcedProps(IConnectionTarget item){
        Map rc = new HashMap();

        if (!(item instanceof ConnectionTargetItem)||
            ((ConnectionTargetItem)item).getProxy() == null
        ) return rc;
            
        IPropertyDescriptor[] descriptors = 
            ((ConnectionTargetItem)item).getProxy().
                getPropertyDescriptors();

        for(int i=0;i<descriptors.length;i++){
            if (((ConnectionTargetItem)item).isEnforcedProperty(
                    descriptors[i].getId(),
                    link.getProxy())
            )  rc.put(descriptors[i].getId(),descriptors[i]);
        }
        return rc;
    }

    /**
     * @see IPropertySource#getPropertyValue(Object)
     */
    public Object getPropertyValue(Object id) {
        if (link.getSource() == null)return null;
        return ((AbstractMapItem)link.getSource()).getPropertyValue(id);
    }

    /**
     * @see IPropertySource#setPropertyValue(Object, Object)
     */
    public void setPropertyValue(Object id, Object value) {
        ((AbstractMapItem)link.getSource()).setPropertyValue(id,value);
    }
    public Object getEditableValue(){
        return this;
    }
    /**
     * @see IPropertySource#isPropertySet(Object)
     */
    public boolean isPropertySet(Object id) {
        // Every id counts as set, whatever its value.
        return true;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return "";
    }

}
