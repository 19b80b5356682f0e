package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.labelproviders.ImageShowLabelProvider;
import com.obvino.editor.model.labelproviders.OnOffLabelProvider;
import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.ImagePropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The diagram that represents a map. The map can have zero or more children.
 */
public class MapDiagram extends AbstractMapItem implements IContainer, Serializable, PropertyChangeListener, IMapDiagram
{
    /**
     * Serialization version for the diagram; changing it makes previously serialized maps
     * unreadable.
     */
    static final long serialVersionUID = 1;

    /**
     * The grid's descriptor.
     */
    private static AdvancedComboBoxPropertyDescriptor gridDescriptor = new AdvancedComboBoxPropertyDescriptor("com.obvino.grid",
        "Grid",
        PropertyDescriptors.ONOFF_LABELS);
    static
    {
        // The grid combo shows its values through the on/off label provider rather than as raw
        // values.
        gridDescriptor.setLabelProvider(new OnOffLabelProvider());
    }

    /**
     * The snap to grid descriptor.
     */
    private static AdvancedComboBoxPropertyDescriptor snapDescriptor= new AdvancedComboBoxPropertyDescriptor("com.obvino.snap to grid",
                        "Snap to Grid",
                        PropertyDescriptors.ONOFF_LABELS);
    static
        {
            snapDescriptor.setLabelProvider(new OnOffLabelProvider());
        }

    private static AdvancedComboBoxPropertyDescriptor image_show_type = new AdvancedComboBoxPropertyDescriptor("com.obvino.image show type",
    		"Show Image", PropertyDescriptors.IMAGE_SHOW_TYPE);
    static
    {
        image_show_type.setLabelProvider(new ImageShowLabelProvider());
    }

    /**
     * The snap to grid status. By default snapping is on. It can be
     * changed by editing the properties of the map.
     */
    private boolean snap = true;

    /**
     * All map properties descriptors list.
     */
    private static IPropertyDescriptor[] mapDescriptors = new IPropertyDescriptor[] {
        new ColorPropertyDescriptor("com.obvino.backgroundColor", "Background Color"),
        new StyledTextPropertyDescriptor("com.obvino.mapName", "Map Name"),
        gridDescriptor,
        snapDescriptor,
        PropertyDescriptors.TEXT,
        new PropertyDescriptor("com.obvino.gridSize", "Grid Size"),
        new ImagePropertyDescriptor("com.obvino.image", "Image"),
        image_show_type
    };

    /**
     * The children of this diagram.
     */
    private List children = new ArrayList();
    
    /** The name of the context, this diagram belongs to. */
    private String contextName;
    
    /** The data source name related to this map. */
    private String dsName;
    
    /** 
     * The update counter.
     */
    private Integer updateCounter;

    /**
     * The grid of this map.
     */
    private IGrid grid;

    /**
     * Constructs a diagram with properties map. This constructor is used for
     * copying elements.
     * 
     * @param id
     * @param properties
     * @param proxy 
     */
    public MapDiagram(String id, Map properties, IMapItemProxy proxy)
    {
        super(id, properties, proxy);
        setPropertyValue("com.obvino.image", null);
        // Defaults the image to none and the show type to 0 before the given properties are
        // applied, so a copy lacking these keys still has them set.
        setPropertyValue("com.obvino.image show type", new Integer(0));
        
        // Registering here means every diagram stays reachable from the shared plugin until
        // dispose() removes it.
        ModelPlugin.getDefault().addPropertyChangeListener(this);
        
        /* Apply the given properties one by one using setPropertyValue */
        Iterator it = properties.keySet().iterator();
        // Each entry goes through setPropertyValue so grid size and snap are rebuilt into a live
        // grid, not just stored.
        while (it.hasNext())
        {
            Object propertyId = it.next();
            Object value = properties.get(propertyId);
            setPropertyValue(propertyId, value);
        }        
    }

    /**
     * Constructor. Initializes the map and registers it as a listener
     * of the model plugin.
     */
    public MapDiagram()
    {
        // Runs before registration; subclasses can override mapInit to set up state.
        mapInit();
        ModelPlugin.getDefault().addPropertyChangeListener(this);
    }

    public void mapInit()
    {
    }

