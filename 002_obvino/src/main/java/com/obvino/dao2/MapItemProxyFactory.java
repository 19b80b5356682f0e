package com.obvino.dao2;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.model.AbstractMapItem;

import java.util.Iterator;

import org.eclipse.gef.requests.CreationFactory;

public class MapItemProxyFactory implements CreationFactory {
    /*
     * Needs a context to create MapItem
     */
    private Context context;
    /*
     * The type of the MapItem our factory will produce
     */
    private String objectTypeName;

    public MapItemProxyFactory( Context context,String objectTypeName )
    {
        this.context = context;
        this.objectTypeName = objectTypeName;
    }
    /**
     * Creates a MapItem for the configured object type, instantiates the
     * type's java class as its AbstractMapItem and fills in the default
     * property values. Returns null if the type is unknown in the context.
     * 
     * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
     */
    public Object getNewObject()
    {
        // The MapItem is built before the type lookup, but an unknown type name still yields null
        // rather than a half-filled item.
        MapItem rc = new MapItem(objectTypeName);
        ObjectType type = context.getType(objectTypeName);
        if(type == null) {
            return null;
        }
        rc.setPossibleChildren(type.getPossibleChildren());
        rc.setContext( context );
        rc.setAutoCopyMapping( type.getAutoCopyMapping() );
        // A failure to instantiate the java class is only printed; the MapItem is still returned,
        // without an AbstractMapItem and without default property values.
        try
	        {
	            // The type's java class must have an accessible no-argument constructor and extend
	            // AbstractMapItem, or a ClassCastException escapes this method.
	            AbstractMapItem mapItem = (AbstractMapItem)Class.forName(type.getJavaClass()).newInstance();
	            rc.setMapItem(mapItem);
	        	Iterator properties = type.getPropertyNames().iterator();
	        	while(properties.hasNext()) {
	        	    String name = (String)properties.next();
	        	    // Every property named by the type gets its default value, so a new item never
	        	    // starts with a property unset.
	        	    mapItem.setPropertyValue(name, type.getDefaultValue(name));
	        	}
	        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return rc;
    }
    /*
     * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
     */
    public Object getObjectType()
    {
        /*
         * Always return the very generic MapItem class
         */
        return MapItem.class;
    }
    /**
     * Changing the context or type name affects only objects created afterwards.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }
}
