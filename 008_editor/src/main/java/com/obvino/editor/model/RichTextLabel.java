/*
 * A graphical label that can carry text and an image, with its own property sheet and no grid
 * snapping. Setting a "prop reference" whose target is a collection property moves the label into
 * a new label container on its layer and hands the leader and the reference to that container.
 * Other references update an existing reference in place. A clone gets its own reference bound to
 * the clone.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.ImagePropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * RichTextLabel is simple label that could hold Text and Image.
 *
 */
public class RichTextLabel extends GraphicalItem{

    public static final String ICON_PATH = "icons/SimpleLabel.gif";
    /**
     * Created once when the class loads and shared by all labels; the path is resolved relative to
     * Symbol, not to this class.
     */
    public static Image RICH_TEXT_LABEL_ICON = new Image(null,Symbol.class.getResourceAsStream(ICON_PATH));
    
    private static final TextPropertyDescriptor LABEL_PORT_SIZE = 
        new TextPropertyDescriptor(
            "com.obvino.label port size",
            "Port size"
        );

    public static final IPropertyDescriptor[] labelDescriptors = new IPropertyDescriptor[]{
        PropertyDescriptors.FOREGROUND_COLOR,
        PropertyDescriptors.BACKGROUND_COLOR,
        PropertyDescriptors.LABELTEXT,
        PropertyDescriptors.SEARCHEABLE,
        PropertyDescriptors.LINE_STYLE,
        PropertyDescriptors.LINE_WIDTH,
        LABEL_PORT_SIZE,
        new ImagePropertyDescriptor("com.obvino.image","image"),
        PropertyDescriptors.LABEL_POSITION,
        new TextPropertyDescriptor("com.obvino.shape url","URL")
    };
    
    public RichTextLabel(){
        super();
    }

    public RichTextLabel(String alias, Map properties, IMapItemProxy proxy){
        super(alias, properties, proxy);
        // Only this constructor sets the size to -1 by -1; the no-arg constructor keeps the
        // superclass default.
        setSize(new Dimension(-1,-1));
    }
    
    public Image getIcon() {
        return RICH_TEXT_LABEL_ICON;
    }
    
    /**
     * @see IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return labelDescriptors;
    }
    
    public boolean isSnapToGrid(){
        return false;
    }
    
    /**
     * @see AbstractMapItem#setPropertyValue(Object, Object)
     */
    public void setPropertyValue(Object id, Object value) {
        // A null reference, or one whose target resolves to null, skips the special handling and
        // is stored as given by the superclass.
        if("prop reference".equals(id)){          
            PropertyExternRefProperty reference = (PropertyExternRefProperty)value;
            if (reference != null && reference.getTargetProperty() != null){
                Object targetProp = reference.getTargetProperty();
                //if reference to a collection property, migrate to label container
                if(targetProp instanceof CollectionProperty){
                    // Migration runs only under a LayerModel. It creates a container through the
                    // layer's proxy, swaps the label out of the layer for the container, and puts
                    // the label inside it. It then moves the single leader from the label to the
                    // container, keeping the label's offset, and lets the container follow its
                    // leader.
                    IContainer parent = (IContainer)getParent();
                    if(parent instanceof LayerModel){
                        IMapItemProxy containerProxy = 
                            ((LayerModel)parent).getProxy().createChild("LabelContainer");
                        LabelContainer container = (LabelContainer)containerProxy.getMapItem();
                        parent.removeChild((AbstractMapItem)getProxy());
                        parent.addChild((AbstractMapItem)containerProxy);
                        container.addChild((AbstractMapItem) getProxy());
                        IMapItemProxy leader = ((AbstractMapItem) getSingleLeader()).getProxy();
                        Dimension offset = getOffset();
                        removeLeader(leader);
                        container.addLeader(leader);
                        container.setOffset(offset);
                        container.follow();
                        // Rebinding makes the reference look up its leader in the container's
                        // leaders list, which now holds the leader moved above.
                        reference.setParent(container);
                        container.setPropertyValue(id,reference);
                        ((LayerModel)parent).getDiagram().firePropertyChange(
                            "com.obvino.selection",
                            null,
                            containerProxy
                        );
                    }
                    // With or without migration, the label itself keeps an empty, unparented
                    // reference instead of the collection one.
                    super.setPropertyValue(id,new PropertyExternRefProperty(null));
                    return;
                }
                // An existing reference is reused: it is rebound to this label, takes the new
                // target id, and a change is fired with the new value. The new object itself is
                // not stored.
                PropertyExternRefProperty oldReference = (PropertyExternRefProperty) 
                    super.getPropertyValue("prop reference");
                if(oldReference != null){
                    oldReference.setParent(this);
                    oldReference.setTargetPropertyID(reference.getTargetPropertyID());
                    firePropertyChange("prop reference", oldReference, value);
                    return;
                }
            }
        }
        super.setPropertyValue(id,value);
    }
    
    public Object clone() throws CloneNotSupportedException{
        RichTextLabel rc = (RichTextLabel)super.clone();
        PropertyExternRefProperty reference = (PropertyExternRefProperty) 
            getPropertyValue("prop reference");
        // A reference without a target id is not copied. Otherwise the clone gets a fresh
        // reference parented to it, set through the override above.
        if (reference != null && reference.getTargetPropertyID() != null){
            PropertyExternRefProperty newReference = new PropertyExternRefProperty(rc);
            newReference.setTargetPropertyID(reference.getTargetPropertyID());
            rc.setPropertyValue("prop reference", newReference);
        }
        return rc;
    }
}