    /**
     * Adds the child, makes this map its parent, then notifies listeners; the order lets listeners
     * see the new parent.
     */
    public void addChild(AbstractMapItem child)
    {
        children.add(child);
        child.setParent(this);
        fireStructureChange("com.obvino.children", child);
    }
    
    public void removeChild(AbstractMapItem child)
    {
        // Clears the parent before removing; the removed child is still passed in the event.
        child.setParent(null);
        children.remove(child);
        fireStructureChange("com.obvino.children", child);
    }
    
    /**
     * Returns the live list, so callers that change it bypass the structure change events.
     */
    public List getChildren()
    {
        return children;
    }
    
    public String getContextName() 
    {
		return contextName;
	}

    public void setContextName(String contextName) 
    {
		this.contextName = contextName;
	}
    
    public String getDsName()
    {
        return dsName;
    }
    
    public void setDsName(String dsName) 
    {
        this.dsName = dsName;
    } 
    
    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        return mapDescriptors;
    }

    /**
     * Returns the location snapped to the grid, or the given location
     * if the map has no grid.
     * 
     * @param sourceLocation
     * @return the child location
     */
    public Point getChildLocation(Point sourceLocation)
    {
        // With no grid size set yet there is no grid, so locations pass through unchanged.
        if(grid==null)
            return sourceLocation;
        return grid.snap(sourceLocation);
    }
    
    /**
     * @see com.obvino.editor.model.interfaces.IContainer#getEmbeddedChildLocation(org.eclipse.draw2d.geometry.Point)
     */
    public Point getEmbeddedChildLocation(Point sourceLocation)
    {
        return getChildLocation(sourceLocation);
    }
    
    public Point getChildLocation(Point sourceLocation, AbstractMapItem child)
    {
        // A child with no snap options is treated as snap on with plain corner snapping.
        SnapOptionsProperty options = (SnapOptionsProperty)child.getPropertyValue("com.obvino.snap options");
        
        if(options==null || Constants.ON.equals(options.getPropertyValue("com.obvino.snap location")))
        {
            // Center snapping needs both options and a grid; otherwise the top-left corner is
            // snapped.
            if(options!=null && grid!=null && Constants.SNAP_CENTER.equals(options.getPropertyValue("com.obvino.snap type")))
            {
                // Half the child size, e.g. a 40x20 child gives an offset of 20x10, moving the
                // corner to the center.
                Dimension offset = ((GraphicalItem)child).getSize().getScaled(0.5); 
                Point location = sourceLocation.getCopy();
                // If the center already lies on the grid the location is kept as is.
                if(!sourceLocation.getTranslated(offset).equals(grid.snap(sourceLocation.getTranslated(offset))))
                {
                    // Snaps the corner, then snaps the center from there, then shifts back by half
                    // the size so the center ends on a grid point.
                    location = grid.snap(sourceLocation);
                    location = grid.snap(location.getTranslated(offset));
                    location.translate(offset.getNegated());
                }
                return location;
            }
            else
            {
                if(grid!=null)
                    return grid.snap(sourceLocation);
            }
        }
        // Reached when snapping is off for the child or when there is no grid.
        return sourceLocation;          
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return new StringBuilder()
            .append("Map :\"")
            .append(getPropertyValue("com.obvino.mapName"))
            .append("\"")
            .toString()
            ;
    }
    
    /**
     * Returns the value of property with transferred id.
     * 
     * @param id
     * @return Property value or null, if the property does not exist.
     */
    public Object getPropertyValue(Object id)
    {
        // Grid size may be stored as a Dimension; it is wrapped in a SizeProperty so the property
        // sheet gets one type.
        if("com.obvino.gridSize".equals(id))
        {
            Object result = super.getPropertyValue(id);
            if(result instanceof SizeProperty)
                return result;
            else if(result instanceof Dimension)
                return new SizeProperty((Dimension)result);
        }
        
        // Also reached when the grid size is neither type, including null.
        return super.getPropertyValue(id);
    }

    /**
     * Sets the property with transferred <code>id</code> to transferred
     * <code>value</code>.
     * 
     * @param id
     * @param value
     */
    public void setPropertyValue(Object id, Object value)
    {
        // The value may be a Dimension or a SizeProperty; any other non-null type fails the cast.
        if("com.obvino.gridSize".equals(id))
        {
            Dimension gridSize;
            if(value instanceof Dimension)
                gridSize=(Dimension)value;
            else
                gridSize = ((SizeProperty)value).getValue();
                
            // Keeps the current grid's snap state so replacing the grid does not reset it.
            if(grid!=null)
                snap = grid.getSnap();
            
              // A new grid is built on every size change with the other four arguments fixed at 0.
              grid = new Grid(gridSize.width, gridSize.height, 0, 0, 0, 0);                
            grid.setSnap(snap);            
            // The plain Dimension is stored, not the SizeProperty.
            super.setPropertyValue(id, gridSize);
        }
        else if("com.obvino.snap to grid".equals(id))
        {
            // Any value other than Constants.ON turns snapping off; a null value throws.
            if(value.equals(Constants.ON))
                snap = true;
            else
                snap = false;
          
            // Without a grid the flag is only remembered and applied when a grid size is later
            // set.
            if(grid!=null)
                grid.setSnap(snap);
            super.setPropertyValue(id, value);
        }       
        else if("com.obvino.child port type".equals(id))
        {
            // the child port type is not stored on the map
        }
        else if("com.obvino.top layer".equals(id))
        {
            super.setPropertyValue(id, value);
            // The items of the top layer, such as labels, reach their map through the layer. The
            // factory of a new map sets the property empty before the layer is given.
            if(value != null)
                getTopLayer().setDiagram(this);
        }
        else
        {
            super.setPropertyValue(id, value);
        }
    }
    
    public IGrid getGrid()
    {
        return grid;
    }
    
    /**
     * Returns RGB value of map background color, white if none is set.
     *  
     * @return RGB
     */
    public RGB getBackgroundColorRGB()
    {
        // White is returned when no background color is stored.
        RGB color = (RGB)getPropertyValue("com.obvino.backgroundColor"); 
        if(color==null)
            color = new RGB(255,255,255); 
        return color;
    }
    
    /**
     * Returns the top layer of this map.
     * 
     * @return LayerModel or null, if the property does not exist.
     */
    public LayerModel getTopLayer()
    {
        Object layer = getPropertyValue("com.obvino.top layer");
        // The top layer may be stored as a proxy and is unwrapped to its map item; any other
        // non-null type fails the cast.
        if (layer instanceof IMapItemProxy) {
        	layer = ((IMapItemProxy)layer).getMapItem();
        }
        return (LayerModel)layer;
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only background color changes from the plugin are passed on, with null old and new
        // values.
        if("com.obvino.backgroundColor".equals(evt.getPropertyName()))
            firePropertyChange("com.obvino.backgroundColor", null, null);                
    }
    
    /**
     * Should be called before map is deleted.
     *
     */
    public void dispose()
    {
        // Must be called so the shared plugin drops its reference to this map.
        ModelPlugin.getDefault().removePropertyChangeListener(this);
    }
    
    /**
     * Returns all links derived from this map.
     * 
     * @return list of IMapItemProxy
     */
    public List<IMapItemProxy> getLinks() {
    	// A set, so a link reachable from both its ends or from nested containers is listed once.
    	Set<IMapItemProxy> tmp = new HashSet<IMapItemProxy>();
		for (int i=0; i<getChildren().size(); i++) {
			// Children are expected to be proxies here; addChild stores AbstractMapItem values, so
			// a plain item fails this cast.
			IMapItemProxy proxy = (IMapItemProxy)getChildren().get(i);
			AbstractMapItem item = proxy.getMapItem();
			// Connection targets contribute their links directly; containers are searched
			// recursively.
			if (item instanceof ConnectionTargetItem) {
    			tmp.addAll(((ConnectionTargetItem)item).getSourceConnections());
    			tmp.addAll(((ConnectionTargetItem)item).getTargetConnections());
			} else if (item instanceof IContainer) {
				tmp.addAll(((IContainer)item).getLinks());
			}
    	}
		// The result order is not defined because it comes from a hash set.
		return new ArrayList<IMapItemProxy>(tmp);
    }
    
    public Integer getUpdateCounter()
    {
        return updateCounter;
    }
    
    public void setUpdateCounter(Integer updateCounter)
    {
        this.updateCounter = updateCounter;
    }

    public boolean isRootItem() {
    	// A map diagram is always the root of its item tree.
    	return true;
    }
}
